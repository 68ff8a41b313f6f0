// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * A settings file of UTF-8 lines. "Key=value" holds a single value, each "Key[]=item" line adds an
 * item to the key's param list. In values, \ is written "\\", CR "\r" and LF "\n"; any other
 * backslash stays as it is. Lines starting with ';' or '#', blank lines, "[section]" lines and
 * lines without '=' are skipped; keys are file-global. A missing file has no records.
 */
public class INIFile {

	private static final String PARAM_MARK = "[]";

	private final File m_File;
	private final boolean m_ReadOnly;
	private Map<String, INIRecord> m_Records;
	private INIAttribute m_Attribute;

	/** @param inReadOnly save() writes nothing */
	public INIFile(String inFolderPath, String inFileName, boolean inReadOnly) {
		m_File = new File(inFolderPath, inFileName);
		m_ReadOnly = inReadOnly;
		load();
	}

	/** @param inIgnored no caller relies on it; kept for the callers' form */
	public INIFile(String inFolderPath, String inFileName, boolean inReadOnly, boolean inIgnored) {
		this(inFolderPath, inFileName, inReadOnly);
	}

	/** The record of the key, created empty when the file has none. An empty record is not saved. */
	public INIRecord getINIRecord(String inKey) {
		INIRecord tmpRecord = m_Records.get(inKey);
		if (tmpRecord == null) {
			tmpRecord = new INIRecord();
			m_Records.put(inKey, tmpRecord);
		}
		return tmpRecord;
	}

	public INIAttribute getINIAttribute() {
		return m_Attribute;
	}

	/** Reloads when the file changed (time, size or existence) since the last load or save. */
	public boolean refresh() {
		if (new INIAttribute(m_File).equals(m_Attribute)) {
			return false;
		}
		load();
		return true;
	}

