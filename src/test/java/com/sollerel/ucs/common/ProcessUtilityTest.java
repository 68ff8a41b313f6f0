/*
 * Checks ProcessUtility's process lookups against a real sleep child and round-trips a PID file
 * for the test's own JVM. The lookups match regular-expression patterns against command lines,
 * either for any process or for one given PID.
 */
package com.sollerel.ucs.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProcessUtilityTest {

	@Test
	public void findsProcessByPatternAndByPIDFile() throws Exception {
		// The odd duration makes the command line distinctive. The patterns are regular
		// expressions, so the dot is escaped.
		Process tmpSleep = new ProcessBuilder("sleep", "31.4159").start();
		try {
			int tmpPID = (int) tmpSleep.pid();
			assertTrue(ProcessUtility.existsProcess("sleep 31\\.4159"));
			assertTrue(ProcessUtility.existsOtherProcess("sleep 31\\.4159"));
			assertTrue(ProcessUtility.existsProcess("sleep 31\\.4159", tmpPID));
			// another PID, or a process that is not there, does not count
			assertFalse(ProcessUtility.existsProcess("sleep 31\\.4159", (int) ProcessHandle.current().pid()));
			assertFalse(ProcessUtility.existsProcess("sleep 27\\.1828"));

			// createPIDFile records the current JVM's PID under the name, and getProcessID reads
			// it back. After deletePIDFile the lookup gives -1.
			ProcessUtility.createPIDFile("ucstestd");
			int tmpOwnPID = ProcessUtility.getProcessID("ucstestd");
			assertEquals(ProcessHandle.current().pid(), tmpOwnPID);
			assertTrue(ProcessUtility.existsProcess("java", tmpOwnPID));
			ProcessUtility.deletePIDFile("ucstestd");
			assertEquals(-1, ProcessUtility.getProcessID("ucstestd"));
		} finally {
			// The sleep child is destroyed even when an assertion fails, so it does not outlive
			// the test.
			tmpSleep.destroy();
		}
	}
}
