/*
 * A JMeter Java sampler that reads the "JWT Token" parameter and passes it to runSample. runSample
 * decodes the token's payload with JWSTokenParser.getPayload and times that step. On success it
 * records the payload as response data and the whole token in the message. Any exception gives a
 * failed sample with code 500, and the exception text is logged and stored as both message and
 * data.
 */
package com.teltatec.testing.performance.jwt.integration.jmeter;

import com.teltatec.testing.performance.jwt.parser.JWSTokenParser;

import java.io.Serializable;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

/**
 * ValidateJWS   - Validate JWS Test 
 * 
 */
public class ValidateJWS extends AbstractJavaSamplerClient implements
		Serializable {

	private static final long serialVersionUID = -7390158015905481261L;
	

	
	public void setupTest(JavaSamplerContext context) {
	
	}
	
	@Override
	public SampleResult runTest(JavaSamplerContext context) {
		SampleResult results = new SampleResult();
		String token = context.getParameter("JWT Token");
		
		// Set the Sample Start Time and Start Time Stamp for the performance test
		results.sampleStart();
		return runSample(token);
	}

	/**
	 * Nothing to clean up after the test.
	 */
	public void teardownTest(JavaSamplerContext context) {

	}

	public SampleResult runSample(String token) {
		SampleResult results = new SampleResult();
		results.sampleStart();
		String error = null;
		try {
			// getPayload splits the compact form and base64url-decodes the second part, so a token
			// with fewer than two dot-separated parts throws here and takes the failure branch.
			String payload = JWSTokenParser.getPayload(token);
			results.setSuccessful(true);
			results.setResponseCodeOK();
			results.setResponseMessage("Validated token: " + token);
			results.setResponseData(payload, null);

		} catch (Exception ex) {
			error = "JWSTokenValidator: " + ex.getClass().toString()
					+ " occured: " + ex.getMessage();
			getLogger().error(error);
			results.setSuccessful(false);
			results.setResponseCode("500");
			results.setResponseMessage(error);
			results.setResponseData(error, null);
			// The finally block still calls sampleEnd before this return, so failed samples are
			// timed too.
			return results;
		} finally {
			results.sampleEnd();
		}

		return results;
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
		params.addArgument("JWT Token", "");
		return params;
	}
	
}
