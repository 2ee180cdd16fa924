/*
 * Turns one decrypted CSV input into the common problem CSV. Each row becomes a patient whose ID
 * comes from column 6. Each of columns 43 to 150 that does not hold "0" becomes one active
 * problem, coded through the static column map. Rows are read with EncryptionUtils and opencsv,
 * shaped by the inherited formatToSpecification, and written to a temporary file made by tempFile.
 * When reading ends, the source object's path is pointed at that file, and an I/O failure during
 * reading is rethrown only after the writer is closed.
 */
package com.ralvabex.loader.transform;

import au.com.bytecode.opencsv.CSVReader;
import au.com.bytecode.opencsv.CSVWriter;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.util.EncryptionUtils;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.model.patient.ClinicalCode;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;
import com.ralvabex.model.patient.ResolutionStatus;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;

public class MORCTransform extends ProblemTransform
{

	static Logger log = Logger.getLogger(MORCTransform.class.getName());
	
	/**
	 * Keys are input column indexes as strings, "43" through "150" with no gaps, so every index
	 * the row loop visits has an entry. Each value is written unchanged as both the code and the
	 * problem name. The map is static, filled once by the initializer below, and shared by all
	 * instances.
	 */
	static Map<String,String> map = new HashMap<String,String>();
	
	static {
		map.put("43","1");
		map.put("44","2");
		map.put("45","6");
		map.put("46","8");
		map.put("47","9");
		map.put("48","10");
		map.put("49","11");
		map.put("50","12");
		map.put("51","17");
		map.put("52","18");
		map.put("53","19");
		map.put("54","21");
		map.put("55","22");
		map.put("56","23");
		map.put("57","27");
		map.put("58","28");
		map.put("59","29");
		map.put("60","33");
		map.put("61","34");
		map.put("62","35");
		map.put("63","39");
		map.put("64","40");
		map.put("65","46");
		map.put("66","47");
		map.put("67","48");
		map.put("68","54");
		map.put("69","55");
		map.put("70","57");
		map.put("71","58");
		map.put("72","70");
		map.put("73","71");
		map.put("74","72");
		map.put("75","73");
		map.put("76","74");
		map.put("77","75");
		map.put("78","76");
		map.put("79","77");
		map.put("80","78");
		map.put("81","79");
		map.put("82","80");
		map.put("83","82");
		map.put("84","83");
		map.put("85","84");
		map.put("86","85");
		map.put("87","86");
		map.put("88","87");
		map.put("89","88");
		map.put("90","96");
		map.put("91","99");
		map.put("92","100");
		map.put("93","103");
		map.put("94","104");
		map.put("95","106");
		map.put("96","107");
		map.put("97","108");
		map.put("98","110");
		map.put("99","111");
		map.put("100","112");
		map.put("101","114");
		map.put("102","115");
		map.put("103","122");
		map.put("104","124");
		map.put("105","134");
		map.put("106","135");
		map.put("107","136");
		map.put("108","137");
		map.put("109","157");
		map.put("110","158");
		map.put("111","161");
		map.put("112","162");
		map.put("113","166");
		map.put("114","167");
		map.put("115","169");
		map.put("116","170");
		map.put("117","173");
		map.put("118","176");
		map.put("119","186");
		map.put("120","188");
		map.put("121","189");
		map.put("122","Disabled Disease HCC006");
		map.put("123","Disabled Disease HCC034");
		map.put("124","Disabled Disease HCC046");
		map.put("125","Disabled Disease HCC054");
		map.put("126","Disabled Disease HCC055");
		map.put("127","Disabled Disease HCC110");
		map.put("128","Disabled Disease HCC176");
		map.put("129","CANCER_IMMUNE");
		map.put("130","CHF_COPD");
		map.put("131","CHF_RENAL");
		map.put("132","COPD_CARD_RESP_FAIL");
		map.put("133","DIABETES_CHF");
		map.put("134","SEPSIS_CARD_RESP_FAIL");
		map.put("135","Medicaid");
		map.put("136","Originally Disabled");
		map.put("137","Disabled Disease HCC039");
		map.put("138","Disabled Disease HCC077");
		map.put("139","Disabled Disease HCC085");
		map.put("140","Disabled Disease HCC161");
		map.put("141","DISABLED_PRESSURE_ULCER");
		map.put("142","ART_OPENINGS_PRESSURE_ULCER");
		map.put("143","ASP_SPEC_BACT_PNEUM_PRES_ULC");
		map.put("144","COPD_ASP_SPEC_BACT_PNEUM");
		map.put("145","SCHIZO-PHRENIA_CHF");
		map.put("146","SCHIZO-PHRENIA_COPD");
		map.put("147","SCHIZO-PHRENIA_SEIZURES");
		map.put("148","SEPSIS_ARTIF_OPENINGS");
		map.put("149","SEPSIS_ASP_SPEC_BACT_PNEUM");
		map.put("150","SEPSIS_PRESSURE_ULCER");
	}
	
