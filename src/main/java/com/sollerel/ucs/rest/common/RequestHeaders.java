/*
 * Collects request header name/value pairs in a HashMap, which the client copies onto each
 * connection.
 */
package com.sollerel.ucs.rest.common;

import java.util.HashMap;

public class RequestHeaders {
	
	HashMap<String, String> m_RequestHeaderMap = null;
	
	public RequestHeaders() {
		m_RequestHeaderMap = new HashMap<String, String>();
	}
	
	/**
	 * Returns a fresh array of the keys in HashMap iteration order, which is unspecified; an empty
	 * map gives a zero-length array.
	 */
	public String[] getKeys() {
		String[] tmpResult = new String[m_RequestHeaderMap.size()];
		
		int tmpIndex = 0;
		for (String tmpKey : m_RequestHeaderMap.keySet()) {
			tmpResult[tmpIndex] = tmpKey;
			tmpIndex++;
		}
		
		return tmpResult;
	}
	
	public String getValue(String inKey) {
		
		if (!m_RequestHeaderMap.containsKey(inKey)) return null;
		
		return m_RequestHeaderMap.get(inKey);
	}
	
	/**
	 * A second add with the same key replaces the earlier value.
	 */
	public void add(String inKey, String inValue) {
		m_RequestHeaderMap.put(inKey, inValue);
	}
	
	public void remove(String inKey) {
		m_RequestHeaderMap.remove(inKey);
	}
	
	public void clear() {
		m_RequestHeaderMap.clear();
	}
}
