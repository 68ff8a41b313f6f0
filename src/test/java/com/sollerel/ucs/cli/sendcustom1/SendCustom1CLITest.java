/*
 * Runs the custom-watch send command against a throwaway install and checks the records it queues
 * or the refusals it prints. Each test builds its own CLITestInstall in the temporary folder, runs
 * the command with the given options, and reads back the queued records in the order they were
 * sent.
 */
package com.sollerel.ucs.cli.sendcustom1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.cli.common.CLITestInstall;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.CustomWatch1MonitorRecord;

import java.util.Date;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendCustom1CLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	/**
	 * The time is taken once, when the class loads, so START (11 s before it) and END (1 s before
	 * it) are both in the past and always lie exactly 10000 ms apart.
	 */
	private static final long	NOW		= System.currentTimeMillis();
	private static final String	START	= UTCDate.Date2UTCDateString(new Date(NOW - 11000));
	private static final String	END		= UTCDate.Date2UTCDateString(new Date(NOW - 1000));

	@Test
	public void queuesASampleWithAndWithoutATimeWindow() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		// Exit code 0 means the record was queued. With no window and no graph type the record is
		// plain, and the single value 42 serves as both the minimum and the maximum.
		assertEquals(0, tmpInstall.run(SendCustom1CLI.class, "-on", "cpu", "-v", "42", "-s", "good"));
		// The rate values 0 and 1 lie inside the 0-100 range that the second test enforces. The
		// watch code "bytes" is expected to come back upper-cased as BYTES.
		assertEquals(0, tmpInstall.run(SendCustom1CLI.class, "-on", "net", "-v", "5000", "-cd", "bytes", "-ws", START, "-we", END,
				"-vmin", "0", "-vmax", "1", "-gt", "rate"));
		List<AbstractUCSMonitorRecord> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(2, tmpRecords.size());

		CustomWatch1MonitorRecord tmpPlain = (CustomWatch1MonitorRecord) tmpRecords.get(0);
		assertEquals(CustomWatch1MonitorRecord.RECTYPECODE, tmpPlain.getRecType());
		assertEquals(CustomWatch1MonitorRecord.CUSTOM_STATUS_GOOD, tmpPlain.getCustomStatus());
		assertEquals(CustomWatch1MonitorRecord.GRAPH_TYPE_PLAIN, tmpPlain.getGraphType());
		assertEquals(42f, tmpPlain.getCustomValue_Minimum(), 0);
		assertEquals(42f, tmpPlain.getCustomValue_Maximum(), 0);

		CustomWatch1MonitorRecord tmpWindow = (CustomWatch1MonitorRecord) tmpRecords.get(1);
		assertEquals("BYTES", tmpWindow.getCustomWatchCD());
		assertEquals(CustomWatch1MonitorRecord.GRAPH_TYPE_RATE, tmpWindow.getGraphType());
		assertEquals(START, tmpWindow.getWatchStartTime());
		// The watch length is worked out from the window: (NOW - 1000) - (NOW - 11000) = 10000 ms.
		assertEquals(10000, tmpWindow.getWatchMilliSeconds(), 0);
		assertEquals(5000, tmpWindow.getCustomValue_Total(), 0);
		assertEquals(1f, tmpWindow.getCustomValue_Maximum(), 0);
	}

	@Test
	public void refusesAWrongDateOrderAndARateOutOfRange() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		// Exit code 12 is a refusal of the input. Here the start lies after the end, and the error
		// names the start option.
		assertEquals(12, tmpInstall.run(SendCustom1CLI.class, "-on", "cpu", "-v", "1", "-s", "good", "-ws", END, "-we", START,
				"-vmin", "0", "-vmax", "1"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("(-ws)"));
		// A rate value of 150 lies outside 0-100, so it is refused even though no window is given.
		assertEquals(12, tmpInstall.run(SendCustom1CLI.class, "-on", "cpu", "-v", "150", "-s", "good", "-gt", "rate"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("0-100"));
		// Neither refused run leaves a record behind in the queue.
		assertEquals(0, tmpInstall.getQueuedRecords().size());
	}
}
