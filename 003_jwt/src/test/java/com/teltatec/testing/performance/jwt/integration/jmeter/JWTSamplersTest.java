/*
 * Exercises the JWT JMeter samplers with keys made by the JDK keytool. GenerateJWT signs a token
 * built from the claims in its arguments, and ValidateJWS answers with a token's payload. keyFile
 * writes each named key once into a folder shared by the whole class, and context fills
 * GenerateJWT's arguments. verifiedPayload checks a token's algorithm and signature against the
 * key's certificate with jose4j before the claims are read. Failures are checked by response code
 * 500 and by the exception name in the message.
 */
package com.teltatec.testing.performance.jwt.integration.jmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.teltatec.testing.performance.jwt.parser.JWSTokenParser;
import com.teltatec.testing.performance.jwt.util.AlgorithmUtil;

import java.io.File;
import java.io.FileInputStream;
import java.security.KeyStore;
import java.util.Arrays;

import org.apache.jmeter.config.Arguments;
import org.apache.jmeter.protocol.java.sampler.JavaSamplerContext;
import org.apache.jmeter.samplers.SampleResult;
import org.jose4j.jws.JsonWebSignature;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JWTSamplersTest {
	/**
	 * Serves as both store and key password for every key file, and loads the store in
	 * verifiedPayload.
	 */
	private static final String PASSWORD = "changeit";

	/**
	 * A class rule, so the folder and the keys in it outlive each single test.
	 */
	@ClassRule
	public static TemporaryFolder dir = new TemporaryFolder();

	/** Makes a PKCS12 key file with the JDK's keytool, as a user would. */
	private static File keyFile(String name, String... keyAlg) throws Exception {
		File file = new File(dir.getRoot(), name + ".p12");
		// A key file is generated once per name and reused afterwards, so the rsa key is shared by
		// three tests and the keyAlg options of later calls are ignored.
		if (!file.exists()) {
			String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
			String[] cmd = { keytool, "-genkeypair", "-alias", name, "-dname", "CN=" + name, "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD, "-validity", "2" };
			// The keyAlg options are appended after the fixed keytool options.
			String[] all = Arrays.copyOf(cmd, cmd.length + keyAlg.length);
			System.arraycopy(keyAlg, 0, all, cmd.length, keyAlg.length);
			assertEquals(0, new ProcessBuilder(all).inheritIO().start().waitFor());
		}
		return file;
	}

	private static JavaSamplerContext context(File key, String password, String validFor, String claims) {
		Arguments args = new GenerateJWT().getDefaultParameters();
		args.removeAllArguments();
		args.addArgument("Issuer", "perf-issuer");
		args.addArgument("Audience", "perf-audience");
		// The validity is passed as text; an empty string makes the sampler fail with a
		// NumberFormatException message.
		args.addArgument("Valid For (minutes)", validFor);
		args.addArgument("Subject", "Thread-1");
		args.addArgument("Email", "Thread-1@perftest.com");
		// Claims are name.value pairs separated by commas, such as role.tester, tenant.acme.
		args.addArgument("Additional claims (in the form: claim0.value, claim1.value, etc...)", claims);
		args.addArgument("Groups (in the form: group, group1, etc...)", "admins, users");
		args.addArgument("Signing Certificate File", key.getPath());
		args.addArgument("Signing Certificate Password", password);
		return new JavaSamplerContext(args);
	}

	/** The first sample of a sampler, as JMeter runs it: setupTest, then runTest. */
	private static SampleResult firstSample(GenerateJWT sampler, JavaSamplerContext context) {
		sampler.setupTest(context);
		return sampler.runTest(context);
	}

	private static String verifiedPayload(String token, File key, String algorithm) throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (FileInputStream in = new FileInputStream(key)) {
			store.load(in, PASSWORD.toCharArray());
		}
		JsonWebSignature jws = new JsonWebSignature();
		jws.setCompactSerialization(token);
		// Each key file holds one alias, so the first alias's certificate supplies the public key.
		jws.setKey(store.getCertificate(store.aliases().nextElement()).getPublicKey());
		assertEquals(algorithm, jws.getAlgorithmHeaderValue());
		assertTrue(jws.verifySignature());
		return jws.getPayload();
	}

	@Test
	public void rsaKeySignsRS512TokenWithTheGivenClaims() throws Exception {
		File key = keyFile("rsa", "-keyalg", "RSA", "-keysize", "2048");
		GenerateJWT sampler = new GenerateJWT();
		SampleResult result = firstSample(sampler, context(key, PASSWORD, "5", "role.tester, tenant.acme"));

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		// An RSA key signs with RS512.
		String payload = verifiedPayload(result.getResponseDataAsString(), key, "RS512");
		JSONObject claims = (JSONObject) new JSONParser().parse(payload);
		assertEquals("perf-issuer", claims.get("iss"));
		assertEquals("perf-audience", claims.get("aud"));
		assertEquals("Thread-1", claims.get("sub"));
		assertEquals("Thread-1@perftest.com", claims.get("email"));
		// The groups argument admins, users becomes a JSON array of two trimmed strings.
		assertEquals(Arrays.asList("admins", "users"), claims.get("groups"));
		assertEquals("tester", claims.get("role"));
		assertEquals("acme", claims.get("tenant"));

		// the next sample with other claims carries none of the earlier ones
		SampleResult next = sampler.runTest(context(key, PASSWORD, "5", "region.eu"));
		JSONObject nextClaims = (JSONObject) new JSONParser().parse(JWSTokenParser.getPayload(next.getResponseDataAsString()));
		assertEquals("eu", nextClaims.get("region"));
		assertFalse(nextClaims.containsKey("role"));
		assertFalse(nextClaims.containsKey("tenant"));
	}

	@Test
	public void ecKeySignsES256Token() throws Exception {
		// An EC key on curve secp256r1 signs with ES256.
		File key = keyFile("ec", "-keyalg", "EC", "-groupname", "secp256r1");
		SampleResult result = firstSample(new GenerateJWT(), context(key, PASSWORD, "5", ""));

		assertTrue(result.getResponseMessage(), result.isSuccessful());
		String payload = verifiedPayload(result.getResponseDataAsString(), key, "ES256");
		assertEquals("Thread-1", JWSTokenParser.getPayloadValueByKey(payload, "sub"));
	}

	@Test
	public void emptyValidForAndWrongPasswordFailWith500() throws Exception {
		File key = keyFile("rsa", "-keyalg", "RSA", "-keysize", "2048");
		SampleResult noValidity = firstSample(new GenerateJWT(), context(key, PASSWORD, "", ""));
		assertFalse(noValidity.isSuccessful());
		assertEquals("500", noValidity.getResponseCode());
		assertTrue(noValidity.getResponseMessage(), noValidity.getResponseMessage().contains("NumberFormatException"));

		// Loading the PKCS12 file with the wrong password fails with an IOException, which the
		// sampler reports as 500.
		SampleResult badPassword = firstSample(new GenerateJWT(), context(key, "wrong", "5", ""));
		assertFalse(badPassword.isSuccessful());
		assertEquals("500", badPassword.getResponseCode());
		assertTrue(badPassword.getResponseMessage(), badPassword.getResponseMessage().contains("IOException"));
	}

	@Test
	public void validateJWSAnswersThePayloadOr500() throws Exception {
		File key = keyFile("rsa", "-keyalg", "RSA", "-keysize", "2048");
		String token = firstSample(new GenerateJWT(), context(key, PASSWORD, "5", "")).getResponseDataAsString();

		ValidateJWS validator = new ValidateJWS();
		Arguments args = validator.getDefaultParameters();
		args.removeAllArguments();
		args.addArgument("JWT Token", token);
		// ValidateJWS runs without setupTest; its response data is the token's payload.
		SampleResult result = validator.runTest(new JavaSamplerContext(args));
		assertTrue(result.isSuccessful());
		assertEquals("perf-issuer", JWSTokenParser.getPayloadValueByKey(result.getResponseDataAsString(), "iss"));

		args.removeAllArguments();
		// A token without a dot has no payload to read, so the sample fails with 500.
		args.addArgument("JWT Token", "no-dot-here");
		SampleResult bad = validator.runTest(new JavaSamplerContext(args));
		assertFalse(bad.isSuccessful());
		assertEquals("500", bad.getResponseCode());
	}

	@Test
	public void algorithmAndPayloadRules() throws Exception {
		assertEquals("RS512", AlgorithmUtil.getAlgorithmID("RSA"));
		assertEquals("ES256", AlgorithmUtil.getAlgorithmID("EC"));
		assertEquals("HS512", AlgorithmUtil.getAlgorithmID("HMAC"));
		// Any other key algorithm maps to none.
		assertEquals("none", AlgorithmUtil.getAlgorithmID("DSA"));

		String payload = "{\"company\":\"Example Corp\",\"department\":\"SE\"}";
		assertEquals("SE", JWSTokenParser.getPayloadValueByKey(payload, "department"));
		// A key that is absent from the payload gives null.
		assertNull(JWSTokenParser.getPayloadValueByKey(payload, "team"));
	}
}
