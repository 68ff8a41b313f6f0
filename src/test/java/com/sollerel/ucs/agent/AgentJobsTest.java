/*
 * Tests the agent's background jobs against a WebGateStub server that AgentTestEnv starts once for
 * the class. The jobs covered are sending queued monitor files, logging a delay and its recovery,
 * writing service status records, sending the start message directly, applying an uploaded INI
 * bundle and refusing a second agent. setData lines steer how the server replies, and
 * getReceivedRecords reads back what it took. The "agentd" logger writes into s_Log, which is
 * shared by every test and never cleared, so tests either search it for their own messages or read
 * only the text after a remembered length.
 */
package com.sollerel.ucs.agent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;
import static org.junit.Assume.assumeTrue;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.CryptoP1;
import com.sollerel.bridge.common.EnvironmentInfo;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.common.INILeadingNotification;
import com.sollerel.ucs.common.PoolFolder;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.InformationMessageMonitorRecord;
import com.sollerel.ucs.monitor.ServiceMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;

import java.io.File;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The agent daemon's jobs, through its own classes, against the web service stand-in. Where the
 * code runs "service ... stop", the command runs as it is (no such service in CI).
 */
public class AgentJobsTest {

	/**
	 * Messages must reach this logger, or a child of it, to show up in s_Log; MonitorDirect is
	 * also handed this logger.
	 */
	private static final Logger log4j = Logger.getLogger("agentd");

	/**
	 * Created once in setUpClass: it starts the server on a free port and rewrites UCSAgentENV.ini
	 * to point at it, so it must exist before any agent class reads INIAgentENV.
	 */
	private static AgentTestEnv s_Env;

	/**
	 * Collects everything logged during the whole class, because the appender below writes into it
	 * and nothing resets it.
	 */
	private static StringWriter s_Log = new StringWriter();

	private static WriterAppender s_Appender = new WriterAppender(new SimpleLayout(), s_Log);

	@BeforeClass
	public static void setUpClass() throws Exception {
		// Must run before the appender is added and before any test builds agent objects, which
		// read the settings this writes.
		s_Env = new AgentTestEnv();
		log4j.addAppender(s_Appender);
	}

	@AfterClass
	public static void tearDownClass() throws Exception {
		// Removing the appender first keeps later logging out of the static buffer; close then
		// stops the server, deletes its data and this owner's pool folder, and puts back the
		// previous UCSAgentENV.ini.
		log4j.removeAppender(s_Appender);
		s_Env.close();
	}

	@Before
	public void setUp() throws Exception {
		// Leaves only the account line, so the server gives its normal replies until a test adds a
		// monitorreply line.
		s_Env.setData("");
		// Clearing the server's received records and the owner's pool folder makes counts and
		// get(0) refer to this test alone.
		AgentTestEnv.delete(new File(s_Env.m_DataFolder, "monitor"));
		AgentTestEnv.delete(new File(INIConfig.getPoolFolderPath(), AgentTestEnv.OWNER_CD));
	}

	/** Queues one record as the send commands do, aged so that the worker takes it. */
	private static File queue(String inMessage, long inAgeMilliseconds) {
		// saveRecord writes one file into the owner's Queue folder, and the test then finds it
		// there by the returned file name.
		String tmpName = UCSMonitorFile.saveRecord(new InformationMessageMonitorRecord(inMessage)).getSaveFileName();
		File tmpFile = new File(PoolFolder.getQueueFolderPath(AgentTestEnv.OWNER_CD), tmpName);
		// Back-dating is also what the delay check measures: logsADelayAndItsRecovery passes
		// 600000 ms so that the file reads as ten minutes old.
		tmpFile.setLastModified(System.currentTimeMillis() - inAgeMilliseconds);
		return tmpFile;
	}

	private static String getMessage(AbstractUCSMonitorRecord inRecord) {
		// A record that is not a message record throws ClassCastException here, which ends the
		// test with an error.
		return ((AbstractMessageMonitorRecord) inRecord).getMessage();
	}

	/** A process that the code takes for the daemon of this jar. */
	private static Process startFakeDaemon(String inJar) throws Exception {
		// exec -a makes sleep replace bash with argv[0] set to "java -jar <jar>", so a process
		// search for that command line matches; the process ends by itself after 60 seconds.
		return new ProcessBuilder("bash", "-c", "exec -a 'java -jar " + inJar + "' sleep 60").start();
	}

