package com.sollerel.ucs.cli.common;

import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * A temporary install root for the command-line tools, and runs of a tool's main in a child JVM
 * with UCS_HOME set to it: each run loads the INI singletons afresh, and its exit code is the one
 * main gives System.exit.
 */
public class CLITestInstall
{
	public static final String	OWNER_CD	= "CLITEST";

	private final File			m_Root;
	private String				m_Out;
	private String				m_Err;

	/** With inAgentENV null the agent is not set up; its lines override the set-up ones. */
	public CLITestInstall(File inRoot, String... inAgentENV) throws IOException
	{
		m_Root = inRoot;
		new File(inRoot, "ini").mkdirs();
		if (inAgentENV != null) {
			List<String> tmpLines = new ArrayList<String>(Arrays.asList("OwnerID=OID-T", "OwnerCD=" + OWNER_CD,
					"NodeID=NID-T", "WebServicePassword=pw", "WebGateFQDN=127.0.0.1", "WebGatePort=8080",
					"WebGateID=0123456789ABCDEF0123456789ABCDEF", "AgentNodeType=110", "UseCustomWatch=true"));
			tmpLines.addAll(Arrays.asList(inAgentENV));
			writeINI("UCSAgentENV.ini", tmpLines.toArray(new String[0]));
		}
	}

	public File writeINI(String inName, String... inLines) throws IOException
	{
		return Files.write(new File(new File(m_Root, "ini"), inName).toPath(), Arrays.asList(inLines)).toFile();
	}

	public int run(Class<?> inMain, String... inArguments) throws Exception
	{
		return runWithInput(inMain, null, inArguments);
	}

	/** inInput goes to standard input. */
	public int runWithInput(Class<?> inMain, String inInput, String... inArguments) throws Exception
	{
		List<String> tmpCommand = new ArrayList<String>(Arrays.asList(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), inMain.getName()));
		tmpCommand.addAll(Arrays.asList(inArguments));
		return start(tmpCommand, inInput);
	}

	/** Runs the tool under a pseudo-terminal (script), so that System.console() is there; inInput is typed. */
	public int runInTerminal(Class<?> inMain, String inInput) throws Exception
	{
		String tmpCommand = "'" + new File(System.getProperty("java.home"), "bin/java").getPath() + "' -cp '"
				+ System.getProperty("java.class.path") + "' " + inMain.getName();
		return start(Arrays.asList("script", "-qec", tmpCommand, "/dev/null"), inInput);
	}

	private int start(List<String> inCommand, String inInput) throws Exception
	{
		ProcessBuilder tmpBuilder = new ProcessBuilder(inCommand);
		tmpBuilder.environment().put("UCS_HOME", m_Root.getAbsolutePath());
		File tmpOut = new File(m_Root, "out.txt");
		File tmpErr = new File(m_Root, "err.txt");
		tmpBuilder.redirectOutput(tmpOut).redirectError(tmpErr);
		Process tmpProcess = tmpBuilder.start();
		try (OutputStream tmpIn = tmpProcess.getOutputStream()) {
			if (inInput != null) {
				tmpIn.write(inInput.getBytes(StandardCharsets.UTF_8));
			}
		}
		if (!tmpProcess.waitFor(60, TimeUnit.SECONDS)) {
			tmpProcess.destroyForcibly();
			throw new AssertionError("no end: " + inCommand);
		}
		m_Out = new String(Files.readAllBytes(tmpOut.toPath()), StandardCharsets.UTF_8);
		m_Err = new String(Files.readAllBytes(tmpErr.toPath()), StandardCharsets.UTF_8);
		return tmpProcess.exitValue();
	}

	public String getOut()
	{
		return m_Out;
	}

	public String getErr()
	{
		return m_Err;
	}

	/** Every record in the owner's Queue folder, oldest file first. */
	public List<AbstractUCSMonitorRecord> getQueuedRecords() throws IOException
	{
		List<AbstractUCSMonitorRecord> tmpRecords = new ArrayList<AbstractUCSMonitorRecord>();
		File[] tmpFiles = new File(m_Root, "pool/" + OWNER_CD + "/Queue").listFiles();
		if (tmpFiles == null) {
			return tmpRecords;
		}
		Arrays.sort(tmpFiles);
		for (File tmpFile:tmpFiles) {
			tmpRecords.addAll(new UCSMonitorFile(tmpFile.getPath()).getRecordList());
		}
		return tmpRecords;
	}
}
