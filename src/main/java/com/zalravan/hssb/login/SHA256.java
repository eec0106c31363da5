/*
 * One static hashing helper built on the JDK's MessageDigest. Every Java platform must provide
 * SHA-256, so the checked exception is rethrown unchecked.
 */
package com.zalravan.hssb.login;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256 {
	/**
	 * @return the lowercase hex SHA-256 of the text's UTF-8 bytes (64 characters)
	 */
	public static String encryptBySHA256(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns negative bytes into 0 to 255, and %02x pads them, so
				// each of the 32 bytes gives exactly two characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
