/*
 * Drives the condition daemon's three clean-up tasks directly, on files that make back-dates by a
 * set number of hours, and runs its starter in a child JVM. The INI folder comes from INIConfig
 * and is shared by every test here. writeSettings and removeSettings bracket the class, and the
 * tests using UCSConditionSRV_RemoveFile.ini delete it first, because INIConditionSRV_RemoveFile
 * is a shared instance. The starter tests give the child an install root of its own through
 * UCS_HOME and read either its printed output or its log.
 */
package com.sollerel.ucs.condition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.DailyRollingFileAppender;
import org.apache.log4j.Logger;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The condition daemon's three clean-up tasks on folders made here, its settings and its start
 * checks. UCSConditionSRV.ini is written before this class loads INIConditionSRV.
 */
public class ConditionSRVTest {

	/**
	 * HOUR is one hour in milliseconds. HEX is a 32-hex-digit string, used both in monitor file
	 * names and as a valid WebGateID.
	 */
	private static final long HOUR = 60L * 60 * 1000;
	private static final String HEX = "0123456789ABCDEF0123456789ABCDEF";
	private static final File INI_FOLDER = new File(INIConfig.getINIFileFolderPath());
	private static final File REMOVEFILE_INI = new File(INI_FOLDER, "UCSConditionSRV_RemoveFile.ini");

	@BeforeClass
	public static void writeSettings() throws Exception {
		INI_FOLDER.mkdirs();
		// The interval of 2 written here is what createIfNotExists is later expected to carry into
		// the remove-file settings.
		Files.write(new File(INI_FOLDER, "UCSConditionSRV.ini").toPath(), Arrays.asList("OtherFileDeleteIntervalHours=2"));
		REMOVEFILE_INI.delete();
	}

	@AfterClass
	public static void removeSettings() {
		new File(INI_FOLDER, "UCSConditionSRV.ini").delete();
		REMOVEFILE_INI.delete();
	}

	/** Makes the file (and its folders) with a modification time hours ago. */
	private static File make(File inFile, double inHoursAgo) throws Exception {
		inFile.getParentFile().mkdirs();
		inFile.createNewFile();
		// The age is converted to milliseconds: 0.5 hours becomes now minus 1800000 ms.
		// createNewFile leaves an existing file alone, but its time is still reset.
		inFile.setLastModified(System.currentTimeMillis() - (long) (inHoursAgo * HOUR));
		return inFile;
	}

	private static void delete(File inFile) {
		// Deletes depth-first. listFiles gives null for a plain file or a missing path, so those
		// have no children and are deleted directly.
		File[] tmpChildren = inFile.listFiles();
		for (File tmpChild : tmpChildren == null ? new File[0] : tmpChildren) {
			delete(tmpChild);
		}
		inFile.delete();
	}

	@Test
	public void logFileDeleteTaskDeletesRolledLogsPastTheKeepLimit() throws Exception {
		// the names that the daemons' log4j appenders give their rolled files
		DailyRollingFileAppender tmpAppender = (DailyRollingFileAppender) Logger.getLogger("conditiond").getAppender("conditiond");
		SimpleDateFormat tmpRoll = new SimpleDateFormat(tmpAppender.getDatePattern());
		String tmpName = "condtest.log";
		// With the keep limit of 2, the rolled file dated 72 hours back is deleted and the one
		// dated 24 hours back is kept.
		File tmpOld = make(new File(INIConfig.getLogFolderPath(), tmpName + tmpRoll.format(new Date(System.currentTimeMillis() - 72 * HOUR))), 72);
		File tmpYoung = make(new File(INIConfig.getLogFolderPath(), tmpName + tmpRoll.format(new Date(System.currentTimeMillis() - 24 * HOUR))), 24);
		// The current log carries no date suffix. It survives despite being 72 hours old, so only
		// rolled names are candidates.
		File tmpCurrent = make(new File(INIConfig.getLogFolderPath(), tmpName), 72);
		try {
			new LogFileDeleteTask(2).run();
			assertFalse(tmpOld.exists());
			assertTrue(tmpYoung.exists());
			assertTrue(tmpCurrent.exists());
		} finally {
			tmpOld.delete();
			tmpYoung.delete();
			tmpCurrent.delete();
		}
	}

