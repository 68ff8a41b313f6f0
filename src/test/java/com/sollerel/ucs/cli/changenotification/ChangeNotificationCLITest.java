/*
 * Runs ChangeNotificationCLI in child JVMs and reads the operation records it queues. getOperation
 * decodes each record: the item after the base items is the function code, and the one after that
 * is a plain BSTRX holding the -w, -m and -p values.
 */
package com.sollerel.ucs.cli.changenotification;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.ucs.cli.common.CLITestInstall;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.OperationMonitorRecord;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ChangeNotificationCLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	/** The function code and the -w, -m, -p values that the record carries. */
	private static String[] getOperation(AbstractUCSMonitorRecord inRecord)
	{
		assertEquals(OperationMonitorRecord.RECTYPECODE, inRecord.getRecType());
		// The record's encoded string is split into items; the record's own items start at index
		// getBaseItemCount().
		String[] tmpItems = new BSTRX(inRecord.getEncodeString(), BSTRX.StringStyle.Base64Extension).getItems();
		BSTRX tmpArguments = new BSTRX();
		tmpArguments.setPlain(tmpItems[inRecord.getBaseItemCount() + 1]);
		String[] tmpResult = new String[4];
		tmpResult[0] = tmpItems[inRecord.getBaseItemCount()];
		// Copies only the first three argument items, in the order -w, -m, -p.
		System.arraycopy(tmpArguments.getItems(), 0, tmpResult, 1, 3);
		return tmpResult;
	}

	@Test
	public void queuesTheOperationWithItsSwitches() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		// With no switches the record holds all three values as true, as the first expected array
		// shows.
		assertEquals(0, tmpInstall.run(ChangeNotificationCLI.class));
		assertEquals(0, tmpInstall.run(ChangeNotificationCLI.class, "-m", "false", "-p", "true"));
		// Exit code 12 comes with the message on stderr, and the refused run queues nothing, so
		// two records remain.
		assertEquals(12, tmpInstall.run(ChangeNotificationCLI.class, "-w", "false", "-m", "true"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("-m true needs -w true"));
		List<AbstractUCSMonitorRecord> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(2, tmpRecords.size());
		assertArrayEquals(new String[] {"100", "true", "true", "true"}, getOperation(tmpRecords.get(0)));
		assertArrayEquals(new String[] {"100", "true", "false", "true"}, getOperation(tmpRecords.get(1)));
	}
}
