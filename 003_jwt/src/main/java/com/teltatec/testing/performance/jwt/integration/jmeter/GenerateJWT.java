package com.teltatec.testing.performance.jwt.integration.jmeter;

import com.teltatec.testing.performance.jwt.generator.JWTTokenGenerator;
import com.teltatec.testing.performance.jwt.util.AlgorithmUtil;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.jose4j.lang.JoseException;

/**
 * GenerateJWT   - Generate JWT Test 
 * 
 */
public class GenerateJWT extends AbstractJavaSamplerClient implements
		Serializable {
	private static final long serialVersionUID = 3119262085069737674L;
	private String issuer = ""; /* "iss" */
	private String audience = ""; /* "aud" */
	private String validFor = ""; /* "exp" In minutes */
	private String subject = ""; /* "sub" */
	private String email = "";  /* - Added to inbound claims */

	private String certFile = "";
	private String certPassword = "";
	PrivateKey privateKey = null;
	private String algorithmID = "";
	private ArrayList<String> groups = new ArrayList<String>();
	private Map<String, String> additionalClaims = new HashMap<String, String>();

	String initError = "";
	
	/**
	 * Any failure is stored in initError and the key is nulled, so each sample fails with that
	 * message instead of the setup throwing.
	 */
	public void setupTest(JavaSamplerContext context) {
		try {
			getParamValues(context);
			privateKey = getPrivateKeyFromCertFile();
			algorithmID = AlgorithmUtil.getAlgorithmID(privateKey.getAlgorithm());
		} catch (Exception ex) {
			initError = "Exception of type: " + ex.getClass()
					+ " occured: " + ex.getMessage();
			privateKey = null;
		}
	}
	
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		// Parameters are read again for every sample, so per-thread functions such as
		// ${__threadNum()} give each thread its own subject and email. An additional claim without
		// a dot gives a failed sample.
		try {
			getParamValues(context);
		} catch (ArrayIndexOutOfBoundsException ex) {
			SampleResult results = new SampleResult();
			handleResponse(false, results, null, ex);
			return results;
		}
		return runSample();
	}

	/**
	 * Nothing to clean up after the test.
	 */
	public void teardownTest(JavaSamplerContext context) {

	}

	/**
	 * Generate a JWT with the configured claims and record the outcome as a sample.
	 * 
	 * @return the sample result holding the JWT or the error message
	 */
	public SampleResult runSample() {

		SampleResult results = new SampleResult();
		results.sampleStart();
		try {
			// A null key means setupTest failed; the sample is reported as a 500 carrying
			// initError.
			if (privateKey != null) {
				String jwt = generateJWT();

				handleResponse(true, results, jwt, null);	

			} else {
				handleResponse(false, results, initError, null);
			}
		} catch (Exception ex) {
			handleResponse(false, results, "Failed generating JWT",ex);
			return results;
		} finally {
			// sampleEnd runs on every path, so failed samples are still timed.
			results.sampleEnd();
		}

		return results;

	}

	/**
	 * A new generator is built per call, so every token gets its own "jti" and issue time. It
	 * holds this sampler's groups list and claims map, not copies.
	 */
	public String generateJWT() throws JoseException {
		JWTTokenGenerator jwtGen = new JWTTokenGenerator(issuer, audience, validFor, subject, email, groups, additionalClaims, privateKey, algorithmID);
		return jwtGen.getSerializedJWTToken();
	}

	private void handleResponse(boolean success, SampleResult results, String message, Exception e) {

		// An exception overrides the success flag and replaces the message with the exception
		// class and text.
		if (e != null) {

			message = e.getClass().toString() + " occured: " + e.getMessage();
			results.setSuccessful(false);
			results.setResponseCode("500");
		}
		else if (success) {
			// Update the sample as a success
			results.setSuccessful(true);
			results.setResponseCodeOK();

		} else {
			results.setSuccessful(false);
			results.setResponseCode("500");
		}

		results.setResponseMessage(message);
		results.setResponseData(message, null);
	}

	/**
	 * Build a failed sample result without an error message.
	 */
	public SampleResult failOut() {
		String error = null;
		SampleResult results = new SampleResult();
		results.sampleStart();
		results.setSuccessful(false);
		results.setResponseCode("500");
		results.setResponseMessage(error);
		results.setResponseData(error, null);
		results.sampleEnd();

		return results;
	}

	@Override
	public Arguments getDefaultParameters() {
		Arguments params = new Arguments();
		params.addArgument("Issuer", "");
		params.addArgument("Audience", "");
		params.addArgument("Valid For (minutes)", "");
		params.addArgument("Subject", "Thread-${__threadNum()}");
		params.addArgument("Email", "Thread-${__threadNum()}@perftest.com");
		params.addArgument("Additional claims (in the form: claim0.value, claim1.value, etc...)", "");
		params.addArgument("Groups (in the form: group, group1, etc...)", "");
		params.addArgument("Signing Certificate File", "");
		params.addArgument("Signing Certificate Password", "");
		
		return params;
	}

	/*
	 * Read the sampler parameters from the context into the fields of this class.
	 */
	public void getParamValues(JavaSamplerContext context) {
		issuer = context.getParameter("Issuer");
		audience = context.getParameter("Audience");
		validFor = context.getParameter("Valid For (minutes)");
		subject = context.getParameter("Subject");
		email = context.getParameter("Email");
		certFile = context.getParameter("Signing Certificate File");
		certPassword = context.getParameter("Signing Certificate Password");
		
		String groupsCSV = context.getParameter("Groups (in the form: group, group1, etc...)");
		parseGroups(groupsCSV);
		
		String additionalClaims = context.getParameter("Additional claims (in the form: claim0.value, claim1.value, etc...)");
		parseAdditionalClaims(additionalClaims);
	}

	private PrivateKey getPrivateKeyFromCertFile() throws KeyStoreException,
			CertificateException, NoSuchAlgorithmException, IOException,
			UnrecoverableKeyException {
		// The file is read as PKCS12, and the store password is also used as the key password.
		try (FileInputStream fis = new FileInputStream(certFile)) {
			KeyStore keystore = KeyStore.getInstance("PKCS12");
			keystore.load(fis, certPassword.toCharArray());
			// Only the first alias is used. An empty keystore throws NoSuchElementException, which
			// setupTest records in initError.
			String certAlias = keystore.aliases().nextElement();
			return (PrivateKey) keystore.getKey(certAlias,
					certPassword.toCharArray());
		}
	}

	private void parseGroups(String groupsCSV)
	{
		// parameters are re-read for every sample, so start from an empty list
		this.groups.clear();
		if (groupsCSV != null && !groupsCSV.isEmpty())
		{
			// All whitespace inside each entry is removed, so "a b, c" gives ["ab", "c"]. An empty
			// parameter gives no groups.
			String[] groups  = groupsCSV.split(",");
			for (int i = 0; i < groups.length; i++)
				this.groups.add(groups[i].replaceAll("\\s+", ""));
		}
	}
	
	private void parseAdditionalClaims(String additionalClaims)
	{
		// parameters are re-read for every sample, so start from an empty map
		this.additionalClaims.clear();
		if (additionalClaims != null)
		{
			if (additionalClaims.isEmpty())
				return;
			else
			{
				String[] claims = additionalClaims.split(",");
				for (int i = 0; i < claims.length; i++)
				{
					// The split is at the first dot: "role.admin.x" gives claim "role" = "admin.x",
					// and an entry with no dot throws ArrayIndexOutOfBoundsException. Surrounding
					// spaces are trimmed, so " c1.v" creates the key "c1".
					String[] pair = claims[i].trim().split("\\.", 2);
					this.additionalClaims.put(pair[0], pair[1]);
				}
			}
		}
	}

}