	@Test
	public void monitorFileDeleteTaskDeletesOldSentAndRejectedFiles() throws Exception {
		File tmpOwner = new File(INIConfig.getPoolFolderPath(), "CONDTEST");
		// The name follows the monitor file shape: a UTC stamp, an underscore, 32 hex digits and
		// .ucsmonitor. Suffixes _exception and _ignore are added below.
		String tmpName = "UTC20240101000000_" + HEX + ".ucsmonitor";
		try {
			File tmpTrashOld = make(new File(tmpOwner, "Trash/" + tmpName), 2);
			File tmpTrashYoung = make(new File(tmpOwner, "Trash/UTC20240101000001_" + HEX + ".ucsmonitor"), 0.5);
			File tmpException = make(new File(tmpOwner, "Queue/" + tmpName + "_exception"), 4);
			File tmpIgnoreOld = make(new File(tmpOwner, "Queue/" + tmpName + "_ignore"), 4);
			File tmpIgnoreYoung = make(new File(tmpOwner, "Queue/UTC20240101000001_" + HEX + ".ucsmonitor_ignore"), 2);
			// Plain files in Queue and Temp are 240 hours old yet must stay; only Trash files and
			// the suffixed files in Queue are aged out. The thresholds work like this: in Trash, 2
			// h is past 1 h so that file goes, while 0.5 h stays; in Queue, 4 h is past 3 h so
			// those go, while 2 h stays.
			File tmpQueued = make(new File(tmpOwner, "Queue/" + tmpName), 240);
			File tmpTemp = make(new File(tmpOwner, "Temp/" + tmpName), 240);

			// Trash keeps 1 hour, the exception and ignore files in Queue 3 hours
			new MonitorFileDeleteTask(1, 3).run();
			assertFalse(tmpTrashOld.exists());
			assertTrue(tmpTrashYoung.exists());
			assertFalse(tmpException.exists());
			assertFalse(tmpIgnoreOld.exists());
			assertTrue(tmpIgnoreYoung.exists());
			assertTrue(tmpQueued.exists());
			assertTrue(tmpTemp.exists());
		} finally {
			// The whole owner folder is removed from the shared pool folder, whatever the
			// assertions found.
			delete(tmpOwner);
		}
	}

	@Test
	public void otherFileDeleteTaskAppliesEachRowOfTheRemoveFileSettings() throws Exception {
		File tmpRoot = Files.createTempDirectory("condtest").toFile();
		File tmpFlat = new File(tmpRoot, "flat");
		File tmpDeep = new File(tmpRoot, "deep");
		File tmpOff = new File(tmpRoot, "off");
		try {
			File tmpFlatOld = make(new File(tmpFlat, "a.tmp"), 2);
			File tmpFlatYoung = make(new File(tmpFlat, "b.tmp"), 0.5);
			File tmpFlatOther = make(new File(tmpFlat, "c.txt"), 2);
			// The flat row does not reach this file in a subfolder. The deep row, with both
			// trailing flags true, deletes its own sub/d.tmp and also the empty folder, which is
			// aged 2 hours.
			File tmpFlatSub = make(new File(tmpFlat, "sub/d.tmp"), 2);
			File tmpDeepSub = make(new File(tmpDeep, "sub/d.tmp"), 2);
			File tmpDeepEmpty = new File(tmpDeep, "empty");
			tmpDeepEmpty.mkdirs();
			tmpDeepEmpty.setLastModified(System.currentTimeMillis() - 2 * HOUR);
			File tmpOffOld = make(new File(tmpOff, "a.tmp"), 2);

			// an absent file is created from UCSConditionSRV.ini, as the daemon's start does
			REMOVEFILE_INI.delete();
			INIConditionSRV_RemoveFile tmpINI = INIConditionSRV_RemoveFile.getInstance();
			tmpINI.reload();
			tmpINI.createIfNotExists();
			assertTrue(REMOVEFILE_INI.exists());
			assertEquals(2, tmpINI.getOtherFileDeleteIntervalHours());

			// rows as the console tool's file add and file switch write them, read back from the file
			tmpINI.addOtherFile(tmpFlat.getPath(), "\\.tmp$", 1, false, false);
			tmpINI.addOtherFile(tmpDeep.getPath(), "\\.tmp$", 1, true, true);
			tmpINI.addOtherFile(tmpOff.getPath(), "\\.tmp$", 1, false, false);
			// Item 2 of a row is its on/off flag. Setting it to "false" turns the last row off, so
			// the old file under "off" stays.
			tmpINI.getOtherFiles().get(tmpINI.getOtherFiles().size() - 1).getItemList().set(2, "false");
			tmpINI.save();
			// Moving the file's time back 10 s makes it differ from the time left by save. The
			// assertion expects reload then to read the file again.
			REMOVEFILE_INI.setLastModified(REMOVEFILE_INI.lastModified() - 10000);
			assertTrue(tmpINI.reload());

			// The task gets the rows as read back from the file, so what is tested is what the
			// file actually holds.
			new OtherFileDeleteTask(tmpINI.getOtherFiles()).run();
			assertFalse(tmpFlatOld.exists());
			assertTrue(tmpFlatYoung.exists());
			assertTrue(tmpFlatOther.exists());
			assertTrue(tmpFlatSub.exists());
			assertFalse(tmpDeepSub.exists());
			assertFalse(tmpDeepEmpty.exists());
			assertTrue(tmpOffOld.exists());
		} finally {
			delete(tmpRoot);
		}
	}

