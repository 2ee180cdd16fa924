/*
 * Loads the ICD9-SG.csv classpath resource once, at construction, into a code table used for
 * exact-match lookups; if the resource is missing or unreadable, construction throws
 * IllegalStateException.
 */
package com.ralvabex.loader.codes;

import au.com.bytecode.opencsv.CSVReader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class ICD9SGCodingSystem implements CodingSystem {

	static Logger log = Logger.getLogger(ICD9SGCodingSystem.class.getName());

	private Map<String, String> codes = new HashMap<String, String>();

	public ICD9SGCodingSystem() {
		try {
			ClassLoader classLoader = getClass().getClassLoader();
			InputStream in = classLoader.getResourceAsStream("ICD9-SG.csv");

			// Skips one header row; every other row supplies a code in column one and its text in
			// column two.
			CSVReader reader = new CSVReader(new InputStreamReader(in), ',', '"', 1);
			String[] line = null;
			while ((line = reader.readNext()) != null) {
				try {
				  // Rows with under two columns throw here and are logged and skipped, not fatal.
				  codes.put(line[0].trim(), line[1].trim());
				} catch (Exception e) {
					log.error(e.getMessage());				  
				}
			}
			in.close();
			reader.close();
		} catch (Exception e) {
			throw new IllegalStateException("ICD9-SG.csv cannot be read", e);
		}
	}

	public boolean containsCode(String code) {
		// Trimmed values are never null, so this reports whether the key was loaded; the argument
		// is not trimmed.
		return codes.get(code) != null;
	}

}
