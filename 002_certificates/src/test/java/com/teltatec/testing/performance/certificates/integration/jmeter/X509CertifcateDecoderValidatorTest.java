/*
 * Feeds certificates made by the JDK keytool into the certificate decoder JMeter sampler and into
 * the decoder's static helpers. pem creates a new PKCS12 store and exports its certificate as PEM
 * text, oneLinePem flattens that text, and sample runs the sampler on whichever form it is given.
 * A success reports the subject DN in the response message, and text without a certificate gives
 * code 500.
 */
package com.teltatec.testing.performance.certificates.integration.jmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltatec.testing.performance.certificates.X509CertificateDecoder;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class X509CertifcateDecoderValidatorTest {

	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	/** A PEM certificate made by the JDK's keytool, joined onto one line as a header carries it. */
	private String oneLinePem(String cn) throws Exception {
		// Removing every CR and LF also joins the Base64 body directly onto the BEGIN and END
		// markers.
		return pem(cn).replaceAll("[\r\n]", "");
	}

	/** A PEM certificate made by the JDK's keytool, in its multi-line form. */
	private String pem(String cn) throws Exception {
		String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
		// The store and PEM files are named after the CN, inside the folder the rule creates
		// afresh for each test.
		File store = new File(dir.getRoot(), cn + ".p12");
		File pem = new File(dir.getRoot(), cn + ".pem");
		run(keytool, "-genkeypair", "-alias", cn, "-dname", "CN=" + cn + ", O=Perf", "-keyalg", "RSA", "-keysize", "2048",
				"-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "changeit");
		run(keytool, "-exportcert", "-rfc", "-alias", cn, "-keystore", store.getPath(), "-storepass", "changeit", "-file", pem.getPath());
		return new String(Files.readAllBytes(pem.toPath()), StandardCharsets.US_ASCII);
	}

	private static void run(String... cmd) throws Exception {
		// inheritIO sends keytool's output to the test console; any non-zero exit code fails the
		// test.
		assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
	}

	private static SampleResult sample(String certificateData) {
		X509CertifcateDecoderValidator sampler = new X509CertifcateDecoderValidator();
		Arguments args = sampler.getDefaultParameters();
		args.removeAllArguments();
		args.addArgument("Certificate Data", certificateData);
		JavaSamplerContext context = new JavaSamplerContext(args);
		sampler.setupTest(context);
		// setupTest runs before runTest, the order in which JMeter calls them.
		return sampler.runTest(context);
	}

	@Test
	public void oneLinePemGivesTheSubject() throws Exception {
		SampleResult result = sample(oneLinePem("client1"));
		assertTrue(result.getResponseMessage(), result.isSuccessful());
		assertEquals("Certificate Identity: CN=client1, O=Perf", result.getResponseMessage());
	}

	@Test
	public void multiLinePemGivesTheSubject() throws Exception {
		SampleResult result = sample(pem("client2"));
		assertTrue(result.getResponseMessage(), result.isSuccessful());
		assertEquals("Certificate Identity: CN=client2, O=Perf", result.getResponseMessage());
	}

	@Test
	public void textWithoutCertificateFailsWith500() {
		SampleResult result = sample("no certificate in this header");
		assertFalse(result.isSuccessful());
		assertEquals("500", result.getResponseCode());
	}

	@Test
	public void lastHeaderFooterPairWins() throws Exception {
		String first = oneLinePem("first");
		String second = oneLinePem("second");
		// Two one-line certificates separated by a space: only the second is kept, with a line
		// break added after its BEGIN marker and before its END marker.
		String formatted = new String(X509CertificateDecoder.formatCertString(first + " " + second), StandardCharsets.US_ASCII);
		assertEquals(second.replace("-----BEGIN CERTIFICATE-----", "-----BEGIN CERTIFICATE-----\n")
				.replace("-----END CERTIFICATE-----", "\n-----END CERTIFICATE-----"), formatted);
		// The formatted bytes parse as a certificate whose subject carries the second CN.
		assertEquals("CN=second, O=Perf",
				X509CertificateDecoder.getSubjectDN(X509CertificateDecoder.generateX509Certificate(formatted.getBytes())));
	}
}
