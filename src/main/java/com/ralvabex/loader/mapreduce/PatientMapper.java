/*
 * Turns one source record into a partial Patient using the parser chosen by the record's object
 * key, serializes it as JSON and emits it keyed by the patient's primary external id. Every
 * failure is logged and swallowed, so a bad record yields no output rather than an exception.
 */
package com.ralvabex.loader.mapreduce;

import com.ralvabex.loader.BaseObjectSource;
import com.ralvabex.loader.exception.ValidationException;
import com.ralvabex.loader.factory.ParserFactory;
import com.ralvabex.loader.strategy.PatientParser;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.utility.PatientJSONParser;

import java.io.IOException;

import org.apache.hadoop.io.ArrayWritable;
import org.apache.hadoop.io.Text;
import org.apache.hadoop.mapred.JobConf;
import org.apache.hadoop.mapred.MapReduceBase;
import org.apache.hadoop.mapred.Mapper;
import org.apache.hadoop.mapred.OutputCollector;
import org.apache.hadoop.mapred.Reporter;
import org.apache.log4j.Logger;

/**
 * Parses each source record into a partial patient and emits it as JSON,
 * keyed by the patient's primary external id.
 *
 */
public class PatientMapper extends MapReduceBase implements
		Mapper<BaseObjectSource, ArrayWritable, Text, Text> {

	static Logger log = Logger.getLogger(PatientMapper.class.getName());

	@Override
	public void configure(JobConf job) {
	}

	@Override
	public void close() throws IOException {
	}

	@Override
	public void map(BaseObjectSource k, ArrayWritable v,
			OutputCollector<Text, Text> output, Reporter reporter)
			throws IOException {

		try {
      
			// An object type without a parser, such as CLAIMS, gives null here, and the resulting
			// NullPointerException is logged by the last catch.
			PatientParser parser = ParserFactory.get(k.getKey());

			Patient p = parser.parse(k, v.toStrings());
			// A null patient from the parser emits nothing.
			if(p!=null){
			  PatientJSONParser patientParser = new PatientJSONParser();
				String patientAsJSON = patientParser.toJSON(p);
				log.info("mapping "+k.getKey()+" for patient "+p.getPrimaryExternalID().getId());
				// The framework groups records that share this id under one reduce key.
				output.collect(new Text(p.getPrimaryExternalID().getId()),
						new Text(patientAsJSON));
			}
		} catch (ValidationException e1) {
		  log.error("PatientMapper.map "+k.getKey()+": "+e1.getMessage());
		} catch (Exception e) {
		  log.error("PatientMapper.map "+k.getKey()+": "+e.getMessage());
		}

	}
}