	@Test
	public void removeFileSettingsKeepValuesAndListsThroughSaveAndReload() throws Exception {
		INIConditionSRV_RemoveFile tmpINI = INIConditionSRV_RemoveFile.getInstance();
		// a missing file gives the defaults
		REMOVEFILE_INI.delete();
		tmpINI.reload();
		// Without the file the interval defaults to 1, not the 2 from UCSConditionSRV.ini. Only
		// createIfNotExists carries that value over.
		assertEquals(1, tmpINI.getOtherFileDeleteIntervalHours());
		assertTrue(tmpINI.getOtherFiles().isEmpty());

		// a missing key gives its default, a list is read
		String tmpRow = "OtherFiles[]=/nonexistent/condtest,\\\\.log$,true,5,false,false";
		Files.write(REMOVEFILE_INI.toPath(), Arrays.asList(tmpRow));
		tmpINI.reload();
		assertEquals(1, tmpINI.getOtherFileDeleteIntervalHours());
		assertEquals("\\.log$", tmpINI.getOtherFiles().get(0).getItems()[1]);

		// a single value and list items holding separators, quotes and backslashes survive save and reload
		Files.write(REMOVEFILE_INI.toPath(), Arrays.asList("OtherFileDeleteIntervalHours=4", tmpRow));
		tmpINI.reload();
		// The folder holds a comma, a space and quotes, and the pattern holds a comma, an equals
		// sign and a backslash. All must return unchanged after save and reload.
		tmpINI.addOtherFile("/tmp/a,b \"c\"", "^x\\d+,y=$", 7, true, false);
		tmpINI.save();
		REMOVEFILE_INI.setLastModified(REMOVEFILE_INI.lastModified() - 10000);
		assertTrue(tmpINI.reload());
		assertEquals(4, tmpINI.getOtherFileDeleteIntervalHours());
		assertEquals(2, tmpINI.getOtherFiles().size());
		assertEquals(Arrays.asList("/tmp/a,b \"c\"", "^x\\d+,y=$", "true", "7", "true", "false"),
				Arrays.asList(tmpINI.getOtherFiles().get(1).getItems()));
		// The file is removed so that other tests start without it.
		REMOVEFILE_INI.delete();
	}

