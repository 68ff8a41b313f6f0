/*
 * Stands in for the monitoring web service (UCSWebGate2) that UCSWebGate2Client calls; written
 * for this project, not the real service. This class reads the stand-in's plain data file.
 *
 * <data>/webgate.txt is read again on every request, so a run may change it while the stand-in
 * runs. UTF-8, one entry a line, fields split by single tabs (an empty field is two tabs in a
 * row), blank lines and lines starting with # skipped:
 *
 *   user         <UserCD>  <Password>        an account that may sign requests (x-abm-auth); the
 *                                            agent signs as <OwnerCD>\#agent with the node's
 *                                            WebServicePassword, so give that account a line too
 *   download     <OwnerCD> <NodeCD> <Key> <Value>
 *                                            one key of the node's download INI (UCSDownload.ini),
 *                                            written in file order with the project's INIFile
 *   condition    <OwnerID> <NodeID|*> <TypeCode> <Start> <End> <Field>...
 *                                            an error condition of the node, or of the owner (*)
 *   except       <OwnerID> <NodeID|*> 200 <Start> <End> <Field>...
 *                                            an error exception (text log) of the node or owner
 *   morelay      <MOKeyword> <OwnerID> <OwnerCD> <NodeID>
 *   instanceid   <InstanceID>                the answer of /latest/meta-data/instance-id/
 *   monitorreply <ReturnCD>                  the MonitorData reply: 1000 (default) takes the
 *                                            records, 2000 retry, 3000 exception, 4000 ignore
 *
 * Start and End are UTC millisecond strings as UTCDate writes them (End empty: open-ended).
 * Fields by type code: 500 CPU busy, 410 disk busy: name ("" = all), BusyMaxPercent,
 * LimitMinutes; 400 disk space: DriveName, FreeMinBytes, FreeMinPercent (-1 = off); 600
 * physical, 610 virtual memory: FreeMinBytes, FreeMinPercent, LimitMinutes; 800 text log
 * condition and 200 exception: FolderPathPattern, IgnoreCase, FileNamePattern, IgnoreCase,
 * FileDescriptionPattern, IgnoreCase, TextPattern, IgnoreCase.
 */
package webgate;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.INIFile;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

public class WebGateData {

	public static final String FILE_NAME = "webgate.txt";

	/** Type codes of the lists in an ErrorConditionString, by item (item 0 is not read). */
	public static final int[] CONDITION_TYPES = { 0, 800, 500, 410, 400, 600, 610 };

	/** Type codes of the lists in an ErrorExceptString. */
	public static final int[] EXCEPT_TYPES = { 0, 200 };

	private final List<String[]> m_Lines = new ArrayList<String[]>();

	public WebGateData(File inDataFolder) throws IOException {
		File tmpFile = new File(inDataFolder, FILE_NAME);
		if (!tmpFile.exists()) {
			return;
		}
		for (String tmpLine : Files.readAllLines(tmpFile.toPath(), StandardCharsets.UTF_8)) {
			if (tmpLine.trim().length() > 0 && !tmpLine.startsWith("#")) {
				m_Lines.add(tmpLine.split("\t", -1));
			}
		}
	}

	/**
	 * The lines of one kind whose next fields equal the keys.
	 */
	private List<String[]> getLines(String inKind, String... inKeys) {
		List<String[]> tmpResult = new ArrayList<String[]>();
		for (String[] tmpLine : m_Lines) {
			if (tmpLine[0].equals(inKind) && tmpLine.length > inKeys.length
					&& Arrays.asList(tmpLine).subList(1, inKeys.length + 1).equals(Arrays.asList(inKeys))) {
				tmpResult.add(tmpLine);
			}
		}
		return tmpResult;
	}

	/**
	 * The field after the keys of the first matching line, or null.
	 */
	public String getValue(String inKind, String... inKeys) {
		for (String[] tmpLine : getLines(inKind, inKeys)) {
			if (tmpLine.length > inKeys.length + 1) {
				return tmpLine[inKeys.length + 1];
			}
		}
		return null;
	}

	public String[] getMORelay(String inKeyword) {
		List<String[]> tmpLines = getLines("morelay", inKeyword);
		return tmpLines.isEmpty() ? null : tmpLines.get(0);
	}

