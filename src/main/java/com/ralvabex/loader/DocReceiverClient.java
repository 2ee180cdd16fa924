/*
 * Uploads patients to a remote receiver over HTTPS and can then submit the batch. The constructor
 * reads endpoint settings from an XML config file, builds the token, upload and flush URLs, and
 * creates a pooled HTTP client with one shared cookie store. It then logs in at once so the token
 * is ready. upload parses patient JSON and may promote an ID from the configured authority to
 * primary. For each document content it sends either the source bytes with rendered catalog
 * markup, or the whole patient JSON with a fixed catalog, through uploadImpl's retry loop.
 * Outcomes gather in one UploadLog that chooses between the upload and error loggers.
 */
package com.ralvabex.loader;

import com.ralvabex.loader.exception.ReceiverException;
import com.ralvabex.model.patient.Document;
import com.ralvabex.model.patient.DocumentContent;
import com.ralvabex.model.patient.ExternalID;
import com.ralvabex.model.patient.Patient;
import com.ralvabex.model.utility.PatientJSONParser;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.XMLConfiguration;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.validator.routines.UrlValidator;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.util.EntityUtils;
import org.apache.log4j.Logger;

public class DocReceiverClient {
	static Logger log = Logger.getLogger(DocReceiverClient.class.getName());	
	static Logger uploadLogger = Logger.getLogger("upload.logger");
	static Logger errorLogger = Logger.getLogger("error.logger");
	/**
	 * Catalog sent with whole-patient JSON payloads when a content has no URI; it is encoded with
	 * the platform default charset.
	 */
	public static byte[] CATALOG_APO = "<ApxCatalog><CatalogEntry><FileFormat>APO</FileFormat></CatalogEntry></ApxCatalog>"
			.getBytes(); 
	
	private String tokenURL;
	private String documentURL;
	/**
	 * batchURL, username, password and primaryAuthority are static, so every construction
	 * overwrites them for all instances. The other URLs and the token are per instance.
	 */
	private static String batchURL;
	private static String username;
	private static String password;
	private static String primaryAuthority = "";
	
	private static final int POOL_SIZE = 8;

	private PoolingHttpClientConnectionManager pool;
	private BasicCookieStore cookieStore;
	private CloseableHttpClient client;

	private String token = null;
	
	public DocReceiverClient() throws ReceiverException {

		// allow https scheme
		String[] schemes = {"https"};
		UrlValidator validator = new UrlValidator(schemes);
		try {
			// The config file comes from the config system property and defaults to config.xml. A
			// load failure becomes a ReceiverException with the same message.
			String configFile = System.getProperty("config", "config.xml");
			XMLConfiguration config = new XMLConfiguration(configFile);
			String server = config.getString("endpoint.server").trim();
			// load batch Name
			// default is backload
			String batchName = config.getString("endpoint.batchName", "backload")
					.trim();
			// The slash check means a server value with or without a trailing slash yields the
			// same URL, with /auth/token appended exactly once.
			tokenURL = server.endsWith("/") ? 
					   server + "auth/token"
					   :
					   server + "/auth/token";
			// The validator accepts only the https scheme, so a plain http server setting fails
			// here before any request is made.
			if (!validator.isValid(tokenURL)) {
				throw new ReceiverException("token url is not valid. Please check your value");
			}
			
			// document upload url
			documentURL = server.endsWith("/") ? 
						  server + "receiver/batch/" + batchName + "/document/upload"
						  :
						  server + "/receiver/batch/" + batchName + "/document/upload";

			if (!validator.isValid(documentURL)) {
				throw new ReceiverException("document url is not valid. Please check your value");
			}
			
			// batch submit url
			batchURL = server.endsWith("/") ? 
						  server + "receiver/batch/" + batchName + "/status/flush?submit=true"
						  :
						  server + "/receiver/batch/" + batchName + "/status/flush?submit=true";

			if (!validator.isValid(batchURL)) {
				throw new ReceiverException("batch url is not valid. Please check your value");
			}
		
			// load username
			username = config.getString("endpoint.username");
			if (StringUtils.isBlank(username)) {
				throw new ReceiverException("username is empty. Please check your value");
			}
			
			// load password
			password = config.getString("endpoint.password");
			if (StringUtils.isBlank(password)) {
				throw new ReceiverException("password is empty. Please check your value");
			}
			
			// load primary authority
			primaryAuthority = config.getString("primaryAuthority");
			

		} catch (ConfigurationException e) {
		  	throw new ReceiverException(e.getMessage());
		}

		// At most eight pooled connections in total. The shared cookie store keeps the cookies set
		// by the auth call and sends them on later requests.
		pool = new PoolingHttpClientConnectionManager();
		pool.setMaxTotal(POOL_SIZE);

		cookieStore = new BasicCookieStore();
		
		client = HttpClients.custom().setConnectionManager(pool)
				.setDefaultCookieStore(cookieStore).build();

		// Logging in during construction means bad credentials or an unreachable endpoint fail the
		// constructor with ReceiverException.
		acquireToken();
	}