	@Test
	public void sendsQueuedFilesAndHandlesEachReply() throws Exception {
		MonitorFileCheckQueue tmpQueue = new MonitorFileCheckQueue();
		MonitorFileCheckWorkerThread tmpWorker = new MonitorFileCheckWorkerThread(tmpQueue);
		// The owner instance is keyed by OWNER_CD, so the worker reads that owner's Queue folder
		// under the pool path.
		MonitorFileCheckQueueInstance tmpOwner = new MonitorFileCheckQueueInstance(AgentTestEnv.OWNER_CD);
		// the folders the condition daemon cleans
		File tmpPool = new File(INIConfig.getPoolFolderPath(), AgentTestEnv.OWNER_CD);

		// With the server answering monitor uploads with 2000, watch() moves the file into Temp
		// and the server keeps nothing.
		s_Env.setData("monitorreply\t2000\n");
		File tmpFile = queue("first", 5000);
		tmpQueue.enqueue(tmpOwner);
		// watch() handles the enqueued owner; the later steps call execQueue directly for the same
		// owner without enqueuing it again.
		tmpWorker.watch();
		assertTrue(new File(tmpPool, "Temp/" + tmpFile.getName()).exists());
		assertEquals(0, s_Env.getReceivedRecords().size());

		s_Env.setData("");
		// With normal replies restored, the file waiting in Temp is sent, recorded by the server
		// and moved to Trash.
		tmpWorker.execQueue(tmpOwner);
		assertTrue(new File(tmpPool, "Trash/" + tmpFile.getName()).exists());
		assertEquals("first", getMessage(s_Env.getReceivedRecords().get(0)));

		s_Env.setData("monitorreply\t4000\n");
		tmpFile = queue("second", 5000);
		tmpWorker.execQueue(tmpOwner);
		// Reply 4000 leaves the file in Queue with the suffix _ignore, so later runs pass over it.
		assertTrue(new File(tmpPool, "Queue/" + tmpFile.getName() + "_ignore").exists());

		// the worker also stops the watch and agent services here
		s_Env.setData("monitorreply\t3000\n");
		tmpFile = queue("third", 5000);
		tmpWorker.execQueue(tmpOwner);
		// Reply 3000 leaves it with the suffix _exception, and the server still holds only the
		// "first" record.
		assertTrue(new File(tmpPool, "Queue/" + tmpFile.getName() + "_exception").exists());
		assertEquals(1, s_Env.getReceivedRecords().size());
	}

	@Test
	public void logsADelayAndItsRecovery() throws Exception {
		MonitorFileCheckWorkerThread tmpWorker = new MonitorFileCheckWorkerThread(new MonitorFileCheckQueue());
		MonitorFileCheckQueueInstance tmpOwner = new MonitorFileCheckQueueInstance(AgentTestEnv.OWNER_CD);
		// ten minutes old, over MonitorFileDelayTimeSeconds (180)
		File tmpFile = queue("late", 600000);
		// The warning is built as the worker builds it; the arguments match one queued file that
		// is 600000 ms, or ten minutes, old, and its modification time in the default date format.
		String tmpWarning = LogResource.getMessage("msgAgent211", AgentTestEnv.OWNER_CD, "1", "10",
				UTCDate.convertDate2DefaultDateFormatString(new Date(tmpFile.lastModified())));

		tmpWorker.execQueue(tmpOwner);
		assertTrue(s_Log.toString().contains(tmpWarning));
		// The owner keeps the delay state, so the next check can report the recovery.
		assertTrue(tmpOwner.getIsDelayError());

		// the file was sent; the next check (due after MonitorFileDelayCheckIntervalSeconds) finds none
		tmpOwner.setNextDelayCheckTime(0);
		tmpWorker.execQueue(tmpOwner);
		// Only because the check time was reset does this run check again; with the queue now
		// empty, it clears the flag and logs msgAgent212.
		assertFalse(tmpOwner.getIsDelayError());
		assertTrue(s_Log.toString().contains(LogResource.getMessage("msgAgent212", AgentTestEnv.OWNER_CD)));
	}

