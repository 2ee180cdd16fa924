/*
 * Validates a decrypted events CSV and prints a summary. It tracks distinct patient IDs in column
 * 0, counts repeated non-blank original IDs in column 1, and checks each code in column 4 against
 * its CodingSystem. It also counts blank patient IDs and rows shorter than
 * EventsParser.REQUIRED_COLUMNS. A short row prints a partial summary and exits with status 1. Any
 * other nonzero tally, or a read ended by an IOException, passes the scanner to
 * ValidatorUtils.scanYesNo.
 */
package com.ralvabex.loader.validation;

import au.com.bytecode.opencsv.CSVReader;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.codes.CodingSystem;
import com.ralvabex.loader.strategy.EventsParser;
import com.ralvabex.loader.util.EncryptionUtils;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.loader.util.ValidatorUtils;
import com.ralvabex.model.patient.ClinicalCode;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Validator class for events.
 * 
 */
public class EventsValidator implements Validator
{
	static Logger log = Logger.getLogger(EventsValidator.class.getName());
	
	/**
	 * These counters and maps persist on the instance between validate calls, so a reused
	 * validator reports combined totals while its record count restarts.
	 */
	private int missingColumnCount = 0;
	private int missingIdCount     = 0;
	private int duplicateSources   = 0;
	private int missingCodes       = 0;
	
	private Map<String, String> idMap = new HashMap<String, String>();
	private Map<String, String> sourceMap = new HashMap<String, String>();
	
	@Override
	public void validate(BaseObjectSource source, Map<String, CodingSystem> codingSystems, Scanner scanner)
	{
		int counter = 0;
		boolean readFailed = false;
		
		/* Decrypt file and open it as a reader */
		Path path = Paths.get(source.getPath());
		try (Reader srcReader = EncryptionUtils.decryptAsReader(path, source.getEncKey(), source.getEncAlgo());
			CSVReader csvReader = new CSVReader(srcReader, ',', '"', source.getLinesToSkip()))
		{
				
			String[] content;
			while ((content = csvReader.readNext()) != null)
			{
				// An exception from one row is logged and skips that row's remaining checks; the
				// finally still counts the row.
				try
				{
					if(content.length < EventsParser.REQUIRED_COLUMNS)
					{
						missingColumnCount++;
					}
					if(StringUtils.isBlank(content[0]))
					{
						missingIdCount++;
					}
					idMap.put(content[0], content[0]);
					// The original ID is optional here: rows with an empty column 1 neither enter
					// sourceMap nor count as duplicates. Two blank ones give zero duplicates, and
					// two rows with E7 give one.
					if(!StringUtils.isBlank(content[1]))
					{
						if(sourceMap.put(content[1], content[1]) != null)
						{
							duplicateSources++;
						}
					}
					// Only a non-blank code field is parsed; each code in it is checked
					// separately, so two unknown codes in one row add 2.
					if(!StringUtils.isBlank(content[4]))
					{
						for(ClinicalCode code : ParserUtils.parseMultiCode(content[4]))
						{
							try
							{
								// An absent coding system yields null, and the failing
								// containsCode call is caught and counted the same as an unknown
								// code.
								CodingSystem cs = codingSystems.get(code.getCodingSystem());
							
								if(!cs.containsCode(code.getCode()))
									missingCodes++;
							}
							catch(Exception e)
							{
								missingCodes++;
							}
						}
					}
				}
				catch(Exception e)
				{
					log.error(e.getMessage());
				}
				finally
				{
					counter++;
				}
			}
			
		}
		catch(IOException e) 
		{
			log.error(e.getMessage());
			readFailed = true;
		}
		try
		{
			StringBuilder builder = new StringBuilder("\nEvents Summary:\n");
			builder.append("\tTotal records read: " + counter + "\n");
			builder.append("\tUnique patient IDs found: " + idMap.size() + "\n");
			if(missingColumnCount > 0)
			{
				builder.append("\tRecords with less than required columns: " + missingColumnCount + "\n");
				System.out.println(builder.toString());
				System.exit(1);
			}
			// Printed only when no row was short, since a short row has already ended the process
			// above.
			builder.append("\tUnique original IDs found: " + sourceMap.size() + "\n");
			if(missingIdCount > 0)
				builder.append("\tRecords with missing IDs: " + missingIdCount + "\n");
			if(duplicateSources > 0)
				builder.append("\tDuplicate original IDs found: " + duplicateSources + "\n");		
			if(missingCodes > 0)
				builder.append("\tCodes provided in error: " + missingCodes + "\n");
			
			if(readFailed)
				builder.append("\tThe file could not be read to its end\n");
			System.out.println(builder.toString());
			
			// A failed read alone is enough to prompt, even when every tally is zero.
			boolean hasErrors = readFailed || missingColumnCount + missingIdCount + duplicateSources + missingCodes > 0;
			if(hasErrors) 
			{
				ValidatorUtils.scanYesNo(scanner);
			}
		}
		catch(Exception e)
		{
			log.error(e.getMessage());
		}
	}

}
