/*
 * Builds URL query strings from key/value pairs, joined with '&' after a leading '?'.
 */
package com.sollerel.ucs.rest.common;

public class RequestQueryString {

	private String m_Key;
	private String m_Value;
	
	public RequestQueryString(String inKey, String inValue) {
		m_Key = inKey;
		m_Value = inValue;
	}
	
	@Override
	public String toString() {
		// A null value is appended as the text "null".
		StringBuffer tmpResult = new StringBuffer(m_Key);
		tmpResult.append("=");
		tmpResult.append(m_Value);
		
		return tmpResult.toString();
	}
	

	/**
	 * For example, the pairs (a,1) and (b,2) give "?a=1&b=2". Keys and values are appended as
	 * given, without URL encoding.
	 */
	public static String concat(RequestQueryString... inQueryStrings) {
		
		StringBuffer tmpResult = new StringBuffer("?");
		
		for (RequestQueryString tmpQueryString : inQueryStrings) {
			tmpResult.append(tmpQueryString.toString());
			tmpResult.append("&");
		}
		
		// drops the trailing '&' (or the '?' when there are no parameters)
		tmpResult.setLength(tmpResult.length() - 1);
		
		return tmpResult.toString();
	}
}
