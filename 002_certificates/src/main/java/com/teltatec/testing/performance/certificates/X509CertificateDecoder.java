package com.teltatec.testing.performance.certificates;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class X509CertificateDecoder {

	private static final String CERT_HEADER = "-----BEGIN CERTIFICATE-----";
	private static final String CERT_FOOTER = "-----END CERTIFICATE-----";
	
	/**
	 * Takes the content between the last header/footer pair of the X509 Certificate string
	 * and puts it on its own line between a header and footer, so it can be parsed
	 * as an X509 certificate
	 */
	public static byte[] formatCertString(String certString) {
		
		// DOTALL lets the dot cross line breaks, so a multi-line PEM matches as well as one on a
		// single line; the reluctant group keeps each pair separate.
		Pattern pattern = Pattern.compile(CERT_HEADER + "(.*?)" + CERT_FOOTER, Pattern.DOTALL);
		Matcher matcher = pattern.matcher(certString);
		String certContent = null;

		// Each find overwrites the content, so the last pair wins.
		while(matcher.find()) {
		    certContent = matcher.group(1);        
		}
			
		// With no match, certContent stays null and the text "null" lands between the markers.
		String formattedCert = CERT_HEADER + "\n" + certContent + "\n" + CERT_FOOTER;

		return formattedCert.getBytes();
	}
	
	/**
	 * Generate the X509 Certificate object from the byte array provided
	 */
    public static X509Certificate generateX509Certificate(byte[] bytes) throws CertificateException {	
		
		InputStream certStream = new ByteArrayInputStream(bytes);
	    
	    CertificateFactory certFactory = CertificateFactory.getInstance("X.509");
	    X509Certificate cert = (X509Certificate) certFactory.generateCertificate(certStream);

	    return cert;
	}

    /**
     * Get the subject distinguished name from the certificate
     */
    public static String getSubjectDN(X509Certificate cert) {
    	
    	Principal principal = cert.getSubjectDN();
    	return principal.toString();
    }
    
}
