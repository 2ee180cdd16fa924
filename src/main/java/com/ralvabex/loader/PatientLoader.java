package com.ralvabex.loader;

import au.com.bytecode.opencsv.CSVReader;

import com.ralvabex.loader.codes.CPTCodingSystem;
import com.ralvabex.loader.codes.CodingSystem;
import com.ralvabex.loader.codes.ICD9DXCodingSystem;
import com.ralvabex.loader.codes.ICD9SGCodingSystem;
import com.ralvabex.loader.factory.TransformFactory;
import com.ralvabex.loader.factory.ValidatorFactory;
import com.ralvabex.loader.mapreduce.BasicReporter;
import com.ralvabex.loader.mapreduce.PatientCollector;
import com.ralvabex.loader.mapreduce.PatientMapper;
import com.ralvabex.loader.mapreduce.PatientReducer;
import com.ralvabex.loader.transform.SpecificationTransform;
import com.ralvabex.loader.util.EncryptionUtils;
import com.ralvabex.loader.util.ParserUtils;
import com.ralvabex.loader.util.ProgressBar;
import com.ralvabex.loader.validation.Validator;
import com.ralvabex.model.patient.EditType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.NavigableSet;
import java.util.Scanner;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang.StringUtils;
import org.apache.hadoop.io.ArrayWritable;
import org.apache.hadoop.io.Text;
import org.apache.log4j.Logger;
import org.mapdb.DB;
import org.mapdb.DBMaker;
import org.mapdb.Fun;

/**
 * Loads the patients into the data store. 
 */
public class PatientLoader {

	static Logger log = Logger.getLogger(PatientLoader.class.getName());
	public final static String CONFIG = "config.xml";
	private final static String[] BASE_OBJECTS = {
		"Coverage", "Crosswalk", "Demographics", "Documents", "Encounters", "Events", "Problems", "ProblemsMORA", "ProblemsMORB", "ProblemsMORC", "ProblemsRAPS", "Procedures", "Providers" };
	/**
	 * One consumer thread per available processor in each phase.
	 */
	private final static int THREAD_COUNT = Runtime.getRuntime().availableProcessors();
	private final static String PASSWORD = "CHANGE_ME";
	
	private DB db = null;
	
	private XMLConfiguration config = null;
	private String workingDir = null;
	private boolean deleteOnClose = true;
	private DocReceiverClient client = null;
	
	private Map<String, CodingSystem> codingSystems = new HashMap<>();
	private Map<String, BaseObjectSource> baseObjectSourceMap = new HashMap<>();
	
	/*
	 * Input, Output queues for mapper, reducer, and uploader
	 */
	private BlockingQueue<MapperQueueEntry> mapperQueue = new ArrayBlockingQueue<>(10000000);
	/**
	 * Each queue holds at most ten million entries, and put blocks the producer while a queue is
	 * full.
	 */
	private BlockingQueue<ReducerQueueEntry> reducerQueue = new ArrayBlockingQueue<>(10000000);
	private BlockingQueue<String> uploadQueue = new ArrayBlockingQueue<>(10000000);
	
	private PatientCollector mapCollector;
	private PatientCollector reduceCollector;
	private PatientCollector uploadCollector;
	
	private int mapperCount = 0;
	private int reducerCount = 0;
	private int uploadCount = 0;
	private Thread mapperProducer;
	
	/*
	 * Iterates through list of input files and creates entries in mapperQueue 
	 */
	class MapperProducer implements Runnable {

		@Override
		public void run() {
			// The map is a HashMap, so files are read in no fixed order, not in BASE_OBJECTS
			// order.
			for(BaseObjectSource entry : baseObjectSourceMap.values()) {
				Path path = Paths.get(entry.getPath());
				try (Reader srcReader = EncryptionUtils.decryptAsReader(path, entry.getEncKey(), entry.getEncAlgo());
					CSVReader csvReader = new CSVReader(srcReader, ',', '"', entry.getLinesToSkip())) {

					String[] content = null;
					while((content = csvReader.readNext()) != null) {
						try {
			                // Blocks while the queue is full. If interrupted, the row is logged
			                // and not queued.
			                mapperQueue.put( new MapperQueueEntry(entry, content) );
			                // Total rows queued so far. The map consumers use it as the progress
			                // denominator.
			                mapperCount++;
			            } catch (InterruptedException e) {
			                log.error(e.getMessage());
			            }
					}
				} catch (IOException e) {
					log.error(e.getMessage());
				}
			}
		}
		
	}
	
