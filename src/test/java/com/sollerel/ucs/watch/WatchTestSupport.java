package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.PoolFolder;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Files the watch tests share: the agent settings, INI and data files, and the records in the
 * owner's pool Queue.
 */
final class WatchTestSupport {

	/** A start time long past; with an empty end a condition is open-ended. */
	static final String START = "20200101000000000";

	private static long m_LastModified = System.currentTimeMillis();

	private WatchTestSupport() {
	}

	/** The agent settings, written with a free loopback port unless another test wrote them. */
	static INIAgentENV agent() throws IOException {
		File tmpFile = new File(INIConfig.getINIFileFolderPath(), "UCSAgentENV.ini");
		if (!tmpFile.exists()) {
			int tmpPort;
			try (ServerSocket tmpSocket = new ServerSocket(0)) {
				tmpPort = tmpSocket.getLocalPort();
			}
			write(tmpFile, "OwnerID=OWNER-W", "OwnerCD=OWNCDW", "NodeID=NODE-W", "WebServicePassword=pw-w",
					"WebGateFQDN=127.0.0.1", "WebGatePort=" + tmpPort, "WebGateID=0123456789ABCDEF0123456789ABCDEF",
					"AgentNodeType=110");
		}
		return INIAgentENV.getInstance();
	}

	/** Writes an INI file of the ini folder; each write gets a later time, so reload() sees it. */
	static File ini(String inName, String... inLines) throws IOException {
		return write(new File(INIConfig.getINIFileFolderPath(), inName), inLines);
	}

	static void deleteINI(String... inNames) {
		for (String tmpName : inNames) {
			new File(INIConfig.getINIFileFolderPath(), tmpName).delete();
		}
	}

	static synchronized File write(File inFile, String... inLines) throws IOException {
		inFile.getParentFile().mkdirs();
		Files.write(inFile.toPath(), (String.join("\n", inLines) + "\n").getBytes(StandardCharsets.UTF_8));
		m_LastModified = Math.max(m_LastModified + 2000, System.currentTimeMillis());
		inFile.setLastModified(m_LastModified);
		return inFile;
	}

	/** A Base64Extension BSTRX of the items, as the server encodes a condition's fields. */
	static String fields(String... inItems) {
		BSTRX tmpBSTRX = new BSTRX(inItems.length);
		tmpBSTRX.setItems(inItems);
		return tmpBSTRX.getBase64Extension();
	}

	/** The records saved in the owner's Queue since the last call, oldest file first; the files are deleted. */
	static List<AbstractUCSMonitorRecord> takeRecords() throws IOException {
		List<AbstractUCSMonitorRecord> tmpResult = new ArrayList<AbstractUCSMonitorRecord>();
		File[] tmpFiles = new File(PoolFolder.getQueueFolderPath(agent().getOwnerCD())).listFiles();
		if (tmpFiles == null) {
			return tmpResult;
		}
		Arrays.sort(tmpFiles);
		for (File tmpFile : tmpFiles) {
			if (tmpFile.getName().endsWith(UCSMonitorFile.EXTENSION)) {
				tmpResult.addAll(new UCSMonitorFile(tmpFile.getPath()).getRecordList());
			}
			tmpFile.delete();
		}
		return tmpResult;
	}

	/** The records of one type, in saved order. */
	@SuppressWarnings("unchecked")
	static <T extends AbstractUCSMonitorRecord> List<T> records(List<AbstractUCSMonitorRecord> inRecords, Class<T> inType) {
		List<T> tmpResult = new ArrayList<T>();
		for (AbstractUCSMonitorRecord tmpRecord : inRecords) {
			if (inType.isInstance(tmpRecord)) {
				tmpResult.add((T) tmpRecord);
			}
		}
		return tmpResult;
	}

	static void deleteTree(File inFile) {
		File[] tmpChildren = inFile.listFiles();
		if (tmpChildren != null) {
			for (File tmpChild : tmpChildren) {
				deleteTree(tmpChild);
			}
		}
		inFile.delete();
	}
}
