/*
 * Checks the extended send commands, which store a subject and a notice code on the message record
 * besides the text. sendOne runs a single command on a fresh folder and expects exactly one queued
 * record, and check then compares the type, subject, notice code, text and node ID.
 */
package com.sollerel.ucs.cli.sendmessage.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.cli.common.CLITestInstall;
import com.sollerel.ucs.cli.sendmessage.senderrorex.SendErrorExCLI;
import com.sollerel.ucs.cli.sendmessage.sendinfoex.SendInfoExCLI;
import com.sollerel.ucs.cli.sendmessage.sendwarningex.SendWarningExCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendMessageExCLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	private static void check(AbstractMessageMonitorRecord inRecord, int inType, String inSubject, String inNoticeCD, String inMessage, String inNodeID)
	{
		assertEquals(inType, inRecord.getRecType());
		assertEquals(inSubject, inRecord.getSubject());
		assertEquals(inNoticeCD, inRecord.getNoticeCD());
		assertEquals(inMessage, inRecord.getMessage());
		assertEquals(inNodeID, inRecord.getNodeID());
	}

	/**
	 * Each call gets a new folder, so records queued by earlier calls never count toward the
	 * single record expected here.
	 */
	private AbstractMessageMonitorRecord sendOne(Class<?> inMain, String... inArguments) throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.newFolder());
		assertEquals(0, tmpInstall.run(inMain, inArguments));
		List<?> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(1, tmpRecords.size());
		return (AbstractMessageMonitorRecord) tmpRecords.get(0);
	}

	@Test
	public void sendErrorExTakesSubjectAndNumber() throws Exception
	{
		// The notice code given with -c is upper-cased: "9101-abc-z" is stored as "9101-ABC-Z".
		check(sendOne(SendErrorExCLI.class, "-s", "Disk alert", "-m", "disk full", "-c", "9101-abc-z"), 900, "Disk alert", "9101-ABC-Z", "disk full", "NID-T");
	}

	@Test
	public void sendWarningExTakesItsDefaultNumberAtOwnerLevel() throws Exception
	{
		// Without -c the warning command uses its own default code 9200-030-C, and owner level
		// empties the node ID.
		check(sendOne(SendWarningExCLI.class, "-s", "Load", "-m", "load high", "-l", "owner"), 901, "Load", "9200-030-C", "load high", "");
	}

	@Test
	public void sendInfoExTakesItsDefaultNumberAndRefusesAMissingSubject() throws Exception
	{
		// The info command's default code is 9300-050-D. A run without -s is then refused with 12
		// and queues nothing.
		check(sendOne(SendInfoExCLI.class, "-s", "Deploy", "-m", "deploy done"), 902, "Deploy", "9300-050-D", "deploy done", "NID-T");
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.newFolder());
		assertEquals(12, tmpInstall.run(SendInfoExCLI.class, "-m", "no subject"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("subject (-s) is empty"));
		assertEquals(0, tmpInstall.getQueuedRecords().size());
	}
}
