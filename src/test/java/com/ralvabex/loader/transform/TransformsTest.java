package com.ralvabex.loader.transform;

import static org.junit.jupiter.api.Assertions.assertEquals;

import au.com.bytecode.opencsv.CSVReader;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.factory.ParserFactory;
import com.ralvabex.loader.factory.TransformFactory;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.patient.Problem;

import java.io.FileReader;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class TransformsTest {

	@TempDir
	Path workingDir;

	/**
	 * Writes the specification of an example input and parses it as the map phase does.
	 * @return "patient code codingSystem editType" per problem
	 */
	private List<String> problems(String key, String input) throws Exception {
		BaseObjectSource source = new BaseObjectSource();
		source.setKey(key);
		source.setPath(input);
		source.setDefaultAuthority("PAT");
		TransformFactory.get(key).writeSpecification(source, workingDir.toString());

		List<String> result = new ArrayList<String>();
		CSVReader reader = new CSVReader(new FileReader(source.getPath()), ',', '"', source.getLinesToSkip());
		for (String[] row; (row = reader.readNext()) != null;) {
			Patient patient = ParserFactory.get(key).parse(source, row);
			Problem problem = patient.getProblems().get(0);
			result.add(patient.getPrimaryExternalID().getId() + " " + problem.getCode().getCode() + " "
					+ problem.getCode().getCodingSystem() + " " + problem.getEditType());
		}
		reader.close();
		return result;
	}

	@Test
	public void morFlagColumnsBecomeHccCodes() throws Exception {
		assertEquals("[P1001 25 HCC2013PYFinal ACTIVE, P1001 55 HCC2013PYFinal ACTIVE, P1003 44 HCC2013PYFinal ACTIVE]",
				problems("ProblemsMORA", "example/ProblemsMORA.csv").toString());
		assertEquals("[P1002 17 HCC2013PYESRD ACTIVE]", problems("ProblemsMORB", "example/ProblemsMORB.csv").toString());
		assertEquals("[P1003 1 HCC2014PYInitial ACTIVE, P1003 189 HCC2014PYInitial ACTIVE]",
				problems("ProblemsMORC", "example/ProblemsMORC.csv").toString());
	}

	@Test
	public void rapsDropsRejectedClustersAndMarksDeletes() throws Exception {
		assertEquals("[P1001 250.00 ICD9 ACTIVE, P1001 585.9 ICD9 ACTIVE, "
				+ "P1002 493.90 ICD9 ACTIVE, P1002 493.90 ICD9 DELETE, P1002 401.9 ICD9 ACTIVE]",
				problems("ProblemsRAPS", "example/raps").toString());
	}
}
