/*
 * Checks a providers CSV file before loading. Each decrypted row is checked for enough columns and
 * a non-blank first ID, and for repeats of the original ID (second column) and the primary ID
 * (third column). A summary is then printed. Short rows end the process with exit status 1, and
 * other problems pass the scanner to ValidatorUtils.scanYesNo. The instance's tallies persist
 * across calls.
 */
package com.ralvabex.loader.validation;

import au.com.bytecode.opencsv.CSVReader;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.codes.CodingSystem;
import com.ralvabex.loader.strategy.ProvidersParser;
import com.ralvabex.loader.util.EncryptionUtils;
import com.ralvabex.loader.util.ValidatorUtils;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class ProvidersValidator implements Validator {
	static Logger log = Logger.getLogger(ProvidersValidator.class.getName());
	private int missingColumnCount = 0;
	private int missingIdCount = 0;
	private int duplicateSources = 0;
	private int duplicatePrimary = 0;
	private Map<String, String> idMap = new HashMap<>();
	private Map<String, String> sourceMap = new HashMap<>();
	/**
	 * Works like sourceMap: a non-null return from put marks a repeat, so primary IDs P, P, P give
	 * duplicatePrimary 2 and one unique key.
	 */
	private Map<String, String> primaryMap = new HashMap<>();
	
	@Override
	public void validate(BaseObjectSource source, Map<String, CodingSystem> codingSystems, Scanner scanner) {
		int counter = 0;
		boolean readFailed = false;
		Path path = Paths.get(source.getPath());
		try(Reader srcReader = EncryptionUtils.decryptAsReader(path, source.getEncKey(), source.getEncAlgo());
			CSVReader csvReader = new CSVReader(srcReader, ',', '"', source.getLinesToSkip())){
			String[] content;
			while((content = csvReader.readNext())!=null){
				// The checks run in order, so a row too short for index 1 or 2 throws after the
				// earlier tallies were already updated, and the exception is only logged.
				try{
					// Check for required minimum columns
					if(content.length < ProvidersParser.REQUIRED_COLUMNS){
						missingColumnCount++;
					}
					
					// Check for empty ids and duplicate original and primary ids
					if(StringUtils.isBlank(content[0])){
						missingIdCount++;
					}
					idMap.put(content[0], content[0]);
					if(sourceMap.put(content[1], content[1])!=null){
						duplicateSources++;
					}
					if(primaryMap.put(content[2], content[2])!=null){
						duplicatePrimary++;
					}
				}catch(Exception e){
					// Log all the invalid records, but do not halt the parsing
					log.error(e.getMessage());
				}
				finally{
					// Counted in finally so rows that threw still appear in the total.
					counter++;
				}
			}
			
		}catch(IOException e){
			log.error(e.getMessage());			
			// Marks that reading stopped early; the summary still reports the rows read so far.
			readFailed = true;
		}
		
		try{
			StringBuilder builder = new StringBuilder("\nProviders Summary:\n");
			builder.append("\tTotal records read: " + counter + "\n");
			builder.append("\tUnique patient IDs found: " + idMap.size() + "\n");
			if(missingColumnCount > 0){
				builder.append("\tRecords with less than required columns: " + missingColumnCount + "\n");
				System.out.println(builder.toString());
				// In this case the unique original and primary counts are never printed.
				System.exit(1); // Must halt the process
			}			
			builder.append("\tUnique original IDs found: " + sourceMap.size() + "\n");
			if(missingIdCount > 0)
				builder.append("\tRecords with missing IDs: " + missingIdCount + "\n");
			if(duplicateSources > 0)
				builder.append("\tDuplicate original IDs found: " + duplicateSources + "\n");			
			builder.append("\tUnique primary IDs found: " + primaryMap.size() + "\n");
			if(duplicatePrimary > 0)
				builder.append("\tDuplicate primary IDs found: " + duplicatePrimary + "\n");			
			if(readFailed)
				builder.append("\tThe file could not be read to its end\n");
			System.out.println(builder.toString());
			
			// Any nonzero tally or a read failure triggers the scanner prompt.
			boolean hasErrors = readFailed || missingColumnCount + missingIdCount + duplicateSources + duplicatePrimary > 0;
			 if(hasErrors)
				 ValidatorUtils.scanYesNo(scanner);
		}catch(Exception e){
			log.error(e.getMessage());
		}
	}	
}
