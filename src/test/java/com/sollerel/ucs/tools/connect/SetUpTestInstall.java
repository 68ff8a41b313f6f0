package com.sollerel.ucs.tools.connect;

import static org.junit.Assert.fail;

import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.config.MainCUI;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import webgate.WebGateStub;

/**
 * Test set-up: a temporary install root and the web service stand-in on a free loopback port,
 * serving the download data of two nodes (N1, N2) of one owner. The console tool and the connect
 * tool run in child JVMs with UCS_HOME set to the root; the console tool under a pseudo-terminal
 * (util-linux script), since System.console() is null without one.
 */
public class SetUpTestInstall {

	public static final String USER_CD = "SETUPUSER";
	public static final String USER_PASSWORD = "setup-user-pw";
	public static final String OWNER_CD = "SETUPOWNER";
	public static final String NODE_PASSWORD = "setup-node-pw";

	private final File m_Root;
	private final WebGateStub m_Stub;
	private String m_Output;
	private Process m_Console;
	private final StringBuffer m_Screen = new StringBuffer();
	private int m_Read;

	public SetUpTestInstall() throws IOException {
		m_Root = Files.createTempDirectory("setup-ucs").toFile();
		new File(m_Root, "ini").mkdirs();
		StringBuilder tmpData = new StringBuilder("user\t" + USER_CD + "\t" + USER_PASSWORD + "\nuser\t" + OWNER_CD
				+ "\\#agent\t" + NODE_PASSWORD + "\n");
		for (String tmpNodeCD : new String[] { "N1", "N2" }) {
			for (String tmpLine : new String[] { "CloudID\tC1", "OwnerID\tOID-SETUP", "OwnerCD\t" + OWNER_CD,
					"NodeID\tNID-" + tmpNodeCD, "WebServicePassword\t" + NODE_PASSWORD, "AgentNodeType\t110" }) {
				tmpData.append("download\t" + OWNER_CD + "\t" + tmpNodeCD + "\t" + tmpLine + "\n");
			}
		}
		write("webgate/webgate.txt", tmpData.toString());
		m_Stub = WebGateStub.start(0, new File(m_Root, "webgate").getPath());
		// what the console tool's proxy test runs: here the connect tool from the test class path
		write("bin/UCSConnectTool.sh", "#!/bin/sh\nexec " + getJavaCommand(UCSConnectTool.class) + "\n").setExecutable(true);
	}

	private static String getJavaCommand(Class<?> inMain) {
		return "'" + new File(System.getProperty("java.home"), "bin/java") + "' -cp '"
				+ System.getProperty("java.class.path") + "' " + inMain.getName();
	}

	public int getPort() {
		return m_Stub.getPort();
	}

	public File write(String inPath, String inText) throws IOException {
		File tmpFile = new File(m_Root, inPath);
		tmpFile.getParentFile().mkdirs();
		return Files.write(tmpFile.toPath(), inText.getBytes(StandardCharsets.UTF_8)).toFile();
	}

	public File getINIFile(String inFileName) {
		return new File(new File(m_Root, "ini"), inFileName);
	}

	/** A value of an INI file of the install root, "" when the file or key is missing. */
	public String getINIValue(String inFileName, String inKey) {
		return new INIFile(getINIFile(inFileName).getParent(), inFileName, false).getINIRecord(inKey)
				.getStringSingleValue("");
	}

	/** UCSAgentENV.ini of node N1 as set-up writes it, with the given web service password. */
	public void writeAgentENV(String inPassword) throws IOException {
		write("ini/UCSAgentENV.ini", "OwnerID=OID-SETUP\nOwnerCD=" + OWNER_CD + "\nNodeID=NID-N1\nWebServicePassword="
				+ inPassword + "\nWebGateFQDN=127.0.0.1\nWebGatePort=" + getPort()
				+ "\nWebGateID=00112233445566778899AABBCCDDEEFF\nAgentNodeType=110\n");
	}

	/** Runs bin/UCSConnectTool.sh and gives its exit code; getOutput() gives what it printed. */
	public int runConnectTool() throws Exception {
		ProcessBuilder tmpBuilder = new ProcessBuilder(new File(m_Root, "bin/UCSConnectTool.sh").getPath());
		tmpBuilder.environment().put("UCS_HOME", m_Root.getPath());
		Process tmpProcess = tmpBuilder.redirectErrorStream(true).start();
		m_Output = new String(tmpProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (!tmpProcess.waitFor(60, TimeUnit.SECONDS)) {
			tmpProcess.destroyForcibly();
			fail("the connect tool did not end");
		}
		return tmpProcess.exitValue();
	}

	public String getOutput() {
		return m_Output;
	}

	/** Starts the console tool (java -jar ucsconfig.jar runs the same main). */
	public void startConsole() throws IOException {
		ProcessBuilder tmpBuilder = new ProcessBuilder("script", "-qec", getJavaCommand(MainCUI.class), "/dev/null");
		tmpBuilder.environment().put("UCS_HOME", m_Root.getPath());
		m_Console = tmpBuilder.redirectErrorStream(true).start();
		final Reader tmpReader = new InputStreamReader(m_Console.getInputStream(), StandardCharsets.UTF_8);
		Thread tmpThread = new Thread(() -> {
			try {
				// the terminal ends its lines with CR LF
				for (int c; (c = tmpReader.read()) >= 0;) {
					if (c != '\r') {
						m_Screen.append((char) c);
					}
				}
			} catch (IOException e) {
				// the tool has ended
			}
		});
		tmpThread.setDaemon(true);
		tmpThread.start();
	}

	/**
	 * Waits until the console shows the text after what earlier calls have read, and gives what it
	 * showed since then, up to the text.
	 */
	public String expect(String inText) throws InterruptedException {
		int tmpIndex;
		for (int i = 0; (tmpIndex = m_Screen.indexOf(inText, m_Read)) < 0; i++) {
			if (i == 600) {
				fail("not shown: " + inText + "\n--- screen:\n" + m_Screen);
			}
			Thread.sleep(50);
		}
		String tmpResult = m_Screen.substring(m_Read, tmpIndex + inText.length());
		m_Read = tmpIndex + inText.length();
		return tmpResult;
	}

	/** Waits for the text, then types the line. */
	public String answer(String inText, String inLine) throws Exception {
		String tmpResult = expect(inText);
		OutputStream tmpIn = m_Console.getOutputStream();
		tmpIn.write((inLine + "\n").getBytes(StandardCharsets.UTF_8));
		tmpIn.flush();
		return tmpResult;
	}

	public void close() throws InterruptedException {
		if (m_Console != null) {
			m_Console.destroyForcibly().waitFor(10, TimeUnit.SECONDS);
		}
		m_Stub.stop();
		delete(m_Root);
	}

	private static void delete(File inFile) {
		File[] tmpChildren = inFile.listFiles();
		if (tmpChildren != null) {
			for (File tmpChild : tmpChildren) {
				delete(tmpChild);
			}
		}
		inFile.delete();
	}
}
