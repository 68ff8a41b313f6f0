// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * An ordered list of strings with two text forms.
 * Plain: each item escaped ("\\" for \, "\;" for ;, "\r" and "\n" for CR and LF) and ended by ";",
 * so "" is no item and ";" is one empty item.
 * Base64Extension: ConvertMethod.convertString2Base64Extension of the Plain form (one ASCII line).
 */
public class BSTRX {

	public static enum StringStyle {
		Plain,
		Base64Extension
	}

	private static final char TERMINATOR = ';';
	private static final char ESCAPE = '\\';

	private List<String> m_Items = new ArrayList<String>();

	public BSTRX() {
	}

	/** n empty items, to be filled with getItemList().set(). */
	public BSTRX(int inCount) {
		for (int i = 0; i < inCount; i++) {
			m_Items.add("");
		}
	}

	public BSTRX(String inString, StringStyle inStyle) {
		if (inStyle == StringStyle.Base64Extension) {
			setPlain(ConvertMethod.convertBase64Extension2String(inString));
		} else {
			setPlain(inString);
		}
	}

	public String[] getItems() {
		return m_Items.toArray(new String[m_Items.size()]);
	}

	/** The live list behind this BSTRX. */
	public List<String> getItemList() {
		return m_Items;
	}

	public void setItems(String[] inItems) {
		m_Items.clear();
		if (inItems != null) {
			m_Items.addAll(Arrays.asList(inItems));
		}
	}

	public String getPlain() {
		StringBuilder tmpResult = new StringBuilder();
		for (String tmpItem : m_Items) {
			if (tmpItem != null) {
				for (int i = 0; i < tmpItem.length(); i++) {
					char c = tmpItem.charAt(i);
					if (c == ESCAPE || c == TERMINATOR) {
						tmpResult.append(ESCAPE).append(c);
					} else if (c == '\r') {
						tmpResult.append(ESCAPE).append('r');
					} else if (c == '\n') {
						tmpResult.append(ESCAPE).append('n');
					} else {
						tmpResult.append(c);
					}
				}
			}
			tmpResult.append(TERMINATOR);
		}
		return tmpResult.toString();
	}

	/** Text after the last terminator is taken as a last item. */
	public void setPlain(String inPlain) {
		m_Items.clear();
		if (inPlain == null) {
			return;
		}
		StringBuilder tmpItem = new StringBuilder();
		for (int i = 0; i < inPlain.length(); i++) {
			char c = inPlain.charAt(i);
			if (c == ESCAPE && i + 1 < inPlain.length()) {
				char n = inPlain.charAt(++i);
				tmpItem.append(n == 'r' ? '\r' : n == 'n' ? '\n' : n);
			} else if (c == TERMINATOR) {
				m_Items.add(tmpItem.toString());
				tmpItem.setLength(0);
			} else {
				tmpItem.append(c);
			}
		}
		if (tmpItem.length() > 0) {
			m_Items.add(tmpItem.toString());
		}
	}

	public String getBase64Extension() {
		return ConvertMethod.convertString2Base64Extension(getPlain());
	}
}