	/*
	 * Consumes input files and creates mapped entries in db
	 */
	class MapperConsumer implements Runnable {

		@Override
		public void run() {
			PatientMapper mapper = new PatientMapper();
			BasicReporter reporter = new BasicReporter();
			try {
				// Gives the producer a head start before this consumer begins polling.
				Thread.sleep(3000);
				try { 
					// Keeps polling while the producer thread is alive or rows remain, so an empty
					// 3-second poll only ends the loop once the producer has finished and the
					// queue is drained. A null poll just loops again.
					for(MapperQueueEntry e = mapperQueue.poll(3, TimeUnit.SECONDS); e != null || mapperProducer.isAlive() || !mapperQueue.isEmpty(); e = mapperQueue.poll(3, TimeUnit.SECONDS)) {
						if(e == null) continue;
						// The share of queued rows already taken, clamped to 0..100. For example,
						// 200 rows queued with 50 still waiting gives 100*150/200 = 75.
						// Math.max(1, ...) avoids dividing by zero before anything is queued.
						int progress = Math.min(100, Math.max(0, 100*(mapperCount-mapperQueue.size())/Math.max(1, mapperCount)));
						ProgressBar.printProgBar(progress);
						mapper.map(e.getEntry(), new ArrayWritable(e.getContent()), mapCollector, reporter);
					}
				}
				catch(Exception e) {
					log.error(e.getMessage());
				}
			} catch (InterruptedException e) {
				log.error(e.getMessage());
			}	
			finally {
				try {
					mapper.close();
				} catch (IOException e) {}
			}
		}
		
	}
	
	/*
	 * Iterates through mapped entries and creates entries in reduceQueue
	 */
	class ReducerProducer implements Runnable{
		
		@Override
		public void run() {
			for(String patientId : mapCollector.keySet()) {
				try {
					// Patients already in the reduced set are not queued again, so with reduce
					// overwrite off a rerun only reduces patients not yet reduced.
					if(!reduceCollector.containsKeys(patientId)) {
						reducerQueue.put( new ReducerQueueEntry(new Text(patientId), mapCollector.values(patientId)) );
						reducerCount++;
					}
				} catch (InterruptedException e) {
					log.error(e.getMessage());
				}
			}
		}
		
	}
	
	/*
	 * Consumes mapped entries and creates reduced entries in db
	 */
	class ReducerConsumer implements Runnable {
		
		@Override
		public void run() {
			PatientReducer reducer = new PatientReducer();
			BasicReporter reporter = new BasicReporter();
			try { 
				Thread.sleep(3000);
				// Ends at the first 3-second poll that returns nothing. Unlike the map consumers,
				// it does not check whether the producer thread is still running.
				for(ReducerQueueEntry e = reducerQueue.poll(3, TimeUnit.SECONDS); e != null; e = reducerQueue.poll(3, TimeUnit.SECONDS)) {
					int progress = Math.min(100, Math.max(0, 100*(reducerCount-reducerQueue.size())/Math.max(1, reducerCount)));
					ProgressBar.printProgBar(progress);
					reducer.reduce(e.getKey(), e.getValue().iterator(), reduceCollector, reporter);
				}
			}
			catch(Exception e) {
				log.error(e.getMessage());
			}
		}
		
	}
	
	/*
	 * Iterates reduced entries and creates entries in uploadQueue
	 */
	class UploadProducer implements Runnable{