	/** Writes every record held, in order, under a comment line naming the writer. */
	public void save(String inWriter) {
		if (m_ReadOnly) {
			return;
		}
		List<String> tmpLines = new ArrayList<String>();
		tmpLines.add("; " + inWriter);
		for (Map.Entry<String, INIRecord> tmpEntry : m_Records.entrySet()) {
			INIRecord tmpRecord = tmpEntry.getValue();
			if (tmpRecord.m_Value != null) {
				tmpLines.add(tmpEntry.getKey() + "=" + escape(tmpRecord.m_Value));
			}
			for (String tmpParam : tmpRecord.m_Params) {
				if (tmpParam != null) {
					tmpLines.add(tmpEntry.getKey() + PARAM_MARK + "=" + escape(tmpParam));
				}
			}
		}
		try {
			if (m_File.getAbsoluteFile().getParentFile() != null) {
				m_File.getAbsoluteFile().getParentFile().mkdirs();
			}
			Files.write(m_File.toPath(), tmpLines, StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException("Cannot save " + m_File.getAbsolutePath(), e);
		}
		m_Attribute = new INIAttribute(m_File);
	}

	private void load() {
		m_Records = new LinkedHashMap<String, INIRecord>();
		m_Attribute = new INIAttribute(m_File);
		if (!m_Attribute.getExists()) {
			return;
		}
		List<String> tmpLines;
		try {
			tmpLines = Files.readAllLines(m_File.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			return;
		}
		for (String tmpLine : tmpLines) {
			if (tmpLine.startsWith("\uFEFF")) {
				tmpLine = tmpLine.substring(1);
			}
			String tmpTrimmed = tmpLine.trim();
			int tmpEqual = tmpLine.indexOf('=');
			if (tmpTrimmed.isEmpty() || tmpTrimmed.startsWith(";") || tmpTrimmed.startsWith("#") || tmpEqual < 0) {
				continue;
			}
			String tmpKey = tmpLine.substring(0, tmpEqual).trim();
			String tmpValue = unescape(tmpLine.substring(tmpEqual + 1));
			if (tmpKey.endsWith(PARAM_MARK)) {
				getINIRecord(tmpKey.substring(0, tmpKey.length() - PARAM_MARK.length()).trim()).m_Params.add(tmpValue);
			} else {
				getINIRecord(tmpKey).m_Value = tmpValue;
			}
		}
	}

	private static String escape(String inValue) {
		return inValue.replace("\\", "\\\\").replace("\r", "\\r").replace("\n", "\\n");
	}

	private static String unescape(String inValue) {
		StringBuilder tmpResult = new StringBuilder();
		for (int i = 0; i < inValue.length(); i++) {
			char c = inValue.charAt(i);
			char n = i + 1 < inValue.length() ? inValue.charAt(i + 1) : 0;
			if (c == '\\' && (n == '\\' || n == 'r' || n == 'n')) {
				tmpResult.append(n == 'r' ? '\r' : n == 'n' ? '\n' : '\\');
				i++;
			} else {
				tmpResult.append(c);
			}
		}
		return tmpResult.toString();
	}

	/** One key: a single value (absent when null) and a list of params. */
	public static class INIRecord {

		private String m_Value;
		private List<String> m_Params = new ArrayList<String>();

		/** The value, or "" when absent. */
		public String getSingleValue() {
			return m_Value == null ? "" : m_Value;
		}

		public String getStringSingleValue(String inDefault) {
			return m_Value == null ? inDefault : m_Value;
		}

		/** The default when absent or not a whole number. */
		public int getIntSingleValue(int inDefault) {
			try {
				return m_Value == null ? inDefault : Integer.parseInt(m_Value.trim());
			} catch (NumberFormatException e) {
				return inDefault;
			}
		}

		/** The default unless the value is true or false (any case). */
		public boolean getBoolSingleValue(boolean inDefault) {
			String tmpValue = m_Value == null ? "" : m_Value.trim();
			return CheckMethod.isBooleanString(tmpValue) ? Boolean.parseBoolean(tmpValue) : inDefault;
		}

		/** null removes the value. */
		public void setSingleValue(String inValue) {
			m_Value = inValue;
		}

		public String[] getParams() {
			return m_Params.toArray(new String[m_Params.size()]);
		}

		/** null items are dropped. */
		public void setParams(String[] inParams) {
			setParamList(inParams == null ? new ArrayList<String>() : Arrays.asList(inParams));
		}

		/** The live list of params. */
		public List<String> getParamList() {
			return m_Params;
		}

		/** Copies the list first, so passing the list from getParamList() is safe. */
		public void setParamList(List<String> inParams) {
			List<String> tmpParams = new ArrayList<String>();
			for (String tmpParam : inParams) {
				if (tmpParam != null) {
					tmpParams.add(tmpParam);
				}
			}
			m_Params = tmpParams;
		}
	}

	/** Whether the file existed and its time and size when loaded or saved. */
	public static class INIAttribute {

		private final boolean m_Exists;
		private final FileTime m_LastModified;
		private final long m_Size;

		INIAttribute(File inFile) {
			FileTime tmpTime = null;
			long tmpSize = -1;
			try {
				tmpTime = Files.getLastModifiedTime(inFile.toPath());
				tmpSize = Files.size(inFile.toPath());
			} catch (IOException e) {
				// a missing file
			}
			m_Exists = tmpTime != null;
			m_LastModified = tmpTime;
			m_Size = tmpSize;
		}

		public boolean getExists() {
			return m_Exists;
		}

		/** The file's time in UTC; the epoch when it did not exist, as File.lastModified gives 0. */
		public Calendar getFileLastUpdateTimeUTC() {
			Calendar tmpResult = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
			tmpResult.setTimeInMillis(m_Exists ? m_LastModified.toMillis() : 0L);
			return tmpResult;
		}

		@Override
		public boolean equals(Object inOther) {
			if (!(inOther instanceof INIAttribute)) {
				return false;
			}
			INIAttribute tmpOther = (INIAttribute) inOther;
			return m_Exists == tmpOther.m_Exists && m_Size == tmpOther.m_Size
					&& (m_LastModified == null ? tmpOther.m_LastModified == null : m_LastModified.equals(tmpOther.m_LastModified));
		}

		@Override
		public int hashCode() {
			return Long.hashCode(m_Size);
		}
	}
}