	@Override
	public void writeSpecification(BaseObjectSource base, String workingDir) {
		
		// These are declared outside the try blocks because the closing step at the end needs
		// them; failure holds a read error until that cleanup is done.
		CSVWriter writer = null;
		String tempPath = "";
		IOException failure = null;
		try {
			File file = tempFile(workingDir);
			tempPath = file.getAbsolutePath();
			writer = new CSVWriter(new FileWriter(file));
			// The header has twelve names, matching the twelve values that formatToSpecification
			// returns for each problem, in the same order.
			writer.writeNext(new String[]{
					"PATIENT_ID",
					"ORIGINAL_ID",
					"PROVIDER_ID",
					"PROBLEM_NAME",
					"RESOLUTION_STATUS",
					"TEMPORAL_STATUS",
					"START_DATE",
					"END_DATE",
					"RESOLUTION_DATE",
					"CODE",
					"META_DATA",
					"EDIT_TYPE"
			});
		} catch (IOException e1) {
			throw new UncheckedIOException(e1);
		}
		
		Path path = Paths.get(base.getPath());
		// The source file is decrypted with the key and algorithm held by the source object, and
		// the configured number of leading lines is skipped before rows are parsed.
		try (Reader srcReader = EncryptionUtils.decryptAsReader(path, base.getEncKey(), base.getEncAlgo());
			CSVReader csvReader = new CSVReader(srcReader, ',', '"', base.getLinesToSkip())) {
			String[] spl;

			while ((spl = csvReader.readNext()) != null) {
				// Any exception for a row, such as a rejected external ID in column 6, is logged,
				// and only that row is dropped.
				try {
					
					Patient patient = new Patient();
					
					patient.setPrimaryExternalID(ParserUtils.parseExternalID(spl[6], base.getDefaultAuthority()));
				
					// Every problem gets the same fixed start and end dates, parsed once per row
					// rather than once per column.
					DateTime start = ParserUtils.parseDateTime("2013-01-01");
					DateTime end = ParserUtils.parseDateTime("2013-12-31");
					
					// columns 43..150 hold the flags that map to HCC codes
					for (int i=43;i<151;i++)
					{
						try {
							
							// Only a cell equal to "0" is skipped; any other value, including an
							// empty one, produces a problem. On a row shorter than 151 cells this
							// line throws, and the inner catch prints the failure and moves on to
							// the next column.
							if (spl[i].equalsIgnoreCase("0"))
								continue;
							
							Problem problem = new Problem();
							patient.addProblem(problem);
							
							// Columns 0, 1, 2, 3 and 6 are joined with underscores, followed by
							// the first 10 characters of a random UUID, so two flags in one row
							// still get distinct IDs. For example, cells a, b, c, d and P1 give
							// a_b_c_d_P1_ followed by those 10 characters.
							String originalId = StringUtils.join(new String[]{spl[0],spl[1],spl[2],spl[3],spl[6],UUID.randomUUID().toString().substring(0, 10)},"_");
							
							problem.setOriginalId(ParserUtils.parseExternalID(originalId));

							problem.setParsingDetailsId(UUID.randomUUID());
							problem.setEditType(base.getEditType());
							problem.setProblemName("N/A");
							problem.setResolutionStatus(ResolutionStatus.ACTIVE);				

							problem.setStartDate(start);
							problem.setEndDate(end);
					
							ClinicalCode code = new ClinicalCode();
							code.setCodingSystem("HCC2014PYInitial");
							code.setCodingSystemOID("HCC2014PYInitial");
							code.setCode(map.get(String.valueOf(i)));
							
							problem.setCode(code);
							
							// The name set above is replaced by the mapped code value, so for
							// column 43 both the code and the name are "1".
							problem.setProblemName(problem.getCode().getCode());
							
							// Only the patient ID and this one problem are written; the patient
							// object collects problems but is never written itself.
							writer.writeNext(formatToSpecification(patient.getPrimaryExternalID(),problem));
							
						}
						catch (Exception e) {
							e.printStackTrace();
						}
						
					}
					
				}
				catch (Exception e)
				{
					log.error(e.getMessage());
				}
				
			}
		}
		catch (IOException e)
		{
			log.error(e.getMessage());
			failure = e;
		}

		try {
			// The source is pointed at the temporary CSV even when reading failed, before that
			// failure is rethrown below.
			base.setPath(tempPath);
			writer.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		// a partly read input is not loaded: the caller skips it
		if (failure != null) throw new UncheckedIOException(failure);
		
	}

}
