package com.teltatec.testing.performance.jwt.util;

import org.jose4j.jws.AlgorithmIdentifiers;

public class AlgorithmUtil {
	private static final String RSA = "RSA";
	private static final String EC = "EC";
	private static final String HMAC = "HMAC";
	
	/**
	 * Takes an algorithm family as a string argument (e.g. RSA, EC, HMAC) and 
	 * returns a JWT compatible signing algorithm identifier (e.g. RS512, ES256, HS512)
	 * 
	 * @param algorithmFamily the key algorithm name
	 * @return the JWS algorithm identifier, or "none" if the family is not recognized
	 */
	public static String getAlgorithmID(String algorithmFamily)
	{
		// These are case-sensitive substring checks in order, so any name containing "RSA" maps to
		// RS512 before EC or HMAC are tried.
		if (algorithmFamily.contains(RSA))
			return AlgorithmIdentifiers.RSA_USING_SHA512;
		else if (algorithmFamily.contains(EC))
			return AlgorithmIdentifiers.ECDSA_USING_P256_CURVE_AND_SHA256;
		else if (algorithmFamily.contains(HMAC))
			return AlgorithmIdentifiers.HMAC_SHA512;
		
		// An unmatched family, such as "DSA", yields "none".
		return "none";
	}
	
	
	

}
