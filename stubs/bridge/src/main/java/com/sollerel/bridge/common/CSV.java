// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * One comma-separated row. An item holding a comma, a quote, CR or LF is quoted, with quotes
 * doubled. A blank row has no items; a row of one blank item is written quoted to stay distinct.
 */
public class CSV {

	private List<String> m_Items = new ArrayList<String>();

	public CSV() {
	}

	public CSV(int inCount) {
		for (int i = 0; i < inCount; i++) {
			m_Items.add("");
		}
	}

	public CSV(String[] inItems) {
		setItems(inItems);
	}

	public String[] getItems() {
		return m_Items.toArray(new String[m_Items.size()]);
	}

	/** The live list behind this row. */
	public List<String> getItemList() {
		return m_Items;
	}

	public void setItems(String[] inItems) {
		m_Items.clear();
		if (inItems != null) {
			m_Items.addAll(Arrays.asList(inItems));
		}
	}

	public String getCSVString() {
		StringBuilder tmpResult = new StringBuilder();
		for (int i = 0; i < m_Items.size(); i++) {
			String tmpItem = m_Items.get(i) == null ? "" : m_Items.get(i);
			if (i > 0) {
				tmpResult.append(',');
			}
			boolean tmpQuote = tmpItem.indexOf(',') >= 0 || tmpItem.indexOf('"') >= 0
					|| tmpItem.indexOf('\r') >= 0 || tmpItem.indexOf('\n') >= 0
					|| (m_Items.size() == 1 && tmpItem.trim().isEmpty());
			if (tmpQuote) {
				tmpResult.append('"').append(tmpItem.replace("\"", "\"\"")).append('"');
			} else {
				tmpResult.append(tmpItem);
			}
		}
		return tmpResult.toString();
	}

	public void setCSVString(String inCSVString) {
		m_Items.clear();
		if (inCSVString == null || inCSVString.trim().isEmpty()) {
			return;
		}
		StringBuilder tmpItem = new StringBuilder();
		boolean tmpInQuote = false;
		for (int i = 0; i < inCSVString.length(); i++) {
			char c = inCSVString.charAt(i);
			if (tmpInQuote) {
				if (c != '"') {
					tmpItem.append(c);
				} else if (i + 1 < inCSVString.length() && inCSVString.charAt(i + 1) == '"') {
					tmpItem.append('"');
					i++;
				} else {
					tmpInQuote = false;
				}
			} else if (c == ',') {
				m_Items.add(tmpItem.toString());
				tmpItem.setLength(0);
			} else if (c == '"' && tmpItem.length() == 0) {
				tmpInQuote = true;
			} else {
				tmpItem.append(c);
			}
		}
		m_Items.add(tmpItem.toString());
	}
}