	@Test
	public void writesAServiceRecordWhenTheStatusChanges() throws Exception {
		// an installed service of this machine stands for a UCS service (not ucswatchd, whose loss stops the agent)
		String tmpService = null;
		// list() returns null when the folder is absent; the loop then sees no names, and the
		// assumption below skips the test.
		String[] tmpInstalled = new File("/etc/init.d").list();
		for (String tmpName : tmpInstalled == null ? new String[0] : tmpInstalled) {
			// Keeps the last listed name not starting with "ucs"; File.list gives no fixed order,
			// so the service chosen can differ between machines.
			tmpService = tmpName.startsWith("ucs") ? tmpService : tmpName;
		}
		assumeTrue(tmpService != null);
		// The fractional argument gives a command line that the escaped pattern "sleep 42\\.4242"
		// matches and that nothing else on the machine is likely to have.
		Process tmpDaemon = new ProcessBuilder("sleep", "42.4242").start();
		// The PID file in the lock folder, named after the service, points the task at the sleep
		// process.
		AgentTestEnv.write(new File(INIConfig.getLockFileFolderPath(), tmpService + ".pid"), tmpDaemon.pid() + "\n");
		UCSServiceCheckTask tmpTask = new UCSServiceCheckTask(tmpService, "sleep 42\\.4242", 60);
		try {
			// The first run writes a record, the second finds no change, and after the process is
			// gone the third writes another; the expected list has codes 10 then 20.
			tmpTask.executeTask();
			// no change within ServiceMonitorIntervalSeconds: no record
			tmpTask.executeTask();
			tmpDaemon.destroy();
			// Waiting for the process to end makes sure the third check sees it gone.
			tmpDaemon.waitFor();
			tmpTask.executeTask();
		} finally {
			tmpDaemon.destroy();
			// The second destroy does nothing if the process has already ended; removing the PID
			// file keeps the borrowed service name from pointing at a dead process.
			ProcessUtility.deletePIDFile(tmpService);
		}
		File[] tmpFiles = new File(PoolFolder.getQueueFolderPath(AgentTestEnv.OWNER_CD)).listFiles();
		// Sorting by name lets the assertion expect the first record before the second.
		Arrays.sort(tmpFiles);
		List<String> tmpRecords = new ArrayList<String>();
		for (File tmpFile : tmpFiles) {
			for (AbstractUCSMonitorRecord tmpRecord : new UCSMonitorFile(tmpFile.getPath()).getRecordList()) {
				// setUp emptied the pool, so every queued file here came from this task and holds
				// service records only.
				ServiceMonitorRecord tmpServiceRecord = (ServiceMonitorRecord) tmpRecord;
				tmpRecords.add(tmpServiceRecord.getServiceName() + ":" + tmpServiceRecord.getServiceStatusCode());
			}
		}
		assertEquals(Arrays.asList(tmpService + ":10", tmpService + ":20"), tmpRecords);
	}

	@Test
	public void sendsTheStartMessageDirectlyWhenTheNoticeAsksForIt() throws Exception {
		File tmpINI = new File(INIConfig.getINIFileFolderPath(), INILeadingNotification.FILE_NAME);
		// The notice turns the start message on and the stop message off, so one of the two calls
		// below should reach the server.
		AgentTestEnv.write(tmpINI, "UseServiceStart=true\nUseServiceStop=false\n");
		try {
			MonitorDirect tmpDirect = new MonitorDirect(log4j);
			tmpDirect.sendAgentStart();
			tmpDirect.sendAgentStop();
		} finally {
			// Deleted in finally so that later tests do not read this notice setting.
			tmpINI.delete();
		}
		List<AbstractUCSMonitorRecord> tmpReceived = s_Env.getReceivedRecords();
		assertEquals(1, tmpReceived.size());
		assertEquals(LogResource.getMessage("msgAgent1000"), getMessage(tmpReceived.get(0)));
		// A direct send goes straight to the server, so nothing is left in the owner's Queue
		// folder.
		assertEquals(0, new File(PoolFolder.getQueueFolderPath(AgentTestEnv.OWNER_CD)).list().length);
	}

