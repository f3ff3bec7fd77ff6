/*
 * A JMeter Java sampler that reads the "Certificate Data" parameter and decodes it as a PEM X.509
 * certificate through X509CertificateDecoder. The steps are: format the string, parse it, then
 * read the subject DN. A decoded certificate gives a successful sample whose message and data
 * carry the DN. Any exception gives a failed sample with response code 500.
 */
package com.teltatec.testing.performance.certificates.integration.jmeter;

import com.teltatec.testing.performance.certificates.X509CertificateDecoder;

import java.io.Serializable;
import java.security.cert.X509Certificate;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.AbstractJavaSamplerClient;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;

public class X509CertifcateDecoderValidator extends AbstractJavaSamplerClient implements Serializable {
	
	private static final long serialVersionUID = 1846936431605017189L;

	public void setupTest(JavaSamplerContext context) {

	}

	public SampleResult runTest(JavaSamplerContext context) {
		
		SampleResult results = new SampleResult();
		String certificateData = context.getParameter("Certificate Data");

		results.sampleStart();
		
		// The returned result is the one runSample creates and times itself.
		return runSample(certificateData);
	}
	
	public void teardownTest(JavaSamplerContext context) {

	}
	
	public SampleResult runSample(String certificateData) {
		
		SampleResult results = new SampleResult();
		results.sampleStart();
		
		String error = null;
		
		try {

			// Only the last header/footer pair is kept. With no pair, the text "null" is wrapped
			// instead, so parsing throws and the catch reports it.
			byte[] certByteArray = X509CertificateDecoder.formatCertString(certificateData);
			X509Certificate certificate = X509CertificateDecoder.generateX509Certificate(certByteArray);
			String dn = X509CertificateDecoder.getSubjectDN(certificate);

			results.setSuccessful(true);
			results.setResponseCodeOK();
			results.setResponseMessage("Certificate Identity: " + dn);
			results.setResponseData(dn, null);
			
		} catch (Exception ex) {
			error = "X509CertifcateDecoderValidator: " + ex.getClass().toString() + " occured: " + ex.getMessage();
			getLogger().error(error);
			results.setSuccessful(false);
			results.setResponseCode("500");
			results.setResponseMessage(error);
			results.setResponseData(error, null);
			
			// The finally block still calls sampleEnd before this return.
			return results;
		} finally {
			results.sampleEnd();
		}
		
		return results;
	}
	
	/**
	 * Builds a separately timed, failed 500 result whose message and data are null.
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
	
	public Arguments getDefaultParameters() {

		Arguments params = new Arguments();
		params.addArgument("Certificate Data", "");

		return params;
	}	
	
}
