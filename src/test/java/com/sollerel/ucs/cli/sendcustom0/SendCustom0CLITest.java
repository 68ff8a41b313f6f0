/*
 * Runs SendCustom0CLI in child JVMs and reads back the CustomWatch0 records it queues. One run
 * queues a status record and another queues a value record. A reserved key and a settings file
 * with custom watch switched off are both refused, and neither refused run queues anything.
 */
package com.sollerel.ucs.cli.sendcustom0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.cli.common.CLITestInstall;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.CustomWatch0MonitorRecord;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendCustom0CLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	@Test
	public void queuesAStatusAndACodeWithValues() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		// The -on value is written both as the order name and as key 1, -k2 as key 2 and -ks as
		// key 4, and -vs becomes the value string.
		assertEquals(0, tmpInstall.run(SendCustom0CLI.class, "-on", "backup", "-s", "Warning", "-ks", "job1", "-vs", "took long", "-k2", "night"));
		// -cd is stored in upper case ("ok_1" becomes "OK_1"), and -v, -vmin and -vmax become the
		// total, minimum and maximum.
		assertEquals(0, tmpInstall.run(SendCustom0CLI.class, "-on", "backup", "-cd", "ok_1", "-v", "12.5", "-vmin", "10", "-vmax", "20"));
		List<AbstractUCSMonitorRecord> tmpRecords = tmpInstall.getQueuedRecords();
		assertEquals(2, tmpRecords.size());

		CustomWatch0MonitorRecord tmpStatus = (CustomWatch0MonitorRecord) tmpRecords.get(0);
		assertEquals(CustomWatch0MonitorRecord.RECTYPECODE, tmpStatus.getRecType());
		assertEquals(CustomWatch0MonitorRecord.CUSTOM_STATUS_WARNING, tmpStatus.getCustomStatus());
		assertEquals("backup", tmpStatus.getCustomOrderName());
		assertEquals("backup", tmpStatus.getCustomKey1());
		assertEquals("night", tmpStatus.getCustomKey2());
		assertEquals("job1", tmpStatus.getCustomKey4());
		assertEquals("took long", tmpStatus.getCustomValueString());
		// A status record carries an empty watch code.
		assertEquals("", tmpStatus.getCustomWatchCD());

		CustomWatch0MonitorRecord tmpValue = (CustomWatch0MonitorRecord) tmpRecords.get(1);
		assertEquals("OK_1", tmpValue.getCustomWatchCD());
		assertEquals(12.5, tmpValue.getCustomValue_Total(), 0);
		assertEquals(10f, tmpValue.getCustomValue_Minimum(), 0);
		assertEquals(20f, tmpValue.getCustomValue_Maximum(), 0);
	}

	@Test
	public void refusesAReservedKeyAndASwitchedOffCustomWatch() throws Exception
	{
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.newFolder());
		// A -ks value beginning "#R_" is refused with exit code 12, and the error names the
		// switch.
		assertEquals(12, tmpInstall.run(SendCustom0CLI.class, "-on", "backup", "-s", "good", "-ks", "#R_key"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("(-ks)"));
		// The extra line overrides UseCustomWatch=true from the set-up lines, and the run then
		// exits with 16.
		tmpInstall = new CLITestInstall(m_Folder.newFolder(), "UseCustomWatch=false");
		assertEquals(16, tmpInstall.run(SendCustom0CLI.class, "-on", "backup", "-s", "good"));
		assertTrue(tmpInstall.getErr(), tmpInstall.getErr().contains("not enabled"));
		// Only this second install's Queue folder is read here; it stays empty.
		assertEquals(0, tmpInstall.getQueuedRecords().size());
	}
}