	/**
	 * Closing on finalization releases the client if close was never called.
	 */
	@Override
	public void finalize() {
		close();
	}

	public void close() {

		try {
			client.close();
		} catch (IOException e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * Acquire Token and keep it for later requests
	 */
	private void acquireToken() throws ReceiverException {

		log.info("Acquiring token on service endpoint");

		try {

			// Credentials go as form parameters in a POST to the token URL.
			HttpUriRequest authRequest = RequestBuilder.post()
					.setUri(new URI(tokenURL))
					.addParameter("username", username)
					.addParameter("password", password).build();

			CloseableHttpResponse response = client.execute(authRequest,
					new BasicHttpContext());
			try {
				HttpEntity entity = response.getEntity();

				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					// token
					for (Cookie cookie : cookieStore.getCookies()) {
						if (cookie.getName().toLowerCase().contains("token")) {
							token = cookie.getValue();
						}
					}

				} else {
					log.error("Auth: " + response.getStatusLine());
					throw new ReceiverException("Auth: " + response.getStatusLine());
				}
				EntityUtils.consume(entity);

			} catch (Exception e) {
				// The non-200 ReceiverException is also caught here, logged and rewrapped with the
				// same message; the finally still closes the response.
				log.error("Token: " + e.getMessage());
				throw new ReceiverException(e.getMessage());
			} finally {
				response.close();
			}
		} catch (Exception e) {
			throw new ReceiverException(e.getMessage());
		}

		log.info("Token acquired");
		
	}
	
	/**
	 * Upload Entry point
	 * @param serializedPatient  serialized patient json
	 * @return patient id
	 * @throws Exception
	 */
	public String upload(String serializedPatient)  throws Exception {

		// result is the primary ID as parsed, taken before rearrangeIds may replace it. It also
		// names the patient in the failure message.
		String result = "";
		PatientJSONParser parser = new PatientJSONParser();

		// One UploadLog is shared by every content of every document. Later contents overwrite
		// earlier payload, reference and message values, and the finally judges success from the
		// log's final state.
		UploadLog uploadLog = new UploadLog();

		try {
			Patient patient = parser.parsePatientData(serializedPatient);

			result = patient.getPrimaryExternalID().getId();

			uploadLog.setPrimaryId(
				  patient.getPrimaryExternalID().getId() + "^^" + 
				  patient.getPrimaryExternalID().getAssignAuthority());

			// Worked case: primary 123 under authority A, configured authority B, and another ID
			// 456 under B. The primary log gets 123^^A, the upload log gets 456^^B, and result
			// stays 123.
			rearrangeIds(patient);

			uploadLog.setUploadId(
			  patient.getPrimaryExternalID().getId() + "^^" + 
			  patient.getPrimaryExternalID().getAssignAuthority());
			
			for (Document document : patient.getDocuments()) {

                for (DocumentContent content : document.getDocumentContents()) {

                    URI uri = content.getUri();	
                    
                    // A content with a URI sends its source bytes; one without sends the patient
                    // JSON as an APO payload.
                    if (uri != null) {
                        byte[] body = null;
                        // first try reading the uri as a local file,
                        // on failure fall back to fetching it over http
                        try {
                        	// Paths.get(URI) handles file URIs. Other schemes or unreadable files
                        	// throw, which moves on to the HTTP fetch.
                        	Path path = Paths.get(content.getUri());
                        	body = Files.readAllBytes(path);
                        } catch (Exception e) {
                            try {
                            	body = fetchUriBytes(uri);
                            } catch (Exception exception) {
                            	log.error(exception.getClass().getName() + ": " + exception.getMessage());
                            	uploadLog.setMessage(exception.getMessage());
                            	// When both reads fail, the error is recorded on the log and this
                            	// content is skipped without an upload attempt.
                            	continue;
                            }
                        }
    					// upload input source (pdf etc)
                       try {
    					   // The catalog markup is rendered from the whole patient for each
    					   // content, so every content of the patient carries the same catalog.
    					   uploadImpl(body, APXTemplate.toAPX(patient).getBytes(), uploadLog);
    					   // Payload, reference and original ID are set once uploadImpl returns,
    					   // whatever its outcome. uploadImpl records failure on the log instead
    					   // of throwing.
    					   uploadLog.setPayload("APX");
    					   uploadLog.setReference(uri.toString());
    					   if (document.getOriginalId() != null) {
    					   	   uploadLog.setOriginalId(document.getOriginalId()
    					   			                           .getId());
    					   }
                    	} catch (Exception e) {
                    		log.error(e.getClass().getName() + ": " + e.getMessage());
                    		uploadLog.setMessage(e.getMessage());
                    	}
                	} else {
                	    // no input souce
                		// upload APO
                		try {
							uploadImpl(parser.toJSON(patient).getBytes(), CATALOG_APO, uploadLog);
							uploadLog.setPayload("APO");
							uploadLog.setReference("");
                		} catch (Exception e) {
                			log.error(e.getClass().getName() + ": " + e.getMessage());
                			uploadLog.setMessage(e.getMessage());
                		}
                		
					}
				}	
			}

		} catch (Exception e) {
			// Parsing and ID-rearranging failures are logged and recorded on the upload log
			// instead of propagating; the finally then decides the outcome.
			uploadLog.setMessage(e.getMessage());
			log.error(e.getMessage());
		} finally {
			// print log ...
			if (uploadLog.isSuccess()) {
				uploadLogger.info(uploadLog.toString());
			} else {
				// throw exception ...
				errorLogger.error(uploadLog.toString());
				// Throwing from finally makes any unsuccessful log end in an exception carrying
				// the parsed primary ID. That ID is empty when parsing failed.
				throw new Exception("upload failed: " + result);
			}
		}
		
		return result;
	}

	/**
	 * @param payload:  document payload
	 * @param catalog: catalog describing the payload
	 * @param uploadLog: log receiving the upload outcome
	 */
	public void uploadImpl(byte[] payload, byte[] catalog, UploadLog uploadLog) {

		// Up to five attempts. A 200 response returns at once, while a non-200 status or an
		// exception moves on to the backoff sleep and the next attempt. After the fifth failure
		// the method still sleeps, then returns without throwing and leaves the outcome on the
		// log.
		for (int i = 0; i < 5; i++)  {
			try {
				// The multipart body is rebuilt on every attempt with the payload, catalog and
				// session token parts.
				HttpEntity mpe = MultipartEntityBuilder
						.create()
						.addPart("document",
								new ByteArrayBody(payload,
										"document"))
                                                .addPart("catalog", new ByteArrayBody(catalog, "catalog"))
						.addPart("token",
								new StringBody(token, ContentType.TEXT_PLAIN))
						.build();

				HttpPost post = new HttpPost(documentURL);
				post.setEntity(mpe);
				post.setHeader("User-Agent", "ralvabex-Uploader");

				CloseableHttpResponse response = client.execute(post);
				HttpEntity entity = response.getEntity();
				try {
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						uploadLog.setSuccess(true);
						// The status code of every attempt that got a response is passed to
						// addStatus, whether success or failure.
						uploadLog.addStatus(String.valueOf(HttpStatus.SC_OK));
						return;
					} else {
						uploadLog.setSuccess(false);
						uploadLog.addStatus(String.valueOf(response
								.getStatusLine().getStatusCode()));
						log.error(response.getStatusLine());
					}

				} catch (Exception e) {

					log.error(response.getStatusLine());
				} finally {

					// consume the response; an unreadable answer must not undo the upload's outcome
					try {
						// The response body is read as JSON with string values, and its uuid and
						// size fields go onto the log. A body that fails to parse only logs a
						// warning.
						String content = EntityUtils.toString(entity);
						EntityUtils.consume(entity);

						log.info(content);
						HashMap<String, String> responseMap = new ObjectMapper()
								.readValue(
										content,
										new TypeReference<HashMap<String, String>>() {				
									});

						uploadLog.setUuid(responseMap.get("uuid"));
						uploadLog.setSize(responseMap.get("size"));
					} catch (Exception e) {
						log.warn(e.getClass().getName() + ": " + e.getMessage());
					} finally {
						response.close();
					}
					// This is set in finally, so the count records the attempt number even on the
					// successful return; success on the third try sets 3. Attempts that threw
					// before a response do not update it.
					uploadLog.setCount(i + 1);  
				}

			} catch (ClientProtocolException e) {
				log.warn(e.getClass().getName() + ": " + e.getMessage());
			} catch (IOException e) {
				log.warn(e.getClass().getName() + ": " + e.getMessage());
			} catch (Exception e) {
				log.warn(e.getClass().getName() + ": " + e.getMessage());
			}
			// back off before the next attempt: 5s, 15s, 45s, 95s, 165s
			try {
				// An interrupt only cuts the current sleep short, and the loop goes on to the next
				// attempt.
				Thread.sleep(5000 + 10000 * i* i);
			} catch (InterruptedException e) {
			}
		}
	}


