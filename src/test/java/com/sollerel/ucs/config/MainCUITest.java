/*
 * Runs the console tool in a child JVM behind a pseudo-terminal, types answers into it, and checks
 * both its screen and the INI files it leaves in a fresh install root. setUp creates the root with
 * ini and log folders and agent settings, and tearDown kills a tool left running and removes the
 * root. A Console starts one run: a reader thread collects everything printed into m_Screen, type
 * sends lines, waitFor polls the screen for a text, and exit closes input and requires the tool to
 * end with code 0. Expected texts come from ConfigResource, so the checks follow the tool's own
 * messages.
 */
package com.sollerel.ucs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.resource.ConfigResource;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import webgate.WebGateStub;

/**
 * The console tool as its users run it: MainCUI under a pseudo-terminal (util-linux script), since
 * System.console() is null without one. Each test gives it an install root of its own, set up by
 * hand: UCSAgentENV.ini and the INI files the test starts from.
 */
public class MainCUITest {

	private File m_Home;
	/**
	 * The Console most recently started, which its constructor sets, so tearDown can kill it if a
	 * test fails midway. Earlier ones are not tracked.
	 */
	private Console m_Console;

	@Before
	public void setUp() throws IOException {
		m_Home = Files.createTempDirectory("ucsconfig").toFile();
		new File(m_Home, "ini").mkdirs();
		new File(m_Home, "log").mkdirs();
		// Port 1 is given where no web service is reached. Tests that need one rewrite the
		// settings.
		writeAgentENV("pass-one", false, 1);
	}

	@After
	public void tearDown() throws IOException {
		if (m_Console != null) {
			m_Console.m_Process.destroyForcibly();
		}
		try (Stream<Path> tmpPaths = Files.walk(m_Home.toPath())) {
			// Sorting the paths in reverse order deletes children before their folders, which
			// File.delete requires.
			tmpPaths.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
		}
	}

