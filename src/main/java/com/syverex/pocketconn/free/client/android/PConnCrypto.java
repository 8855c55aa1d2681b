/*
 * Builds and reads the encrypted message envelope. It is a JSON header (PConnMsgID, PConnSize,
 * PConnKeyID), then an RSA-encrypted random session key in Base64, then the AES/CBC-encrypted JSON
 * payload in Base64. encryptMessage stores the session key in AppSettings.sessionKey, and
 * decryption reads it from there, so a reply can only be read after its request was encrypted.
 * Every method catches its own exceptions and returns an empty string or null instead of throwing.
 */
package com.syverex.pocketconn.free.client.android;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.json.JSONObject;

public final class PConnCrypto {
    public PConnCrypto() {   
    }
    
    /**
     * Draws each character from the 36-character lowercase alphanumeric alphabet. Every character
     * is one byte, so length 16 gives a 16-byte, AES-128 key.
     */
    private static String randomString(int length) {
    	String result = "";
    	try {
        	SecureRandom rnd = new SecureRandom();
        	String ALPHABET = "0123456789abcdefghijklmnopqrstuvwxyz";
			StringBuilder sb = new StringBuilder( length );
			for( int i = 0; i < length; i++ ) 
			   sb.append( ALPHABET.charAt( rnd.nextInt(ALPHABET.length()) ) );
			result = sb.toString();
    	}
    	catch (Exception e) {
    	}	
		return result;
	}

	public static String decryptMessage(String inputValue) {
		String result = "";
    	try {
        	// A leading "0" marks plain text, which is returned without its first character. An
        	// empty input throws here, and an empty string is returned.
        	if (inputValue.substring(0, 1).equals("0")) {
        		result = inputValue.substring(1); 
        	}
        	else {
	    		// The header runs from after the one-character prefix up to the first closing
	    		// brace, so header values must not contain braces.
	    		int headerEnd = inputValue.indexOf("}") + 1;
	    		JSONObject header = new JSONObject(inputValue.substring(1,headerEnd));
	    		if (header.has("PConnSize")) {
	    		    result = decryptPrefixed(inputValue);
	    		}
	    		else if (header.has("PConnMsgID")) {
	    		    // A reply for another message id yields an empty string, which the caller's
	    		    // JSON parsing then rejects.
	    		    if (!AppSettings.messageId.equals(header.getString("PConnMsgID"))) {
	    		    	result = "";
					}
					else {
			    		// Key details sent in the header are stored before decryption, for use by
			    		// the next encryptMessage call.
			    		if (header.has("PConnKeyID")) {
			    			AppSettings.publicKeyId = header.getString("PConnKeyID");
			    		}
			    		if (header.has("PConnKeySize")) {
			    			AppSettings.keySize = header.getInt("PConnKeySize");
			    		}
			    		if (header.has("PConnPublic")) {
			    			AppSettings.publicKey = parsePublicKey(header.getString("PConnPublic"));
			    		}
	
					    // Decrypts with the session key stored by the last encryptMessage call,
					    // not with any key carried in the message.
					    SecretKeySpec skeySpec = new SecretKeySpec(AppSettings.sessionKey.getBytes(), "AES");
			            IvParameterSpec iv = new IvParameterSpec("1234567891123456".getBytes());
			            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
			            byte[] decrypted = cipher.doFinal(Base64.decode(inputValue.substring(headerEnd), Base64.DEFAULT));
			    		result = new String(decrypted, "UTF-8");
					}
	    		}
	    		else {
	    		    result = "";
	    		}
        	}
    	}
    	catch (Exception e) {
    	}
		return result;
	}

	public static String encryptMessage(JSONObject inputValue) {
    	// AES only accepts 16-, 24- or 32-byte keys, so keySize must be one of these; otherwise
    	// encryptPayload fails and returns an empty payload.
    	String sessionKey = randomString(AppSettings.keySize);
    	String encryptedKey = encryptRsa(sessionKey);
    	// Must be stored before encryptPayload runs, because encryptPayload reads the key from
    	// AppSettings.sessionKey.
    	AppSettings.sessionKey = sessionKey;
    	JSONObject header = new JSONObject();
    	String result = "";
    	try {
		    header.put("PConnMsgID", AppSettings.messageId);
		    // PConnSize is the length of the Base64 key text, line breaks included, so the reader
		    // can skip the key and find the payload. If encryptRsa failed, it is 0.
		    header.put("PConnSize", encryptedKey.length());
		    header.put("PConnKeyID", AppSettings.publicKeyId);
		    result = (new StringBuilder()).append(header.toString()).append(encryptedKey).append(encryptPayload(inputValue)).toString();
    	}
    	catch (Exception e) {
    	}
    	return result;
    } 

	public static String decryptPrefixed(String inputValue) {
		String result = "";
    	try {
    		int headerEnd = inputValue.indexOf("}") + 1;
    		JSONObject header = new JSONObject(inputValue.substring(1,headerEnd));
    		// The payload starts right after the encrypted key. For example, a header ending at 60
    		// with PConnSize 344 puts the payload at index 404.
    		int payloadStart = headerEnd + header.getInt("PConnSize");
		    SecretKeySpec skeySpec = new SecretKeySpec(AppSettings.sessionKey.getBytes(), "AES");
            // Uses the same IV as encryptPayload, so the decryption matches what was encrypted.
            IvParameterSpec iv = new IvParameterSpec("1234567891123456".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, iv);
            byte[] decrypted = cipher.doFinal(Base64.decode(inputValue.substring(payloadStart), Base64.DEFAULT));
    		result = new String(decrypted, "UTF-8");
    	}
    	catch (Exception e) {
    	}	
		return result;
	}

    private static String encryptPayload(JSONObject inputValue) {
        String result = "";
        try {
            SecretKeySpec skeySpec = new SecretKeySpec(AppSettings.sessionKey.getBytes(), "AES");
            IvParameterSpec iv = new IvParameterSpec("1234567891123456".getBytes());
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, iv);
            byte[] encrypted = cipher.doFinal(inputValue.toString().getBytes("UTF-8"));
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
    }

	/**
	 * Expects Base64 of an X.509 SubjectPublicKeyInfo RSA key and uses the "BC" provider; any
	 * failure returns null.
	 */
	public static PublicKey parsePublicKey(String publicKey) {
		PublicKey key = null;
    	try {
		    byte[] data = Base64.decode(publicKey, Base64.DEFAULT);
		    X509EncodedKeySpec spec = new X509EncodedKeySpec(data);
		    KeyFactory fact = KeyFactory.getInstance("RSA", "BC");
		    key = fact.generatePublic(spec);
    	}
    	catch (Exception e) {
    	}
		return key;
	}

	private static String encryptRsa(String inputValue) {
		String result = "";
        try {
        	Cipher cipher = Cipher.getInstance("RSA", "BC");
        	// When no public key has been set, init throws and the result is an empty string.
        	cipher.init(Cipher.ENCRYPT_MODE, AppSettings.publicKey);
            byte[] encrypted = cipher.doFinal(inputValue.getBytes("UTF-8"));
            result = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
        }
        return result;
	}
}
