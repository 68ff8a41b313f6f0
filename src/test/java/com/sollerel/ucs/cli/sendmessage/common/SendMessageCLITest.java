/*
 * Checks the plain error, warning and info send commands, each run through its own CLITestInstall,
 * with check comparing the queued records. The tests cover the places the text can come from
 * (arguments, a file, standard input, Base64), node and owner level, the hourly limit read from
 * UCSSendCommand.ini, and refusal before set-up. The exit codes seen are 0 for a queued message,
 * 12 for bad input, 20 at the limit and 16 when the install is not set up.
 */
package com.sollerel.ucs.cli.sendmessage.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.cli.common.CLITestInstall;
import com.sollerel.ucs.cli.sendmessage.senderror.SendErrorCLI;
import com.sollerel.ucs.cli.sendmessage.sendinfo.SendInfoCLI;
import com.sollerel.ucs.cli.sendmessage.sendwarning.SendWarningCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendMessageCLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	/**
	 * check casts to the message record type, so a record of another class fails with
	 * ClassCastException. It then compares the type code, the text, the node ID, the install's
	 * owner code and the watcher name, which is the UCS-command watcher type number written as a
	 * string.
	 */
	private static AbstractMessageMonitorRecord check(AbstractUCSMonitorRecord inRecord, int inType, String inMessage, String inNodeID)
	{
		AbstractMessageMonitorRecord tmpRecord = (AbstractMessageMonitorRecord) inRecord;
		assertEquals(inType, tmpRecord.getRecType());
		assertEquals(inMessage, tmpRecord.getMessage());
		assertEquals(inNodeID, tmpRecord.getNodeID());
		assertEquals(CLITestInstall.OWNER_CD, tmpRecord.getOwnerCD());
		assertEquals(String.valueOf(AbstractUCSMonitorRecord.WATCHER_TYPE_UCS_COMMAND), tmpRecord.getWatcherName());
		return tmpRecord;
	}

	@Test
	public void sendErrorQueuesMessageAtNodeLevel() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		// The words after -m arrive as separate arguments and are joined by one space into "disk
		// full". 900 is the error type, and the node level gives the install's node ID NID-T.
		assertEquals(0, tmpInstall.run(SendErrorCLI.class, "-m", "disk", "full"));
		List<AbstractUCSMonitorRecord> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(1, tmpRecords.size());
		check(tmpRecords.get(0), 900, "disk full", "NID-T");
	}

	@Test
	public void sendWarningReadsFileAndStandardInput() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		File tmpFile = m_Folder.newFile("message.txt");
		Files.write(tmpFile.toPath(), "load high\nsecond line".getBytes(StandardCharsets.UTF_8));
		assertEquals(0, tmpInstall.run(SendWarningCLI.class, "-f", tmpFile.getPath()));
		// "*in" makes the command read standard input, which runWithInput supplies. Both the
		// file's inner newline and the trailing newline from standard input are kept in the stored
		// message.
		assertEquals(0, tmpInstall.runWithInput(SendWarningCLI.class, "from stdin\n", "-f", "*in", "-e", "utf8"));
		// A missing file is refused with 12 and queues nothing, which is why only two records are
		// expected.
		assertEquals(12, tmpInstall.run(SendWarningCLI.class, "-f", new File(m_Folder.getRoot(), "none.txt").getPath()));
		List<AbstractUCSMonitorRecord> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(2, tmpRecords.size());
		check(tmpRecords.get(0), 901, "load high\nsecond line", "NID-T");
		check(tmpRecords.get(1), 901, "from stdin\n", "NID-T");
	}

	@Test
	public void sendInfoTakesBase64AtOwnerLevelAndRefusesBadBase64() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		String tmpEncoded = Base64.getEncoder().encodeToString("backup done\n7 files".getBytes(StandardCharsets.UTF_8));
		// With -t base64 the stored message equals the encoded text as given, as the final check
		// shows. Owner level leaves the node ID empty.
		assertEquals(0, tmpInstall.run(SendInfoCLI.class, "-m", tmpEncoded, "-t", "base64", "-l", "owner"));
		// The "!!" prefix makes the text invalid Base64, so it is refused before anything is
		// queued.
		assertEquals(12, tmpInstall.run(SendInfoCLI.class, "-m", "!!" + tmpEncoded, "-t", "base64"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("not valid Base64"));
		List<AbstractUCSMonitorRecord> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(1, tmpRecords.size());
		check(tmpRecords.get(0), 902, tmpEncoded, "");
	}

	@Test
	public void sendErrorStopsAtTheHourlyLimit() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		// Sets a limit of one error message per hour, so the second run hits it and exits with 20.
		tmpInstall.writeINI("UCSSendCommand.ini", "LimitCount_SendError=1");
		assertEquals(0, tmpInstall.run(SendErrorCLI.class, "-m", "first"));
		assertEquals(20, tmpInstall.run(SendErrorCLI.class, "-m", "second"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("hourly limit"));
		assertEquals(1, tmpInstall.getQueuedRecords().size());
	}

	@Test
	public void showsHelpAndRefusesBeforeSetUp() throws Exception
	{
		// Passing a null argument array, unlike the plain constructor, leaves the install not set
		// up, as the refusal with 16 below shows. Help with -? still works and prints the usage
		// text to standard output with exit code 0.
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot(), (String[]) null);
		assertEquals(0, tmpInstall.run(SendErrorCLI.class, "-?"));
		assertTrue(tmpInstall.getOut(), tmpInstall.getOut().startsWith("Usage: senderror"));
		assertEquals(16, tmpInstall.run(SendErrorCLI.class, "-m", "x"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("not set up"));
		assertEquals(0, tmpInstall.getQueuedRecords().size());
	}
}
