// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

public class ConvertMethod {

	/** Header of the Base64Extension form: "BX:" followed by standard padded Base64 of the UTF-8 bytes. */
	private static final String BASE64EXTENSION_HEADER = "BX:";

	/** Fields marked @Expose(serialize=false) or (deserialize=false) are skipped; others are kept. */
	private static final Gson GSON = new GsonBuilder()
			.addSerializationExclusionStrategy(new ExposeExclusion(true))
			.addDeserializationExclusionStrategy(new ExposeExclusion(false))
			.disableHtmlEscaping()
			.create();

	private static class ExposeExclusion implements ExclusionStrategy {
		private final boolean m_Serialize;

		ExposeExclusion(boolean inSerialize) {
			m_Serialize = inSerialize;
		}

		@Override
		public boolean shouldSkipField(FieldAttributes inField) {
			Expose tmpExpose = inField.getAnnotation(Expose.class);
			return tmpExpose != null && !(m_Serialize ? tmpExpose.serialize() : tmpExpose.deserialize());
		}

		@Override
		public boolean shouldSkipClass(Class<?> inClass) {
			return false;
		}
	}

	public static byte[] convertString2UTF8Byte(String inString) {
		return inString.getBytes(StandardCharsets.UTF_8);
	}

	public static String convertUTF8Byte2String(byte[] inBytes) {
		return new String(inBytes, StandardCharsets.UTF_8);
	}

	public static String convertByte2Base64(byte[] inBytes) {
		return Base64.getEncoder().encodeToString(inBytes);
	}

	public static String convertByte2HexString(byte[] inBytes) {
		StringBuilder tmpResult = new StringBuilder();
		for (byte b : inBytes) {
			tmpResult.append(String.format("%02x", b & 0xff));
		}
		return tmpResult.toString();
	}

	public static byte[] getMD5_UTF8(String inString) {
		return digest("MD5", convertString2UTF8Byte(inString));
	}

	public static byte[] getSHA256_UTF8(String inString) {
		return digest("SHA-256", convertString2UTF8Byte(inString));
	}

	public static byte[] getSHA512(byte[] inBytes) {
		return digest("SHA-512", inBytes);
	}

	private static byte[] digest(String inAlgorithm, byte[] inBytes) {
		try {
			return MessageDigest.getInstance(inAlgorithm).digest(inBytes);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public static String convertString2Base64Extension(String inString) {
		return BASE64EXTENSION_HEADER + convertByte2Base64(convertString2UTF8Byte(inString));
	}

	/**
	 * Accepts the form with or without the header. Throws IllegalArgumentException when the text
	 * is not Base64 of valid UTF-8.
	 */
	public static String convertBase64Extension2String(String inString) {
		String tmpBody = inString.startsWith(BASE64EXTENSION_HEADER) ? inString.substring(BASE64EXTENSION_HEADER.length()) : inString;
		try {
			return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(Base64.getDecoder().decode(tmpBody))).toString();
		} catch (CharacterCodingException e) {
			throw new IllegalArgumentException("Not UTF-8 text: " + inString, e);
		}
	}

	public static String convertToJson(Object inObject) {
		return GSON.toJson(inObject);
	}

	public static <T> T convertFromJson(String inJson, Class<T> inClass) {
		return GSON.fromJson(inJson, inClass);
	}

	/** Literal replace of every occurrence; no regular expression on either side. */
	public static String replaceAll(String inSource, String inTarget, String inReplacement) {
		if (inSource == null) {
			return null;
		}
		return inSource.replace(inTarget, inReplacement == null ? "" : inReplacement);
	}
}