	@Test
	public void starterRefusesInvalidAgentSettingsAndASecondDaemon() throws Exception {
		// The starter exits the JVM, so it runs in a child JVM on an install root made here.
		// complete agent settings but for a WebGateID that is not 32 hex digits
		File tmpHome = installRoot("XYZ");
		Process tmpOther = null;
		try {
			// The invalid WebGateID makes the starter print msg991 and exit with 1, before any PID
			// file is written.
			assertEquals(LogResource.getMessage("msg991"), runStarter(tmpHome));
			assertFalse(new File(tmpHome, "lock/ucsconditiond.pid").exists());

			// a process that the starter takes for a running condition daemon
			tmpOther = new ProcessBuilder("bash", "-c", "exec -a 'java -jar ucscondition.jar' sleep 60").start();
			// The settings are still invalid here, so getting msgCond900 rather than msg991 shows
			// the starter checks for a running daemon before it checks the settings.
			assertEquals(LogResource.getMessage("msgCond900"), runStarter(tmpHome));
		} finally {
			if (tmpOther != null) {
				tmpOther.destroy();
			}
			delete(tmpHome);
		}
	}

	@Test
	public void starterSchedulesTheTasksForAMonthlyInterval() throws Exception {
		File tmpHome = installRoot(HEX);
		// 720 hours is 30 days for each task. A start wait of 0 lets the scheduling message appear
		// at once.
		Files.write(new File(tmpHome, "ini/UCSConditionSRV.ini").toPath(), Arrays.asList("ServiceStartWaitSeconds=0",
				"UCSLogFileDeleteIntervalHours=720", "MonitorFileDeleteIntervalHours=720", "OtherFileDeleteIntervalHours=720"));
		Process tmpProcess = startStarter(tmpHome);
		try {
			File tmpLog = new File(tmpHome, "log/conditiond.log");
			String tmpText = "";
			// The loop polls up to 300 times 100 ms, which is 30 s. It re-reads the whole log each
			// time and stops at msgCond003 or at the first "Exception".
			for (int i = 0; i < 300 && !tmpText.contains(LogResource.getMessage("msgCond003")) && !tmpText.contains("Exception"); i++) {
				Thread.sleep(100);
				tmpText = tmpLog.exists() ? new String(Files.readAllBytes(tmpLog.toPath()), StandardCharsets.UTF_8) : "";
			}
			assertTrue(tmpText, tmpText.contains(LogResource.getMessage("msgCond003")));
		} finally {
			tmpProcess.destroy();
			// Waiting for the child to end before deleting the root keeps it from writing into a
			// folder that is being removed.
			tmpProcess.waitFor();
			delete(tmpHome);
		}
	}

	/** An install root made here, with complete agent settings but for the WebGateID given. */
	private static File installRoot(String inWebGateID) throws Exception {
		File tmpHome = Files.createTempDirectory("condtest").toFile();
		new File(tmpHome, "ini").mkdirs();
		Files.write(new File(tmpHome, "ini/UCSAgentENV.ini").toPath(), Arrays.asList("OwnerID=O1", "OwnerCD=OWN1", "NodeID=N1",
				"WebServicePassword=p", "WebGateFQDN=127.0.0.1", "WebGatePort=18080", "WebGateID=" + inWebGateID, "AgentNodeType=110"));
		return tmpHome;
	}

	private static Process startStarter(File inHome) throws Exception {
		// The child uses the same java binary and class path, and UCS_HOME points it at the given
		// root. Its error stream is discarded, so only standard output is read.
		ProcessBuilder tmpBuilder = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", System.getProperty("java.class.path"), ConditionSRVStarter.class.getName());
		tmpBuilder.environment().put("UCS_HOME", inHome.getPath());
		tmpBuilder.redirectError(ProcessBuilder.Redirect.DISCARD);
		return tmpBuilder.start();
	}

	/** Runs ConditionSRVStarter.main and returns what it printed; it must exit with 1. */
	private static String runStarter(File inHome) throws Exception {
		Process tmpProcess = startStarter(inHome);
		// Standard output is read only after the process has ended within 60 s.
		boolean tmpExited = tmpProcess.waitFor(60, TimeUnit.SECONDS);
		String tmpOutput = tmpExited ? new String(tmpProcess.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim() : "";
		// a daemon that did not refuse runs on
		tmpProcess.destroy();
		// The assertTrue comes before exitValue, because exitValue throws
		// IllegalThreadStateException while the process is still running.
		assertTrue(tmpExited);
		assertEquals(1, tmpProcess.exitValue());
		return tmpOutput;
	}
}
