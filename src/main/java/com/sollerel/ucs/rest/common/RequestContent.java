/*
 * Pairs a request body's bytes with its content type, for the client to write out with matching
 * headers.
 */
package com.sollerel.ucs.rest.common;

import com.sollerel.bridge.common.ConvertMethod;

public class RequestContent {
	
	private static final String s_ContentType_Json = "application/json";
	
	private String m_ContentType = null;
	private byte[] m_Content = null;
	
	/**
	 * The array reference is stored without copying, and getContent returns that same array, so
	 * later changes to it alter the body that is sent.
	 */
	public RequestContent(String inContentType, byte[] inContent) {
		m_ContentType = inContentType;
		m_Content = inContent;
	}
	
	public static RequestContent getJsonRequestContent(String inJsonString){
		return new RequestContent(s_ContentType_Json, ConvertMethod.convertString2UTF8Byte(inJsonString));
	}
	
	public String getContentType() {
		return m_ContentType;
	}
	
	public byte[] getContent() {
		return m_Content;
	}
}