	/**
	 * The lines of the node's download INI, written by the project's own INIFile, or null for an
	 * unknown owner or node code.
	 */
	public String[] getDownloadStrings(String inOwnerCD, String inNodeCD) throws IOException {
		List<String[]> tmpLines = getLines("download", inOwnerCD, inNodeCD);
		if (tmpLines.isEmpty()) {
			return null;
		}
		Path tmpFolder = Files.createTempDirectory("webgate");
		try {
			INIFile tmpINIFile = new INIFile(tmpFolder.toString(), "UCSDownload.ini", false);
			for (String[] tmpLine : tmpLines) {
				tmpINIFile.getINIRecord(tmpLine[3]).setSingleValue(tmpLine.length > 4 ? tmpLine[4] : "");
			}
			tmpINIFile.save("UCS Linux");
			List<String> tmpResult = Files.readAllLines(tmpFolder.resolve("UCSDownload.ini"), StandardCharsets.UTF_8);
			return tmpResult.toArray(new String[tmpResult.size()]);
		} finally {
			for (File tmpFile : tmpFolder.toFile().listFiles()) {
				tmpFile.delete();
			}
			tmpFolder.toFile().delete();
		}
	}

	/**
	 * Builds the ErrorConditionString (inKind "condition") or ErrorExceptString ("except") of an
	 * owner (inNodeID "*") or node: a Base64Extension BSTRX whose items are Plain lists, one a
	 * type, of Base64Extension entries. A condition entry holds the type code at item 3, the
	 * Base64Extension fields at 4, start and end at 6 and 7; an exception entry has start and end
	 * at 5 and 6. Returns the string and its define number: -1 with no entries, else a checksum
	 * of the string, so the number changes with the content.
	 */
	public Object[] getInfos(String inKind, String inOwnerID, String inNodeID) {
		boolean tmpExcept = inKind.equals("except");
		int[] tmpTypes = tmpExcept ? EXCEPT_TYPES : CONDITION_TYPES;
		List<List<String>> tmpLists = new ArrayList<List<String>>();
		for (int i = 0; i < tmpTypes.length; i++) {
			tmpLists.add(new ArrayList<String>());
		}
		int tmpCount = 0;
		for (String[] tmpLine : getLines(inKind, inOwnerID, inNodeID)) {
			int tmpType = Integer.parseInt(tmpLine[3]);
			int tmpList = 1;
			while (tmpList < tmpTypes.length && tmpTypes[tmpList] != tmpType) {
				tmpList++;
			}
			if (tmpList == tmpTypes.length) {
				System.out.println("webgate: " + FILE_NAME + ": no " + inKind + " type " + tmpType + ", line skipped");
				continue;
			}
			String tmpFields = encode(Arrays.copyOfRange(tmpLine, 6, tmpLine.length), false);
			String[] tmpEntry = tmpExcept
					? new String[] { "", "", "", tmpLine[3], tmpFields, tmpLine[4], tmpLine[5] }
					: new String[] { "", "", "", tmpLine[3], tmpFields, "", tmpLine[4], tmpLine[5] };
			tmpLists.get(tmpList).add(encode(tmpEntry, false));
			tmpCount++;
		}
		String[] tmpItems = new String[tmpTypes.length];
		tmpItems[0] = "";
		for (int i = 1; i < tmpTypes.length; i++) {
			tmpItems[i] = encode(tmpLists.get(i).toArray(new String[0]), true);
		}
		String tmpResult = encode(tmpItems, false);
		CRC32 tmpCRC = new CRC32();
		tmpCRC.update(tmpResult.getBytes(StandardCharsets.UTF_8));
		return new Object[] { tmpResult, tmpCount == 0 ? -1 : (int) (tmpCRC.getValue() & 0x7fffffff) };
	}

	private static String encode(String[] inItems, boolean inPlain) {
		BSTRX tmpBSTRX = new BSTRX(inItems.length);
		tmpBSTRX.setItems(inItems);
		return inPlain ? tmpBSTRX.getPlain() : tmpBSTRX.getBase64Extension();
	}
}