		@Override
		public void run() {
			for(String key : reduceCollector.keySet()) {
				// Keys already in the uploaded set are skipped, so with upload overwrite off only
				// patients missing from that set are queued.
				if(!uploadCollector.containsKeys(key)) {
					try {
						for(Text p : reduceCollector.values(key)) {
							try { 
								uploadQueue.put(p.toString());
								uploadCount++; 
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
					catch(Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/*
	 * Consumes patients from uploadQueue and uploads their data into the data store 
	 */
	class UploadConsumer implements Runnable {

		@Override
		public void run() {
			try { 
				Thread.sleep(3000);
				for(String e = uploadQueue.poll(3, TimeUnit.SECONDS); e != null; e = uploadQueue.poll(3, TimeUnit.SECONDS)) { 
					try {
						String key = client.upload(e);
						// The uploaded set records the key returned by the upload call, together
						// with the uploaded text.
						uploadCollector.collect(new Text(key), new Text(e));
						int progress = Math.min(100, Math.max(0, 100 * (uploadCount - uploadQueue.size()) / Math.max(1, uploadCount)));
						ProgressBar.printProgBar(progress);
					} catch (Exception ex) {
						log.error(ex.getMessage());
					}
				}
			} catch (InterruptedException e) {
				log.error(e.getMessage());
			}
		}
		
	}
	
	/**
	 * Calls shutdown again if the loader is collected. Since shutdown swallows every exception, a
	 * second close does no harm.
	 */
	@Override
	public void finalize() {
		shutdown();
	}
	
	/*
	 * Initialize phase for the patient loader
	 */
	public void initialize() throws Exception {
		
		try {
			// The system property "config" overrides the default file name.
			String configFile = System.getProperty("config", CONFIG);
			config = new XMLConfiguration(configFile);

			workingDir = config.getString("workingDir");
			deleteOnClose = config.getBoolean("workflow.deleteOnClose", true);

			/*
			 * The working directory is required
			 */
			if(StringUtils.isBlank(workingDir)) throw new Exception("please specify a working directory in the configuration");
			
			if(!Files.exists(Paths.get(workingDir))) {
				log.info("creating working directory " + workingDir);
				try {
					Files.createDirectory(Paths.get(workingDir));
				} catch (Exception e) {
					throw e;
				}
			}
			
			/*
			 * Initialize coding systems
			 */
			try {
				codingSystems.put(config.getString("codingSystems.CPTLabel"), new CPTCodingSystem());
				codingSystems.put(config.getString("codingSystems.ICD9DXLabel"), new ICD9DXCodingSystem());
				codingSystems.put(config.getString("codingSystems.ICD9SGLabel"), new ICD9SGCodingSystem());
				
			} catch(Exception e) {
				throw e;
			}
			
			/*
			 * Handle base object xml configuration
			 */
			for(String key : BASE_OBJECTS) {
				BaseObjectSource entry = new BaseObjectSource();
				
				entry.setKey(key);
				entry.setDefaultAuthority(config.getString("defaultAuthority"));
				entry.setEncKey(config.getString("security.key"));
				entry.setEncAlgo(config.getString("security.algorithm"));
				
				/*
				 * set the source system. if the file specific variable name is set, we use that, otherwise we check for the
				 * global variable. if that doesn't exist, we use the default value.
				 */
				String sourceSystem = config.getString(key.toLowerCase() + ".sourceSystem");
				if(!StringUtils.isBlank(sourceSystem))entry.setSourceSystem(sourceSystem);
				else {
					sourceSystem = config.getString("sourceSystem");
					if(!StringUtils.isBlank(sourceSystem)) entry.setSourceSystem(sourceSystem);
					else entry.setSourceSystem(BaseObjectSource.DEFAULT_SYSTEM);
				}
				
				/*
				 * set the source type. if the file specific variable name is set, we use that, otherwise we check for the
				 * global variable. if that doesn't exist, we use the default value.
				 */
				String sourceType = config.getString(key.toLowerCase() + ".sourceType");
				if(!StringUtils.isBlank(sourceType)) entry.setSourceType(sourceType);
				else {
					sourceType = config.getString("sourceType");
					if(!StringUtils.isBlank(sourceType)) entry.setSourceType(sourceType);
					else entry.setSourceType(BaseObjectSource.DEFAULT_TYPE);
				}
				
				/*
				 * set the source date. if the file specific variable name is set, we use that, otherwise we check for the
				 * global variable. if that doesn't exist, we use the default value.
				 */
				String sourceDate = config.getString(key.toLowerCase() + ".sourceDate");
				if(!StringUtils.isBlank(sourceDate)) entry.setSourceDate(sourceDate);
				else {
					sourceDate = config.getString("sourceDate");
					if(!StringUtils.isBlank(sourceDate)) entry.setSourceDate(sourceDate);
					else entry.setSourceDate(BaseObjectSource.DEFAULT_DATE);
				}
				
				/*
				 * set the edit type. we convert from string to edit type enum. if the value is not correct, we log a warning
				 * and skip this input.
				 */
				try {
					// Enum.valueOf throws on a missing (null) or unknown name. Either way this
					// input is left out.
					String editType = config.getString(key.toLowerCase() + ".editType");
					entry.setEditType(EditType.valueOf(editType));
				} catch (Exception e) {
					log.warn(key + " edit type is not a correct value. Skipping this input.");
					continue;
				}
				
				/*
				 * lines to skip handling. to account for ill formed column headers and ad-hoc white space at the 
				 * beginning of the input file, we allow for a given number of lines to be skipped. if property
				 * is not set for a given key, the entry keeps its default.
				 */
				try {
					// A negative value is clamped to 0. If the property is missing or not an
					// integer, the entry keeps its default.
					int linesToSkip = config.getInt(key.toLowerCase() + ".linesToSkip");
					entry.setLinesToSkip(Math.max(linesToSkip, 0));
				} catch (Exception e) {}
				
				/*
				 * input path handling
				 */
				try {
					// The path is stored on the entry before the existence check. Entries whose
					// file does not exist are never added to the map.
					String path = ParserUtils.toPath(config.getString(key.toLowerCase() + ".path"), workingDir);
					entry.setPath(path);
					if(!Files.exists(Paths.get(path))) {
						log.warn(key + " input path not found. Skipping this input.");
						continue;
					}
					
					/*
					 * Generate the specification xmls
					 */
					SpecificationTransform transform = TransformFactory.get(key);
					// Once a specification has been written for this input, the entry no longer
					// carries the encryption key.
					if(transform != null) { transform.writeSpecification(entry, workingDir); entry.setEncKey(null); }
										
				} catch (Exception e) {
					log.warn(key + " input path not found. Skipping this input.");
					continue;
				}
				
				// Only inputs that passed every check above reach this map, and later phases read
				// only this map.
				baseObjectSourceMap.put(key, entry);
			}
			
		} catch (ConfigurationException e) {
			log.error("Initialization error: " + e.getMessage());
			throw e;
		}
		
		/*
		 * Initialize persistence
		 */
		try {
			// Adds a trailing slash so the store file lands inside the working directory.
			String path = workingDir.endsWith("/") ? workingDir : workingDir + "/";
			File dbFile = new File(path + "patients.dat");
			// Uses the configured store password when set, otherwise PASSWORD.
			String password = config.getString("security.storePassword", PASSWORD);
			
			// With deleteOnClose the store files are removed on close. Otherwise they stay, so a
			// later run with phases disabled or overwrite off starts from the stored mapped,
			// reduced and uploaded sets.
			if(deleteOnClose) 
				db = DBMaker.newFileDB(dbFile).deleteFilesAfterClose().cacheDisable().closeOnJvmShutdown().transactionDisable().checksumEnable().encryptionEnable(password).make();
			else 
				db = DBMaker.newFileDB(dbFile).cacheDisable().closeOnJvmShutdown().transactionDisable().checksumEnable().encryptionEnable(password).make();
			
			// All three phase sets live in the same store file under these names. Each later phase
			// reads the set filled by the one before it.
			NavigableSet<Fun.Tuple2<String, String>> mappedSet = db.getTreeSet("mapped");
			mapCollector = new PatientCollector(mappedSet);
			
			NavigableSet<Fun.Tuple2<String, String>> reducedSet = db.getTreeSet("reduced");
			reduceCollector = new PatientCollector(reducedSet);
			
			NavigableSet<Fun.Tuple2<String, String>> uploadedSet = db.getTreeSet("uploaded");
			uploadCollector = new PatientCollector(uploadedSet);
			
		} catch (Exception e) {
			log.error("Initialization error: " + e.getMessage());
			throw e;
		}
		
		log.info("Initialize phase done");
	}
	
	/*
	 * Validate phase for patient loader
	 */
	public void validate() throws Exception {
		
		/*
		 * check to see if validation has been turned off. 
		 */
		if(!config.getBoolean("workflow.validation.enabled", true)) {
			log.info("Validate phase is disabled. Continuing...");
			return;
		}
		
		// One Scanner over System.in is shared by every validator. Closing it also closes
		// System.in, so nothing later in the run can read from the console.
		Scanner scanner = new Scanner(System.in);
		for(String key : BASE_OBJECTS) {
			/*
			 * If the base object source map contains the given key, then the given file is given as input.
			 * Otherwise, we skip it for the purpose of validation.
			 */
			if(baseObjectSourceMap.get(key) != null) {
				try {
					/*
					 * get the validator for the given base object
					 */
					Validator validator = ValidatorFactory.get(key);
					// Any exception, including a failed validation, is only logged as a warning,
					// and the loop moves on to the next input.
					validator.validate(baseObjectSourceMap.get(key), codingSystems, scanner);
				} catch (Exception e) {
					log.warn(key + " " + e.getMessage());
				}
			}
		}
		
		scanner.close();
	}
	
	/*
	 * Map phase for the patient loader
	 */
	public void map() {
		/*
		 * check if mapping is disabled, we do not skip outputting db statistics
		 */
		if(!config.getBoolean("workflow.map.enabled", true)) {
			log.info("Map phase is disabled. " + mapCollector.size() + " total records in mapped database. Continuing...");
			System.out.println("\nMap phase is disabled. " + mapCollector.size() + " total records in mapped database. Continuing...");
			return;
		}
		
		/*
		 * Check overwrite flag. If overwrite is enabled, we clear any dirty entries in mapped set
		 */
		if( config.getBoolean("workflow.map.overwrite", true) ) {
			// Overwrite defaults to true, which empties the mapped set before remapping.
			mapCollector.clear();
		}

		/*
		 * Producer thread
		 */
		mapperProducer = new Thread( new MapperProducer() );
		mapperProducer.start();
		
		/*
		 * Consumer threads
		 */
		ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
        
        for (int i = 0; i < THREAD_COUNT; i++) {
            Runnable t = new MapperConsumer();
            executor.execute(t);
        }
        
        // No further tasks are accepted. The wait below returns once all consumers finish, or
        // after 72 hours, and the phase then reports and returns either way.
        executor.shutdown();
        try { 
        	executor.awaitTermination(72, TimeUnit.HOURS);
        } catch (InterruptedException e) {
        	log.error(e.getMessage());
        } finally {
        	log.info("Map phase done. " + mapCollector.size() + " total records in mapped database. Continuing...");
    		System.out.println("\nMap phase done. " + mapCollector.size() + " total records in mapped database. Continuing...");
        }
	}
	
	/*
	 * Reduce phase for the patient loader
	 */
	public void reduce() {
		/*
		 * check if reducing is disabled, we do not skip outputting db statistics
		 */
		if(!config.getBoolean("workflow.reduce.enabled", true)) {
			log.info("Reduce phase is disabled. " + reduceCollector.size() + " patient records in reduced database. Continuing...");
			System.out.println("\nReduce phase is disabled. " + reduceCollector.size() + " patient records in reduced database. Continuing...");
			return;
		}
		
		/*
		 * Check overwrite flag. If overwrite is enabled, we clear any dirty entries in reduced set
		 */
		if( config.getBoolean("workflow.reduce.overwrite", true) ) {
			reduceCollector.clear();
		}

		/*
		 * Producer thread
		 */
		new Thread( new ReducerProducer() ).start();
		
		/*
		 * Consumer threads
		 */
		ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
        
        for (int i = 0; i < THREAD_COUNT; i++) {
            Runnable t = new ReducerConsumer();
            executor.execute(t);
        }
        
        executor.shutdown();
        try { 
        	executor.awaitTermination(72, TimeUnit.HOURS);
        } catch (InterruptedException e) {
        	log.error(e.getMessage());
        } finally {
        	log.info("Reduce phase done. " + reduceCollector.size() + " patient records in reduced database. Continuing...");
        	System.out.println("\nReduce phase done. " + reduceCollector.size() + " patient records in reduced database. Continuing...");
        }
	}
	
	/*
	 * output phase for the patient loader
	 */
	public void output() {
		if( !config.getBoolean("workflow.output.enabled", true) ) {
			log.info("Output phase is disabled. Continuing...");
			System.out.println("\nOutput phase is disabled. Continuing...");
			return;
		}
		
		/*
		 * output path defaults to patients.json
		 */
        String output = config.getString("workflow.output.path", "patients.json");
        Path path = Paths.get(output);

        
        /* progress tracker */
        int size = reduceCollector.size();
        int count = 0;
        
        try (BufferedWriter writer = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
        	for(String key : reduceCollector.keySet()) {
        		try {
	        		for(Text p : reduceCollector.values(key)) {
		        		try { 
		        			writer.write(p.toString());
		    				writer.newLine();
		    				log.info("Writing patient key: " + key);
		    				
		    				count++;
							// Progress over the reduced-set size read before writing started. For
							// example, 3 written out of 12 gives 25.
							int progress = Math.min(100, Math.max(0, 100 * (count) / size));
							ProgressBar.printProgBar(progress);
		    				
		        		} catch(Exception e) {
		        			log.error(e.getClass().getSimpleName() + " " + e.getMessage());
		        		}
        			}
        		}catch(Exception e) {
        			log.error(e.getClass().getSimpleName() + " " + e.getMessage());
        		}
        	}
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
        	log.info("Output phase done. Continuing...");
        	System.out.println("\nOutput phase done. Continuing...");
        }
	}
	
	/*
	 * Upload phase for the patient loader
	 */
	public void upload() {
		if( !config.getBoolean("workflow.upload.enabled", true) ) {
			log.info("Upload phase is disabled. " + uploadCollector.size() + " patient records in upload database. Continuing...");
			System.out.println("\nUpload phase is disabled. " + uploadCollector.size() + " patient records in upload database. Continuing...");
			return;
		}
		
		/*
		 * Check overwrite flag. If overwrite is enabled, we clear any dirty entries in upload set
		 */
		if( config.getBoolean("workflow.upload.overwrite", true) ) {
			uploadCollector.clear();
		}
		
		try {
			/*
			 * Producer thread
			 */
			new Thread( new UploadProducer() ).start();

			/*
			 * Consumer threads
			 */
			ExecutorService executor = Executors.newFixedThreadPool(THREAD_COUNT);
	        // Assigned before the consumers start, since each UploadConsumer calls upload on this
	        // shared field.
	        client = new DocReceiverClient();
	        for (int i = 0; i < THREAD_COUNT; i++) {
	            Runnable t = new UploadConsumer();
	            executor.execute(t);
	        }
	        
	        executor.shutdown();
	        try { 
	        	executor.awaitTermination(72, TimeUnit.HOURS);
	        } catch (InterruptedException e) {
	        	log.error(e.getMessage());
	        } finally {
	        	// In finally, so submit runs after the wait even if the wait was interrupted.
	        	client.submit();
	        	log.info("Upload phase done. " + uploadCollector.size() + " patient records in upload database.");
	    		System.out.println("\nUpload phase done. " + uploadCollector.size() + " patient records in upload database.");
	        }
		} catch (Exception e) {
			log.error(e.getMessage());
		}
	}
	
	/*
	 * Shutdown operations for patient loader
	 */
	public void shutdown() {
		// Each close has its own try, so a null client (upload never ran) does not stop the store
		// from closing.
		try { client.close(); } catch (Exception e) {}
		try { db.close(); } catch(Exception e){}
	}
	
	/**
	 * Phases run in this fixed order because each one reads what the previous phase stored. A
	 * disabled phase leaves its stored set as it is.
	 */
	public static void main(String[] args) {
		try {
			PatientLoader l = new PatientLoader();
			
			l.initialize();
			l.validate();
			l.map();
			l.reduce();
			l.output();
			l.upload();
			l.shutdown();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
}