	/**
	 * Batch submit
	 */
	public void submit() {

		try {
			// Flushing the batch needs only the token part. The body is logged on 200; other
			// statuses and IO errors are logged, never thrown.
			HttpEntity mpe = MultipartEntityBuilder.create()
					.addPart("token",
							new StringBody(token, ContentType.TEXT_PLAIN))
					.build();

			HttpPost post = new HttpPost(batchURL);
			post.setEntity(mpe);
			post.setHeader("User-Agent", "ralvabex-Uploader");
			
			CloseableHttpResponse response = client.execute(post);
			try {
				
				HttpEntity entity = response.getEntity();
				if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
					log.info(EntityUtils.toString(entity));
				} else {
					log.error(response.getStatusLine());
				}
				EntityUtils.consume(entity);
			} catch (Exception e) {

				log.error(response.getStatusLine());
			} finally {
				response.close();
			}

		} catch (ClientProtocolException e) {
			log.warn(e.getMessage());
		} catch (IOException e) {
			log.warn(e.getMessage());
		}
	}

	/**
	 * rearrange primary id
	 * @param patient
	 * @throws Exception 
	 */
	private void rearrangeIds(Patient patient) throws Exception {
		
		try {
			
			if (StringUtils.isBlank(primaryAuthority)) {
				return;
			}
			
			// Nothing to do when the current primary already belongs to the configured authority,
			// compared case-insensitively.
			if (patient.getPrimaryExternalID().getAssignAuthority().equalsIgnoreCase(primaryAuthority)) {
				return;
			}
			
			ExternalID primary = null;
			List<ExternalID> list = new ArrayList<ExternalID>();
			// Each ID of the configured authority replaces the previous candidate, so the last
			// match becomes primary and earlier matches are left out of the rebuilt set. All other
			// IDs keep their order.
			for (ExternalID id : patient.getExternalIDs()) {
				if (id.getAssignAuthority().equalsIgnoreCase(primaryAuthority)) {
					primary = id;
				} else {
					list.add(id);
				}
			}
			
			// A matching ID whose value is null or the text null counts as absent, and the upload
			// fails for this patient.
			if (primary == null || primary.getId() == null
				|| primary.getId().equalsIgnoreCase("null")) {
			   throw new Exception("No primary ID with assign authority " + primaryAuthority);
			}
				
			// Putting the primary first and copying into a LinkedHashSet keeps it at the head of
			// the external IDs in iteration order.
			list.add(0, primary);
			
			patient.setPrimaryExternalID(primary);
			patient.setExternalIDs(new LinkedHashSet<ExternalID>(list));
		}
		finally {
		}
	}

	/**
	 * @param uri
	 * @return byte[]
	 * @throws Exception 
	 */
	private byte[] fetchUriBytes(URI uri) throws Exception {
		
		try {
			HttpGet httpget = new HttpGet(uri);
			
			// Create a custom response handler
			ResponseHandler<byte[]> responseHandler = new ResponseHandler<byte[]>() {
		
			    @Override
			    public byte[] handleResponse(
			            final HttpResponse response) throws ClientProtocolException, IOException {
				        
			    	byte[] result = null;
			    	
			    	try {
				        int status = response.getStatusLine().getStatusCode();
				        // Only 2xx statuses yield the body bytes. Any other status throws
				        // ClientProtocolException, which upload treats as an unreadable content.
				        if (status >= 200 && status < 300) {
				            HttpEntity entity = response.getEntity();
					        result  = EntityUtils.toByteArray(entity);
				            EntityUtils.consume(entity);
				            return result;
				        } else {
				        	
				            throw new ClientProtocolException(
				            		"Unexpected response status: " + status);
				        }
			    	}
			    	finally {
			    	}
			    }
			};
			// Executing with a response handler lets the client release the connection back to the
			// pool once the handler returns.
			return client.execute(httpget, responseHandler);
		}
		finally {
		}
	}

}
