package com.teltatec.testing.performance.jwt.parser;

import org.jose4j.base64url.Base64Url;
import org.jose4j.jwx.CompactSerializer;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * JWSTokenParser - Parse JWS tokens 
 * 
 */
public class JWSTokenParser {
	
	/**
	 * Extract the payload from a JWS token and return a base64url decoded payload.
	 * 
	 * @param jwsToken -- A signed JWS token
	 * @return      -- base64url decoded payload from a signed JWS token
	 */
	public static String getPayload(String jwsToken) {
		Base64Url base64url = new Base64Url();

		// The compact form is split at its dots, and index 1 is the payload: "h.p.s" yields "p". A
		// string with no dot has no index 1 and throws.
		String[] jwsParts = CompactSerializer.deserialize(jwsToken);
		
		String decodedPayload = base64url.base64UrlDecodeToString(jwsParts[1], "UTF-8");

		return decodedPayload;
	}
	
	/**
	 * Convert the payload of a (signed JWT) JWS token to a JSON object and find the value of a given key in the payload  
	 * For instance given the following payload:
	 * 			"{ "company": "Example Corp", "department": "SE" }"
	 * 		Calling getPayloadValueByKey(payload, "department") will return "SE"
	 * 
	 * @param payload -- Payload from a JWT JWS
	 * @param key     -- Key for a given value
	 * @return        -- Returns the String value of the key if it exists, null if it does not exist
	 * @throws ParseException if the payload is not valid JSON
	 */
	public static String getPayloadValueByKey(String payload, String key) throws ParseException
	{
		JSONParser jsonParser = new JSONParser();
		// A payload that is valid JSON but not an object throws ClassCastException here.
		JSONObject jsonObject = (JSONObject) jsonParser.parse(payload);
		
		// A present value that is not a JSON string, such as a number, throws ClassCastException.
		return (String) jsonObject.get(key);
		
	}

    
 
}