	/** Main: help, usage, the services through bin/ucs-control.sh, export to a file and the cloud, import. */
	@Test
	public void testMainCommands() throws Exception {
		// Assume skips the test, rather than failing it, when any daemon is running on the
		// machine.
		Assume.assumeTrue("import needs every daemon stopped", ServiceUtility.getRunningServices().length == 0);
		// The script appends its arguments to bin/calls.txt and echoes them, so the test sees
		// every service call the tool makes.
		write("bin/ucs-control.sh", "#!/bin/sh", "echo \"$*\" >> \"$(dirname \"$0\")/calls.txt\"", "echo \"ucs-control.sh $*\"")
				.setExecutable(true);
		write("ini/UCSLeadingNotification.ini", "UseServiceStart=false", "UseServiceStop=false", "UseCloudSetting=false");
		String tmpExport = new File(m_Home, "export.ini").getPath();
		// export cloud: a multi-instance node and the web service stand-in, which stores the bundle
		File tmpData = new File(m_Home, "webgate");
		write("webgate/webgate.txt", "user\towner1\\#agent\tpass-one");
		WebGateStub tmpWebGate = WebGateStub.start(0, tmpData.getPath());
		// getPort gives the port WebGateStub listens on. It goes into the agent settings together
		// with the multi-instance flag that the cloud export needs.
		writeAgentENV("pass-one", true, tmpWebGate.getPort());

		String tmpScreen;
		try {
			// Each answer feeds the tool's next prompt in order. The notice switch allon comes
			// after the file export, so the import later restores the exported values.
			tmpScreen = new Console().type("help", "hello", "status", "start ucsagentd", "stop", "stop ucsfoo",
					"export file", tmpExport, "export cloud", "yes", "notice", "switch allon", "exit",
					"import", tmpExport, "yes", "exit").exit();
		} finally {
			tmpWebGate.stop();
		}
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgStartUCSHelp")));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgFileHelp")));
		assertTrue(tmpScreen.contains("[start|stop|status|download|install|export|import|proxy|watch|file|notice|help|exit]"));
		assertTrue(tmpScreen.contains("ucs-control.sh status"));
		// The script saw four calls. "stop ucsfoo" is not among them, and "status" appears twice
		// although it was typed once.
		assertEquals(Arrays.asList("status", "start ucsagentd", "status", "stop"), lines("bin/calls.txt"));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgStartUCSHelpShort")));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgExport301")));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgExport302")));
		assertTrue(new File(tmpData, "inifile/O1_N1.json").isFile());
		// The cloud export stored O1_N1.json in the server's data folder and raised the upload
		// number in UCSDefineUp.ini to 1.
		assertTrue(lines("ini/UCSDefineUp.ini").contains("INIFileUploadNumber=1"));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgImport302", tmpExport)));
		// the import brought back the notices as exported
		assertTrue(lines("ini/UCSLeadingNotification.ini").contains("UseServiceStart=false"));

		// the same file is refused once the agent has another password
		writeAgentENV("pass-two", false, 1);
		// The Java text "\\\\" types two backslashes, which ends the prompt without saving.
		tmpScreen = new Console().type("import", tmpExport, "\\\\", "exit").exit();
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgImport108")));
	}

	/** Watch: add, select, switch and edit write the watch daemon's INI files; show reads them; rm removes. */
	@Test
	public void testWatchCommands() throws Exception {
		// Two watch tasks, both on. After switch 1, alloff, allon and then switch 2, only the
		// process task ends up off, as the later check on its fourth item shows.
		write("ini/UCSWatchTasks.ini", "WatchTasks[]=com.sollerel.ucs.watch.ServiceWatchThread,Service,60,true,60,3,true",
				"WatchTasks[]=com.sollerel.ucs.watch.ProcessWatchThread,Process,60,true,60,3,true");
		// The existing mount point /nowhere stays first. The "/" added later is the second entry,
		// which "rm diskspace 2" removes.
		write("ini/UCSDiskSpaceWatch.ini", "MountPoint[]=/nowhere");
		write("ini/UCSMemoryWatch.ini", "WatchPhysical=false", "WatchVirtual=true");
		String tmpLogFolder = m_Home.getPath();

		// The answers are positional. Adding or removing a prompt in the tool shifts every answer
		// after it.
		new Console().type("watch", "add service ucstestsvc", "no", "yes", "add keyword", "1", "is up", "1",
				"add process", "proc1", "java", "ucsconfig", "yes", "add diskspace /",
				"add textlog", "T1", "1", tmpLogFolder, "1", ".*\\.log", "app log", "1", "no",
				"select cpubusy", "yes", "yes", "select diskbusy", "yes", "select diskspace", "2", "select memory", "yes", "1", "no",
				"switch", "1", "switch alloff", "switch allon", "switch", "2",
				"edit textlog T1", "6", "new description", "no", "yes", "switch textlog", "1", "exit", "exit").exit();
		List<String> tmpService = lines("ini/UCSServiceWatch.ini");
		assertTrue(tmpService.contains("ServiceNames[]=ucstestsvc,100"));
		assertTrue(tmpService.contains("ServiceOriginalKeyWords[]=ucstestsvc,is up,10"));
		assertTrue(lines("ini/UCSProcessWatch.ini").contains("ProcessNames[]=proc1,java,ucsconfig"));
		assertTrue(lines("ini/UCSDiskSpaceWatch.ini").containsAll(Arrays.asList("MountPoint[]=/", "KeyNameType=200")));
		assertTrue(lines("ini/UCSCPUBusyWatch.ini").containsAll(Arrays.asList("Automatic=true", "Average=true")));
		assertTrue(lines("ini/UCSDiskBusyWatch.ini").contains("Automatic=true"));
		assertTrue(lines("ini/UCSMemoryWatch.ini").containsAll(Arrays.asList("WatchPhysical=true", "WatchVirtual=false")));
		assertEquals(Arrays.asList("WatchTasks[]=com.sollerel.ucs.watch.ServiceWatchThread,Service,60,true,60,3,true",
				"WatchTasks[]=com.sollerel.ucs.watch.ProcessWatchThread,Process,60,false,60,3,true"),
				lines("ini/UCSWatchTasks.ini").subList(1, 3));
		// Each text log watch gets its own file named UCSTextLogWatch_ plus 32 upper-case hex
		// digits, and exactly one is expected.
		File[] tmpTextLogs = new File(m_Home, "ini").listFiles((d, n) -> n.matches("UCSTextLogWatch_[0-9A-F]{32}\\.ini"));
		assertEquals(1, tmpTextLogs.length);
		// In the file the pattern's backslash is doubled, and Enabled=false follows the final
		// switch textlog.
		assertTrue(lines("ini/" + tmpTextLogs[0].getName()).containsAll(Arrays.asList("RegistrationCD=T1",
				"FolderPath=" + tmpLogFolder, "FileNamePattern=.*\\\\.log", "FileDescription=new description", "Enabled=false")));

		// A second run shows what the first one wrote and then removes each entry.
		String tmpScreen = new Console().type("watch", "show service", "show keyword", "show process", "show textlog T1",
				"show diskspace", "show memory", "rm keyword", "1", "rm service", "1", "rm process", "1",
				"rm diskspace", "2", "rm textlog", "1", "exit", "exit").exit();
		assertTrue(tmpScreen.contains("ucstestsvc"));
		assertTrue(tmpScreen.contains("is up"));
		assertTrue(tmpScreen.contains("proc1"));
		assertTrue(tmpScreen.contains("new description"));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgWatchShow602", "Mount point")));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgWatchShow701")));
		assertFalse(lines("ini/UCSServiceWatch.ini").stream().anyMatch(s -> s.contains("ucstestsvc")));
		assertFalse(lines("ini/UCSProcessWatch.ini").stream().anyMatch(s -> s.contains("proc1")));
		assertFalse(lines("ini/UCSDiskSpaceWatch.ini").contains("MountPoint[]=/"));
		assertFalse(tmpTextLogs[0].exists());
	}

	/** File: add, show, switch and rm of the condition daemon's deletion rules. */
	@Test
	public void testFileCommands() throws Exception {
		String tmpFolder1 = new File(m_Home, "ini").getPath();
		String tmpFolder2 = new File(m_Home, "log").getPath();
		// The expected row holds folder, pattern with its backslash doubled, on, 24 hours, and
		// false for both flags. The second rule, added with yes and yes, is removed again by "rm
		// 2".
		String tmpRule1 = "OtherFiles[]=" + tmpFolder1 + ",.*\\\\.log,true,24,false,false";
		Console tmpConsole = new Console().type("file", "show", "add", tmpFolder1, ".*\\.log", "24", "no",
				"add", tmpFolder2, ".*\\.tmp", "2", "yes", "yes", "show", "rm", "2");
		// Waiting for the removal message ensures the file was saved before it is read, while the
		// tool keeps running.
		tmpConsole.waitFor(ConfigResource.getMessage("msgFile302", tmpFolder2));
		assertEquals(Arrays.asList(tmpRule1), grep(lines("ini/UCSConditionSRV_RemoveFile.ini"), "OtherFiles"));
		String tmpScreen = tmpConsole.type("switch", "1", "exit", "exit").exit();
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgFile903")));
		assertTrue(tmpScreen.contains(ExecFileShow.c_RemoveFilesEmptyFolders));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgFile403", tmpFolder1)));
		// The row's only "true" is its on/off item, so replace gives the row as it looks after
		// switch 1.
		assertEquals(Arrays.asList(tmpRule1.replace("true", "false")), grep(lines("ini/UCSConditionSRV_RemoveFile.ini"), "OtherFiles"));
	}

	/** Notice: switch one (the cloud notice on a multi-instance node), all on and off, show. */
	@Test
	public void testNoticeCommands() throws Exception {
		// A multi-instance node offers the cloud notice as a third switch.
		writeAgentENV("pass-one", true, 1);
		String tmpScreen = new Console().type("notice", "switch", "3", "switch", "1", "show", "switch alloff",
				"switch allon", "switch", "2", "exit", "exit").exit();
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgNoticeShow102", "ON", "OFF", "ON")));
		assertTrue(tmpScreen.contains(ConfigResource.getMessage("msgNoticeSwitch109")));
		// After switch alloff, switch allon and switch 2, only the service stop notice is off.
		assertEquals(Arrays.asList("UseServiceStart=true", "UseServiceStop=false", "UseCloudSetting=true"),
				lines("ini/UCSLeadingNotification.ini").subList(1, 4));
	}

	/** An empty answer, a path that does not exist, a bad pattern, a number out of range, not yes/no; \\ saves nothing. */
	@Test
	public void testInputChecks() throws Exception {
		// The answers are traced in order. The empty answer gives msgCUIUtility004 and the missing
		// folder gives msgFile901, then the home folder is accepted. The bad pattern "*.log" gives
		// msgFile902, then ".*" is accepted. The hours "0", outside 1-10000, give
		// msgCUIUtility001, then 24 is accepted. "maybe" gives msgCUIUtility003, and the
		// backslashes end without saving, so show prints msgFile903.
		String tmpScreen = new Console().type("file", "add", "", "/no/such/folder", m_Home.getPath(), "*.log", ".*",
				"0", "24", "maybe", "\\\\", "show", "exit", "exit").exit();
		for (String tmpMessage : new String[] {ConfigResource.getMessage("msgCUIUtility004"), ConfigResource.getMessage("msgFile901"),
				ConfigResource.getMessage("msgFile902"), ConfigResource.getMessage("msgCUIUtility001", "1", "10000"),
				ConfigResource.getMessage("msgCUIUtility003"), ConfigResource.getMessage("msgFile903")}) {
			assertTrue(tmpMessage, tmpScreen.contains(tmpMessage));
		}
		assertTrue(grep(lines("ini/UCSConditionSRV_RemoveFile.ini"), "OtherFiles").isEmpty());
	}

	/** A change by another writer between the prompt and the save is reported and not overwritten. */
	@Test
	public void testReloadGuard() throws Exception {
		// One rule exists before the tool starts. Another row is added only after the prompt is on
		// screen, which models a second writer.
		write("ini/UCSConditionSRV_RemoveFile.ini", "OtherFiles[]=/a,.*,true,1,false,false");
		Console tmpConsole = new Console().type("file", "switch");
		tmpConsole.waitFor(ConfigResource.getMessage("msgFile401"));
		write("ini/UCSConditionSRV_RemoveFile.ini", "OtherFiles[]=/a,.*,true,1,false,false", "OtherFiles[]=/b,.*,true,1,false,false");
		// Answering 1 after the file changed gives msg9000. The file must keep both rows as
		// written, with /a still on.
		tmpConsole.type("1").waitFor(ConfigResource.getMessage("msg9000"));
		tmpConsole.type("exit", "exit").exit();
		assertEquals(Arrays.asList("OtherFiles[]=/a,.*,true,1,false,false", "OtherFiles[]=/b,.*,true,1,false,false"),
				lines("ini/UCSConditionSRV_RemoveFile.ini"));
	}

	private void writeAgentENV(String inPassword, boolean inMultiInstanceNode, int inPort) throws IOException {
		write("ini/UCSAgentENV.ini", "OwnerID=O1", "OwnerCD=owner1", "NodeID=N1", "WebServicePassword=" + inPassword,
				"WebGateFQDN=127.0.0.1", "WebGatePort=" + inPort, "WebGateID=0123456789ABCDEF0123456789ABCDEF", "AgentNodeType=110",
				"MultiInstanceNode=" + inMultiInstanceNode);
	}

	/**
	 * Creates parent folders and writes each argument as a UTF-8 line. It returns the file so a
	 * caller can mark it executable.
	 */
	private File write(String inName, String... inLines) throws IOException {
		File tmpFile = new File(m_Home, inName);
		tmpFile.getParentFile().mkdirs();
		Files.write(tmpFile.toPath(), Arrays.asList(inLines), StandardCharsets.UTF_8);
		return tmpFile;
	}

	private List<String> lines(String inName) throws IOException {
		return Files.readAllLines(new File(m_Home, inName).toPath(), StandardCharsets.UTF_8);
	}

	private static List<String> grep(List<String> inLines, String inPrefix) {
		// The list passed in is filtered in place and returned, not copied.
		inLines.removeIf(s -> !s.startsWith(inPrefix));
		return inLines;
	}

	/** One run of the tool: lines typed to it, its screen read back. */
	private class Console {

		private final Process m_Process;
		/**
		 * A StringBuffer is synchronized, so the test thread can search it while the reader thread
		 * appends.
		 */
		private final StringBuffer m_Screen = new StringBuffer();
		private final Thread m_Reader;

		Console() throws IOException {
			// Both paths are quoted, so spaces in them survive the shell that script starts.
			String tmpCommand = "'" + System.getProperty("java.home") + "/bin/java' -cp '" + System.getProperty("java.class.path")
					+ "' " + MainCUI.class.getName();
			// util-linux script: -q suppresses its own messages, -e returns the child's exit code,
			// -c gives the command, and /dev/null discards the typescript. Error output is merged
			// into what the reader sees.
			ProcessBuilder tmpBuilder = new ProcessBuilder("script", "-qec", tmpCommand, "/dev/null").redirectErrorStream(true);
			tmpBuilder.environment().put("UCS_HOME", m_Home.getPath());
			m_Process = tmpBuilder.start();
			m_Console = this;
			m_Reader = new Thread(() -> {
				char[] tmpBuffer = new char[4096];
				try (Reader tmpReader = new InputStreamReader(m_Process.getInputStream(), StandardCharsets.UTF_8)) {
					// Reading continues until end of stream, which comes when the tool and script
					// end.
					for (int n; (n = tmpReader.read(tmpBuffer)) >= 0;) {
						m_Screen.append(tmpBuffer, 0, n);
					}
				} catch (IOException e) {
					// the tool has ended
				}
			});
			m_Reader.start();
		}

		Console type(String... inLines) throws IOException {
			for (String tmpLine : inLines) {
				m_Process.getOutputStream().write((tmpLine + "\n").getBytes(StandardCharsets.UTF_8));
			}
			// The lines are written first and then flushed once, so the tool receives them
			// together.
			m_Process.getOutputStream().flush();
			return this;
		}

		void waitFor(String inText) throws InterruptedException {
			// The loop polls up to 300 times 100 ms, about 30 s, and on failure reports the whole
			// screen.
			for (int i = 0; i < 300 && m_Screen.indexOf(inText) < 0; i++) {
				Thread.sleep(100);
			}
			if (m_Screen.indexOf(inText) < 0) {
				fail("not shown: " + inText + "\n" + m_Screen);
			}
		}

		/** Waits for the tool to end by itself (the lines typed end with exit) and gives its screen. */
		String exit() throws Exception {
			// Closing input sends end of file to the terminal, then the tool gets 60 s to end.
			// Joining the reader makes sure its last output is in m_Screen before the screen is
			// returned.
			m_Process.getOutputStream().close();
			assertTrue("the tool did not end:\n" + m_Screen, m_Process.waitFor(60, TimeUnit.SECONDS));
			m_Reader.join(5000);
			assertEquals(m_Screen.toString(), 0, m_Process.exitValue());
			// the terminal ends its lines with CR LF
			return m_Screen.toString().replace("\r\n", "\n");
		}
	}
}
