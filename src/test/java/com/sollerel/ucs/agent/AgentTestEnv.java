package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import webgate.WebGateStub;

/**
 * Test set-up: the web service stand-in on a free loopback port, and agent settings
 * (UCSAgentENV.ini) that point at it, loaded again into the INIAgentENV singleton.
 */
public class AgentTestEnv {

	public static final String OWNER_CD = "AGENTTEST";
	public static final String OWNER_ID = "OIDAGENTTEST";
	public static final String NODE_ID = "NIDAGENTTEST";
	public static final String PASSWORD = "agent-test-pw";

	private static boolean s_Saved;
	private static byte[] s_Previous;

	public final File m_DataFolder;
	public final WebGateStub m_Stub;

	public AgentTestEnv() throws Exception {
		m_DataFolder = Files.createTempDirectory("webgate").toFile();
		setData("");
		m_Stub = WebGateStub.start(0, m_DataFolder.getPath());
		setAgentENV(m_Stub.getPort(), PASSWORD);
	}

	/** The stand-in's data file: the agent's account, then the given lines. */
	public void setData(String inLines) throws IOException {
		write(new File(m_DataFolder, "webgate.txt"), "user\t" + OWNER_CD + "\\#agent\t" + PASSWORD + "\n" + inLines);
	}

	/** The records the stand-in took for this node. */
	public List<AbstractUCSMonitorRecord> getReceivedRecords() throws IOException {
		File tmpFile = new File(m_DataFolder, "monitor/" + OWNER_ID + "_" + NODE_ID + ".txt");
		return tmpFile.exists() ? new UCSMonitorFile(tmpFile.getPath()).getRecordList() : new ArrayList<AbstractUCSMonitorRecord>();
	}

	public void close() throws Exception {
		m_Stub.stop();
		delete(m_DataFolder);
		delete(new File(INIConfig.getPoolFolderPath(), OWNER_CD));
		restoreAgentENV();
	}

	/** @param inPort 0 for a free port */
	public static void setAgentENV(int inPort, String inPassword) throws Exception {
		if (inPort == 0) {
			try (ServerSocket tmpSocket = new ServerSocket(0)) {
				inPort = tmpSocket.getLocalPort();
			}
		}
		if (!s_Saved) {
			s_Previous = getAgentENVFile().exists() ? Files.readAllBytes(getAgentENVFile().toPath()) : null;
			s_Saved = true;
		}
		write(getAgentENVFile(), "OwnerID=" + OWNER_ID + "\nOwnerCD=" + OWNER_CD
				+ "\nNodeID=" + NODE_ID + "\nWebServicePassword=" + inPassword + "\nWebGateFQDN=127.0.0.1\nWebGatePort=" + inPort
				+ "\nWebGateID=00112233445566778899AABBCCDDEEFF\nAgentNodeType=110\n");
		reloadAgentENV();
	}

	/**
	 * Puts back the settings that other tests wrote before, if any, else keeps these: a test
	 * elsewhere may take an existing file for the loaded one.
	 */
	public static void restoreAgentENV() throws Exception {
		if (s_Previous != null) {
			Files.write(getAgentENVFile().toPath(), s_Previous);
			reloadAgentENV();
		}
		s_Previous = null;
		s_Saved = false;
	}

	private static File getAgentENVFile() {
		return new File(INIConfig.getINIFileFolderPath(), "UCSAgentENV.ini");
	}

	/** The singleton reads its file once; tests of other parts may have loaded it before. */
	private static void reloadAgentENV() throws Exception {
		Method tmpLoad = INIAgentENV.class.getDeclaredMethod("load");
		tmpLoad.setAccessible(true);
		tmpLoad.invoke(INIAgentENV.getInstance());
	}

	public static void write(File inFile, String inText) throws IOException {
		inFile.getParentFile().mkdirs();
		Files.write(inFile.toPath(), inText.getBytes(StandardCharsets.UTF_8));
	}

	public static void delete(File inFile) {
		File[] tmpChildren = inFile.listFiles();
		if (tmpChildren != null) {
			for (File tmpChild : tmpChildren) {
				delete(tmpChild);
			}
		}
		inFile.delete();
	}
}
