// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Password-keyed encryption of text. The encoded form is "P1:" and the Base64 of
 * salt(16) + iv(12) + AES-256-GCM ciphertext of the UTF-8 text, the key taken from the password
 * with PBKDF2WithHmacSHA256 (10000 rounds, the salt).
 */
public class CryptoP1 {

	private static final String HEADER = "P1:";
	private static final int SALT_BYTES = 16;
	private static final int IV_BYTES = 12;
	private static final int TAG_BITS = 128;
	private static final int ITERATIONS = 10000;
	private static final SecureRandom RANDOM = new SecureRandom();

	private final char[] m_Password;

	public CryptoP1(String inPassword) {
		m_Password = (inPassword == null ? "" : inPassword).toCharArray();
	}

	public String encode(String inPlain) {
		try {
			byte[] tmpSalt = new byte[SALT_BYTES];
			byte[] tmpIV = new byte[IV_BYTES];
			RANDOM.nextBytes(tmpSalt);
			RANDOM.nextBytes(tmpIV);
			byte[] tmpCipherText = getCipher(Cipher.ENCRYPT_MODE, tmpSalt, tmpIV).doFinal(ConvertMethod.convertString2UTF8Byte(inPlain));
			ByteBuffer tmpBuffer = ByteBuffer.allocate(SALT_BYTES + IV_BYTES + tmpCipherText.length);
			tmpBuffer.put(tmpSalt).put(tmpIV).put(tmpCipherText);
			return HEADER + Base64.getEncoder().encodeToString(tmpBuffer.array());
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	public String decode(String inEncoded) throws DecodeException {
		try {
			if (inEncoded == null || !inEncoded.startsWith(HEADER)) {
				throw new IllegalArgumentException("no " + HEADER + " header");
			}
			byte[] tmpAll = Base64.getDecoder().decode(inEncoded.substring(HEADER.length()));
			if (tmpAll.length < SALT_BYTES + IV_BYTES + TAG_BITS / 8) {
				throw new IllegalArgumentException("too short");
			}
			byte[] tmpSalt = Arrays.copyOfRange(tmpAll, 0, SALT_BYTES);
			byte[] tmpIV = Arrays.copyOfRange(tmpAll, SALT_BYTES, SALT_BYTES + IV_BYTES);
			byte[] tmpPlain = getCipher(Cipher.DECRYPT_MODE, tmpSalt, tmpIV).doFinal(tmpAll, SALT_BYTES + IV_BYTES, tmpAll.length - SALT_BYTES - IV_BYTES);
			return ConvertMethod.convertUTF8Byte2String(tmpPlain);
		} catch (GeneralSecurityException | IllegalArgumentException e) {
			throw new DecodeException("CryptoP1 string cannot be decoded: " + e.getMessage(), e);
		}
	}

	private Cipher getCipher(int inMode, byte[] inSalt, byte[] inIV) throws GeneralSecurityException {
		byte[] tmpKey = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
				.generateSecret(new PBEKeySpec(m_Password, inSalt, ITERATIONS, 256)).getEncoded();
		Cipher tmpCipher = Cipher.getInstance("AES/GCM/NoPadding");
		tmpCipher.init(inMode, new SecretKeySpec(tmpKey, "AES"), new GCMParameterSpec(TAG_BITS, inIV));
		return tmpCipher;
	}
}
