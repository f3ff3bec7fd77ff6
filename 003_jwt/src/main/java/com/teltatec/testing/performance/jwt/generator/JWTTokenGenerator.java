package com.teltatec.testing.performance.jwt.generator;

import java.security.PrivateKey;
import java.util.List;
import java.util.Map;

import org.jose4j.jws.JsonWebSignature;
import org.jose4j.jwt.JwtClaims;
import org.jose4j.lang.JoseException;

public class JWTTokenGenerator {
	private static final String RSA = "RSA";
	private String issuer = ""; /* "iss" */
	private String audience = ""; /* "aud" */
	private int validFor = -1; /* "exp" In minutes */
	private String subject = ""; /* "sub" */
	private String email = "";  /* - Added to inbound claims */
	PrivateKey privateKey = null;
	private String algorithmID = "";
	private List<String> groups = null;
	private Map<String, String>  additionalClaims = null; 
	
	
	public JWTTokenGenerator(String mIssuer, String mAudience, String mValidFor, String mSubject, String mEmail, List<String> mGroups, Map<String, String>  mAdditionalClaims, PrivateKey mPrivateKey, String mAlgorithmID)
	{
		this.issuer = mIssuer;
		this.audience = mAudience;
		// parseInt throws NumberFormatException for an empty or non-numeric value, and the "Valid
		// For (minutes)" parameter defaults to "", so it must hold a whole number of minutes.
		this.validFor = Integer.parseInt(mValidFor);
		this.subject = mSubject;
		this.email = mEmail;
		this.groups = mGroups;
		this.additionalClaims = mAdditionalClaims;
		this.privateKey = mPrivateKey;
		this.algorithmID = mAlgorithmID;
	}
	
	/**
	 * Get a JWT with the given claims and header param 'keyid'
	 * 
	 * @return the signed JWT in compact serialization
	 * @throws JoseException if signing fails
	 */
	public String getSerializedJWTToken() throws JoseException {

		// create claims
		JwtClaims claims = new JwtClaims();
		claims.setIssuer(issuer); // who creates the token and signs it
		claims.setAudience(audience); // to whom the token is intended to be sent
		claims.setExpirationTimeMinutesInTheFuture(validFor);
		claims.setGeneratedJwtId(); // a unique identifier for the token
		claims.setIssuedAtToNow(); // when the token was issued/created (now)
		// Backdating "nbf" by two minutes lets a verifier whose clock runs up to two minutes
		// behind still accept a freshly issued token.
		claims.setNotBeforeMinutesInThePast(2); // time before which the token is not yet valid
													
		claims.setSubject(subject); // the subject of the token
		claims.setClaim("email", email); // additional claims/attributes about the subject can be added
		claims.setStringListClaim("groups", groups); // multi-valued claims work too and will end up as a JSON array
		
		// These are applied after the standard claims, so a key such as "sub" or "email" replaces
		// the value set above.
		if (additionalClaims != null)
			addAdditonalClaims(claims);
		
		// sign the token
		JsonWebSignature jws = new JsonWebSignature();
		jws.setPayload(claims.toJson());
		jws.setKey(privateKey);
		// The "kid" header is always the literal "keyID" and does not depend on the signing key.
		jws.setKeyIdHeaderValue("keyID");
		// The algorithm must match the key type; GenerateJWT derives it from the key with
		// AlgorithmUtil.
		jws.setAlgorithmHeaderValue(algorithmID);

		// get the compact representation
		String jwt = jws.getCompactSerialization();
		return jwt;
	}

	private void addAdditonalClaims(JwtClaims claims) {
		for (String key : additionalClaims.keySet())
		{
			claims.setClaim(key, additionalClaims.get(key));
		}
	}

}