	@Test
	public void appliesTheNodesINIBundleAndRefusesOneOfAnotherPassword() throws Exception {
		// the thread runs "service ucsconditiond start": not where that would start a real daemon
		assumeFalse(EnvironmentInfo.existService("ucsconditiond"));
		File tmpINIFolder = new File(INIConfig.getINIFileFolderPath());
		File tmpServiceWatch = new File(tmpINIFolder, "UCSServiceWatch.ini");
		// These old settings are what the thread must back up before it overwrites them.
		AgentTestEnv.write(tmpServiceWatch, "ServiceNames[]=old\n");
		// the bundle that another instance of this node uploads (ucsconfig export cloud)
		File tmpOther = Files.createTempDirectory("instance").toFile();
		AgentTestEnv.write(new File(tmpOther, "UCSServiceWatch.ini"), "ServiceNames[]=cron\nServiceNames[]=ssh\n");
		AgentTestEnv.write(new File(tmpOther, INILeadingNotification.FILE_NAME), "UseCloudSetting=true\n");
		ExportFile tmpBundle = new ExportFile(log4j);
		tmpBundle.loadFolder(tmpOther.getPath());
		// The upload number returned by the server is what the thread should record once it has
		// applied this bundle.
		int tmpNumber = new UCSWebGate2Client().uploadINIFile(tmpBundle.getTextData()).getOutUploadNumber();

		Process tmpWatch = startFakeDaemon("ucswatch.jar");
		// A living process with the watch jar's command line and a ucswatchd PID file let the
		// thread find the watch service running.
		AgentTestEnv.write(new File(INIConfig.getLockFileFolderPath(), "ucswatchd.pid"), tmpWatch.pid() + "\n");
		AgentSRVStarter tmpStarter = new AgentSRVStarter();
		// what AgentSRVStarter.init() sets before it starts the thread
		Field tmpDirect = AgentSRVStarter.class.getDeclaredField("fMonitorDirect");
		tmpDirect.setAccessible(true);
		tmpDirect.set(tmpStarter, new MonitorDirect(log4j));
		UpdateINIFileThread tmpThread = new UpdateINIFileThread(tmpStarter, 120);
		try {
			// One pass replaces the file, records the upload number, makes one backup folder
			// holding the old file and sends msgAgent1002.
			tmpThread.watch();
			assertEquals(Arrays.asList("ServiceNames[]=cron", "ServiceNames[]=ssh"), Files.readAllLines(tmpServiceWatch.toPath()));
			assertEquals(tmpNumber, INIDefineUp.getInstance().getINIFileUploadNumber());
			File[] tmpBackups = new File(tmpINIFolder, "Backup").listFiles();
			assertEquals(1, tmpBackups.length);
			assertEquals(Arrays.asList("ServiceNames[]=old"), Files.readAllLines(new File(tmpBackups[0], "UCSServiceWatch.ini").toPath()));
			assertEquals(LogResource.getMessage("msgAgent1002"), getMessage(s_Env.getReceivedRecords().get(0)));

			BSTRX tmpFile = new BSTRX(2);
			tmpFile.setItems(new String[] { "UCSServiceWatch.ini", "ServiceNames[]=sealed-elsewhere" });
			// A two-item bundle of a file name and its text, sealed with a password other than the
			// agent's; the next pass must leave the file, the upload number and the single backup
			// unchanged.
			new UCSWebGate2Client().uploadINIFile(new String[] { new CryptoP1("another-password").encode(tmpFile.getPlain()) });
			tmpThread.watch();
			assertEquals(Arrays.asList("ServiceNames[]=cron", "ServiceNames[]=ssh"), Files.readAllLines(tmpServiceWatch.toPath()));
			assertEquals(tmpNumber, INIDefineUp.getInstance().getINIFileUploadNumber());
			assertEquals(1, new File(tmpINIFolder, "Backup").list().length);

			// a bundle applied while the watch service does not come up: the thread waits for it
			// until the agent asks it to stop
			tmpWatch.destroy();
			tmpWatch.waitFor();
			new UCSWebGate2Client().uploadINIFile(tmpBundle.getTextData());
			// Remembering the length lets the poll below search only the text logged after this
			// point.
			int tmpLogLength = s_Log.getBuffer().length();
			tmpThread.start();
			// Polls every 100 ms, up to 300 times, which is about 30 seconds, until msgAgent005
			// appears.
			for (int i = 0; i < 300 && !s_Log.getBuffer().substring(tmpLogLength).contains(LogResource.getMessage("msgAgent005")); i++) {
				Thread.sleep(100);
			}
			tmpThread.stopRequest();
			// join waits at most 20 seconds; the assertion then requires that stopRequest ended
			// the thread within that time.
			tmpThread.join(20000);
			assertFalse(tmpThread.isAlive());
		} finally {
			tmpWatch.destroy();
			ProcessUtility.deletePIDFile("ucswatchd");
			AgentTestEnv.delete(tmpOther);
			AgentTestEnv.delete(new File(tmpINIFolder, "Backup"));
			// Removes the INI files this test and the thread wrote, so later tests start without
			// them.
			for (String tmpName : new String[] { "UCSServiceWatch.ini", INILeadingNotification.FILE_NAME, "UCSDefineUp.ini" }) {
				new File(tmpINIFolder, tmpName).delete();
			}
		}
	}

	@Test
	public void aSecondAgentExitsWithMsgAgent900() throws Exception {
		// The fake process makes a running ucsagent.jar appear to exist.
		Process tmpFirst = startFakeDaemon("ucsagent.jar");
		// The second agent runs in a child JVM with this test's classpath; merging stderr into
		// stdout lets one read collect all its messages.
		Process tmpSecond = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), AgentSRVStarter.class.getName()).redirectErrorStream(true).start();
		try {
			// Fails if the child is still running after 30 seconds.
			assertTrue(tmpSecond.waitFor(30, TimeUnit.SECONDS));
			assertEquals(1, tmpSecond.exitValue());
			// Read after the child has exited, so the whole output is already there.
			String tmpOutput = new String(tmpSecond.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			assertTrue(tmpOutput, tmpOutput.contains(LogResource.getMessage("msgAgent900")));
		} finally {
			tmpSecond.destroy();
			tmpFirst.destroy();
		}
	}
}
