/*
 * Each test writes prepared output files into a temporary folder and points a watch INI file at
 * them with cat, or sh for the ip script. It then calls watch() once or more and drains the queued
 * monitor records through WatchTestSupport.takeRecords. Thresholds go into UCSDefineUp.ini through
 * the thresholds helper before a thread runs. For the judged resources, the asserts expect status
 * 100 while a value stays within its threshold and 500 once it crosses it.
 */
package com.sollerel.ucs.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.definition.CPUBusyErrorCondition;
import com.sollerel.ucs.definition.DiskBusyErrorCondition;
import com.sollerel.ucs.definition.DiskSpaceErrorCondition;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.definition.PhysicalMemoryErrorCondition;
import com.sollerel.ucs.definition.VirtualMemoryErrorCondition;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.CPUBusyMonitorRecord;
import com.sollerel.ucs.monitor.DiskBusyMonitorRecord;
import com.sollerel.ucs.monitor.DiskSpaceMonitorRecord;
import com.sollerel.ucs.monitor.NetworkMonitorRecord;
import com.sollerel.ucs.monitor.ErrorMessageMonitorRecord;
import com.sollerel.ucs.monitor.PhysicalMemoryMonitorRecord;
import com.sollerel.ucs.monitor.ProcessMonitorRecord;
import com.sollerel.ucs.monitor.ServiceMonitorRecord;
import com.sollerel.ucs.monitor.VirtualMemoryMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The watch threads on command output that the test writes: CPU busy, disk busy, disk space and
 * memory judged by thresholds in UCSDefineUp.ini, network throughput, process counts, service status.
 */
public class ResourceWatchTest {

	/**
	 * Column line of the timed sample block that mpstat writes.
	 */
	private static final String MPSTAT_HEADER = "10:00:00     CPU    %usr   %sys   %idle";

	/**
	 * Created fresh for each test; holds every output file and the ip counter, and is deleted in
	 * tearDown.
	 */
	private File m_Folder;

	@Before
	public void setUp() throws Exception {
		// Called for its set-up of the agent settings; the returned value is not needed here.
		WatchTestSupport.agent();
		m_Folder = Files.createTempDirectory("watch-threads").toFile();
		// Drains records left over from earlier tests, so each test sees only its own.
		WatchTestSupport.takeRecords();
	}

	@After
	public void tearDown() throws Exception {
		// Drains again, then removes the thresholds and every watch INI file these tests write, so
		// no test sees another's settings.
		WatchTestSupport.takeRecords();
		INIDefineUp.delete();
		WatchTestSupport.deleteINI("UCSCPUBusyWatch.ini", "UCSDiskBusyWatch.ini", "UCSDiskSpaceWatch.ini", "UCSMemoryWatch.ini",
				"UCSNetworkBusyWatch.ini", "UCSProcessWatch.ini", "UCSServiceWatch.ini");
		WatchTestSupport.deleteTree(m_Folder);
	}

	/** Saves node thresholds; an empty array leaves that watch without one. */
	private static void thresholds(String[] inCPU, String[] inDiskBusy, String[] inDiskSpace, String[] inPhysical,
			String[] inVirtual) {
		// Masking with 0x7fffffff keeps the first argument a non-negative int, and nanoTime makes
		// it differ from call to call.
		INIDefineUp.getInstance().saveErrorCondition_Node((int) (System.nanoTime() & 0x7fffffff), new String[0],
				inCPU, inDiskBusy, inDiskSpace, inPhysical, inVirtual);
	}

	/**
	 * Writes an mpstat-like report for two CPUs: one timed sample, then an Average block for all,
	 * CPU 0 and CPU 1. Only the idle column varies. The asserts read busy as 100 minus idle, so
	 * idle 85.00 gives 15, and the empty last line ends the output.
	 */
	private String mpstat(String inIdle0, String inIdle1, String inIdleAll) throws Exception {
		return WatchTestSupport.write(new File(m_Folder, "mpstat.txt"), "Linux 6.1 (host)  12/17/26  _x86_64_  (2 CPU)", "",
				MPSTAT_HEADER, "10:00:03     all   1.00   1.00   " + inIdleAll, "", "Average:     CPU    %usr   %sys   %idle",
				"Average:     all   1.00   1.00   " + inIdleAll, "Average:       0   1.00   1.00   " + inIdle0,
				"Average:       1   1.00   1.00   " + inIdle1, "").getPath();
	}

	/**
	 * Writes two iostat reports: the first lists only vda at 55 %, the second lists vda and vdb
	 * with the given %util.
	 */
	private String iostat(String inUtilA, String inUtilB) throws Exception {
		return WatchTestSupport.write(new File(m_Folder, "iostat.txt"), "Linux 6.1 (host)", "", "Device  r/s  %util",
				"vda  1.00  55.00", "", "Device  r/s  %util", "vda  1.00  " + inUtilA, "vdb  1.00  " + inUtilB).getPath();
	}

	@Test
	public void busyRecordsAreJudgedAndABadChangeIsWrittenAtOnce() throws Exception {
		// CPU busy gets a condition of 50 and disk busy one of 90; disk space and both memory
		// watches get none.
		thresholds(new String[] {new CPUBusyErrorCondition(WatchTestSupport.fields("", "50", "0"), WatchTestSupport.START, "").getEncodeString()},
				new String[] {new DiskBusyErrorCondition(WatchTestSupport.fields("", "90", "0"), WatchTestSupport.START, "").getEncodeString()},
				new String[0], new String[0], new String[0]);
		// Average=true adds a record for the all line next to the per-CPU ones.
		WatchTestSupport.ini("UCSCPUBusyWatch.ini", "Average=true", "WatchCommand=cat " + mpstat("90.00", "80.00", "85.00"));
		WatchTestSupport.ini("UCSDiskBusyWatch.ini", "WatchCommand=cat " + iostat("10.00", "97.00"));
		// Kept in a variable because the second watch must compare against what this first call
		// remembered.
		CPUBusyWatchThread tmpCPU = new CPUBusyWatchThread(60, 60, 3, true);
		tmpCPU.watch();
		new DiskBusyWatchThread(60, 60, 3, true).watch();

		List<AbstractUCSMonitorRecord> tmpRecords = WatchTestSupport.takeRecords();
		List<CPUBusyMonitorRecord> tmpCPURecords = WatchTestSupport.records(tmpRecords, CPUBusyMonitorRecord.class);
		// On the first run every CPU is written: Average, CPU 0 and CPU 1, in that order.
		assertEquals(3, tmpCPURecords.size());
		assertEquals("Average", tmpCPURecords.get(0).getCPUName());
		// Average idle 85.00 gives 15 % busy; CPU 1 idle 80.00 gives 20 %, under 50, so status
		// 100.
		assertEquals(15.0f, tmpCPURecords.get(0).getCPUBusyRatio_Max(), 0.01f);
		assertEquals(20.0f, tmpCPURecords.get(2).getCPUBusyRatio_Max(), 0.01f);
		assertEquals(100, tmpCPURecords.get(2).getWatcherStatus());
		// the names that the console tool shows, past the blank line that ends the output
		assertEquals(Arrays.asList("0", "1"), Arrays.asList(CPUBusyWatchThread.getCPUNames(false)));
		List<DiskBusyMonitorRecord> tmpDiskRecords = WatchTestSupport.records(tmpRecords, DiskBusyMonitorRecord.class);
		// One record per device: vda at 10 % stays under 90 and gets 100, while vdb at 97 % goes
		// over it and gets 500.
		assertEquals(2, tmpDiskRecords.size());
		assertEquals("vda", tmpDiskRecords.get(0).getDeviceName());
		assertEquals(100, tmpDiskRecords.get(0).getWatcherStatus());
		assertEquals("vdb", tmpDiskRecords.get(1).getDeviceName());
		assertEquals(500, tmpDiskRecords.get(1).getWatcherStatus());

		// CPU 1 and the average go over 50 %: both are written at once, CPU 0 waits for its interval
		mpstat("90.00", "3.00", "48.00");
		// New idle values: CPU 0 at 90.00 gives 10 % busy, CPU 1 at 3.00 gives 97 %, and the
		// average at 48.00 gives 52 %.
		tmpCPU.watch();
		tmpCPURecords = WatchTestSupport.records(WatchTestSupport.takeRecords(), CPUBusyMonitorRecord.class);
		assertEquals(2, tmpCPURecords.size());
		assertEquals("Average", tmpCPURecords.get(0).getCPUName());
		assertEquals(500, tmpCPURecords.get(0).getWatcherStatus());
		assertEquals("1", tmpCPURecords.get(1).getCPUName());
		assertEquals(97.0f, tmpCPURecords.get(1).getCPUBusyRatio_Max(), 0.01f);
		assertEquals(500, tmpCPURecords.get(1).getWatcherStatus());
	}

	@Test
	public void diskSpaceIsWatchedPerMountPointUnderItsKeyName() throws Exception {
		// Only /dev/sdb1 [/data] has a condition, keyed by the same name form that the records
		// carry under KeyNameType=300: device, then the mount point in brackets.
		thresholds(new String[0], new String[0],
				new String[] {new DiskSpaceErrorCondition(WatchTestSupport.fields("/dev/sdb1 [/data]", "-1", "20"), WatchTestSupport.START, "").getEncodeString()},
				new String[0], new String[0]);
		// Sizes are in 1024-byte blocks; tmpfs on /run is not in the MountPoint list and gets no
		// record.
		File tmpDF = WatchTestSupport.write(new File(m_Folder, "df.txt"), "Filesystem 1024-blocks Used Available Capacity Mounted on",
				"/dev/sda1 1000000 600000 400000 60% /", "/dev/sdb1 1000000 900000 100000 90% /data", "tmpfs 1000 0 1000 0% /run");
		WatchTestSupport.ini("UCSDiskSpaceWatch.ini", "MountPoint[]=/", "MountPoint[]=/data", "KeyNameType=300",
				"WatchCommand=cat " + tmpDF.getPath());
		new DiskSpaceWatchThread(60, 60, 3, true).watch();

		List<DiskSpaceMonitorRecord> tmpRecords = WatchTestSupport.records(WatchTestSupport.takeRecords(), DiskSpaceMonitorRecord.class);
		assertEquals(2, tmpRecords.size());
		assertEquals("/dev/sda1 [/]", tmpRecords.get(0).getFileSystemName());
		// Blocks times 1024: 1000000 blocks give 1024000000 bytes, and 400000 available blocks
		// give 409600000.
		assertEquals(1000000L * 1024, tmpRecords.get(0).getCapability_Max());
		assertEquals(400000L * 1024, tmpRecords.get(0).getSpace_Min());
		// / has no condition and keeps status 100; /data, with 100000 of 1000000 blocks left, is
		// judged by its condition and gets 500.
		assertEquals(100, tmpRecords.get(0).getWatcherStatus());
		assertEquals("/dev/sdb1 [/data]", tmpRecords.get(1).getFileSystemName());
		assertEquals(500, tmpRecords.get(1).getWatcherStatus());
	}

	@Test
	public void memoryFreeSizeFollowsEachModeAndSwapIsJudged() throws Exception {
		// Both memory conditions carry 50 and stay in place for every mode run below.
		thresholds(new String[0], new String[0], new String[0],
				new String[] {new PhysicalMemoryErrorCondition(WatchTestSupport.fields("-1", "50", "0"), WatchTestSupport.START, "").getEncodeString()},
				new String[] {new VirtualMemoryErrorCondition(WatchTestSupport.fields("-1", "50", "0"), WatchTestSupport.START, "").getEncodeString()});
		// All sizes are in kB; MemTotal of 1000000 kB is the base for the 50 % judgement.
		File tmpMemInfo = WatchTestSupport.write(new File(m_Folder, "meminfo.txt"), "MemTotal:  1000000 kB", "MemFree:  100000 kB",
				"MemAvailable:  450000 kB", "Buffers:  100000 kB", "Cached:  500000 kB", "Active(file):  200000 kB",
				"Inactive(file):  250000 kB", "Inactive:  300000 kB", "SwapTotal:  200000 kB", "SwapFree:  20000 kB");
		// mode, free kB by that mode, status by the 50 % threshold
		int[][] tmpModes = {{0, 400000, 500}, {100, 700000, 100}, {200, 550000, 100}, {300, 450000, 500}, {900, 450000, 500}};
		// The expected free sizes are sums from the file. Mode 0 is MemFree plus Inactive
		// (400000), and 100 is MemFree plus Buffers plus Cached (700000). Mode 200 is MemFree plus
		// Active(file) plus Inactive(file) (550000), 300 is MemAvailable (450000), and 900 is
		// expected to give the same as 300. Below 500000, half the total, the status is 500.
		for (int[] tmpMode : tmpModes) {
			// The INI file is rewritten on each pass so that the new thread reads that pass's
			// mode.
			WatchTestSupport.ini("UCSMemoryWatch.ini", "Mode=" + tmpMode[0], "WatchCommand=cat " + tmpMemInfo.getPath());
			new MemoryWatchThread(60, 60, 3, true).watch();

			List<AbstractUCSMonitorRecord> tmpRecords = WatchTestSupport.takeRecords();
			PhysicalMemoryMonitorRecord tmpPhysical = WatchTestSupport.records(tmpRecords, PhysicalMemoryMonitorRecord.class).get(0);
			assertEquals(1000000L * 1024, tmpPhysical.getMaxBytes());
			// The mode goes into the assert message, so a failure shows which row broke.
			assertEquals("mode " + tmpMode[0], tmpMode[1] * 1024L, tmpPhysical.getFreeBytes_Min());
			assertEquals("mode " + tmpMode[0], tmpMode[2], tmpPhysical.getWatcherStatus());
			VirtualMemoryMonitorRecord tmpVirtual = WatchTestSupport.records(tmpRecords, VirtualMemoryMonitorRecord.class).get(0);
			// SwapFree is 20000 of 200000 kB, 10 %, so swap gets 500 in every mode.
			assertEquals(20000L * 1024, tmpVirtual.getFreeBytes_Min());
			assertEquals(500, tmpVirtual.getWatcherStatus());
		}
	}

	@Test
	public void aFailingCommandIsReportedAtTheThresholdAndItsRecovery() throws Exception {
		// cat of a file that is never written makes the command fail on every run.
		WatchTestSupport.ini("UCSDiskBusyWatch.ini", "WatchCommand=cat " + new File(m_Folder, "missing.txt").getPath());
		DiskBusyWatchThread tmpThread = new DiskBusyWatchThread(60, 60, 2, true);
		// With 2 as the third constructor argument, the first two failing runs queue nothing.
		tmpThread.watch();
		tmpThread.watch();
		assertEquals(0, WatchTestSupport.takeRecords().size());
		// The third failure queues one msg995 error record and leaves the thread in error state.
		tmpThread.watch();
		List<ErrorMessageMonitorRecord> tmpErrors = WatchTestSupport.records(WatchTestSupport.takeRecords(), ErrorMessageMonitorRecord.class);
		assertEquals(1, tmpErrors.size());
		assertEquals(LogResource.getMessage("msg995", "DiskBusyWatch"), tmpErrors.get(0).getMessage());
		assertTrue(tmpThread.isErrorState());

		// A working command makes the next run the recovery.
		WatchTestSupport.ini("UCSDiskBusyWatch.ini", "WatchCommand=cat " + iostat("10.00", "20.00"));
		tmpThread.watch();
		List<AbstractUCSMonitorRecord> tmpRecords = WatchTestSupport.takeRecords();
		tmpErrors = WatchTestSupport.records(tmpRecords, ErrorMessageMonitorRecord.class);
		assertEquals(1, tmpErrors.size());
		assertEquals(LogResource.getMessage("msg996", "DiskBusyWatch"), tmpErrors.get(0).getMessage());
		// The recovery run both reports msg996 and writes the normal records for vda and vdb.
		assertEquals(2, WatchTestSupport.records(tmpRecords, DiskBusyMonitorRecord.class).size());
	}

	/** An ip script that shows both counters, starting at 1000, and changes them by the step on each run. */
	private File ip(String inStep) throws Exception {
		// The count file outlives each run and each rewrite of the script, so a later ip call
		// continues from the counter the earlier script left.
		File tmpCount = new File(m_Folder, "count");
		// Each run prints the stored value n, or 1000 when no file exists yet, as both RX and TX
		// bytes, then stores n plus the step for the next run.
		return WatchTestSupport.write(new File(m_Folder, "ip.sh"),
				"n=$(cat " + tmpCount + " 2>/dev/null || echo 1000); echo $((n" + inStep + ")) > " + tmpCount,
				"echo '2: eth9: <BROADCAST,UP> mtu 1500'", "echo '    RX:  bytes packets errors'", "echo \"    $n 10 0\"",
				"echo '    TX:  bytes packets errors'", "echo \"    $n 10 0\"");
	}

	@Test
	public void networkRatesComeFromTwoSamplesOfIpAndTheSpeedFromEthtool() throws Exception {
		// each run of the script shows 5000 bytes more on both counters
		File tmpIp = ip("+5000");
		// For this Speed line the record's band width is expected as 1000 * 1024 * 1024.
		File tmpEthtool = WatchTestSupport.write(new File(m_Folder, "ethtool.txt"), "Settings for eth9:", "\tSpeed: 1000Mb/s");
		// eth9 is named in NICNames, and the ip script prints only that NIC.
		WatchTestSupport.ini("UCSNetworkBusyWatch.ini", "Automatic=false", "NICNames[]=eth9", "IpCommand=sh " + tmpIp,
				"EthtoolCommand=cat " + tmpEthtool);
		// One watch takes two ip samples, here 1000 then 6000, so the rate comes from a 5000-byte
		// difference over the sampling time; the asserts only bound it between 0 and 5000.
		new NetworkBusyWatchThread2(1, 1, 3, true).watch();

		List<NetworkMonitorRecord> tmpRecords = WatchTestSupport.records(WatchTestSupport.takeRecords(), NetworkMonitorRecord.class);
		assertEquals(1, tmpRecords.size());
		assertEquals("eth9", tmpRecords.get(0).getNICName());
		assertEquals(1000L * 1024 * 1024, tmpRecords.get(0).getBandWidth());
		assertTrue(tmpRecords.get(0).getReceiveBytes() > 0 && tmpRecords.get(0).getReceiveBytes() <= 5000);
		// RX and TX lines carry the same counter, so both rates must match.
		assertEquals(tmpRecords.get(0).getReceiveBytes(), tmpRecords.get(0).getTransferBytes(), 0.1f);

		// counters reset between the two samples: the rate counts from zero, not below it
		ip("-5000");
		new NetworkBusyWatchThread2(1, 1, 3, true).watch();
		tmpRecords = WatchTestSupport.records(WatchTestSupport.takeRecords(), NetworkMonitorRecord.class);
		assertTrue(tmpRecords.get(0).getReceiveBytes() > 0 && tmpRecords.get(0).getReceiveBytes() <= 6000);
		assertTrue(tmpRecords.get(0).getTransferBytes() > 0);
	}

	@Test
	public void processesAreCountedByNameAndCommandLineAndRecordedOnAChange() throws Exception {
		// Two sshd lines, and two java lines of which only one command line contains tomcat.
		File tmpPs = WatchTestSupport.write(new File(m_Folder, "ps.txt"), "sshd            /usr/sbin/sshd -D",
				"sshd            sshd: root@pts/0", "java            java -jar /opt/tomcat/bin/bootstrap.jar", "java            java -jar other.jar");
		// An entry with commas gives display name, process name and command-line pattern: web,
		// java and .*tomcat.*.
		WatchTestSupport.ini("UCSProcessWatch.ini", "ProcessNames[]=sshd", "ProcessNames[]=web,java,.*tomcat.*",
				"WatchCommand=cat " + tmpPs);
		ProcessWatchThread tmpThread = new ProcessWatchThread(60, 60, 3, true);
		tmpThread.watch();
		List<ProcessMonitorRecord> tmpRecords = WatchTestSupport.records(WatchTestSupport.takeRecords(), ProcessMonitorRecord.class);
		assertEquals(2, tmpRecords.size());
		assertEquals("sshd", tmpRecords.get(0).getDisplayName());
		// Both sshd lines count, whatever their command line.
		assertEquals(2, tmpRecords.get(0).getProcessNum());
		assertEquals("web", tmpRecords.get(1).getDisplayName());
		assertEquals("java", tmpRecords.get(1).getProcessName());
		// Only bootstrap.jar matches .*tomcat.*; other.jar runs under java but is not counted.
		assertEquals(1, tmpRecords.get(1).getProcessNum());

		// only the process whose count changed gets a record
		WatchTestSupport.write(tmpPs, "sshd            /usr/sbin/sshd -D", "java            java -jar /opt/tomcat/bin/bootstrap.jar");
		// sshd drops from 2 to 1 while the tomcat count stays at 1.
		tmpThread.watch();
		tmpRecords = WatchTestSupport.records(WatchTestSupport.takeRecords(), ProcessMonitorRecord.class);
		assertEquals(1, tmpRecords.size());
		assertEquals("sshd", tmpRecords.get(0).getDisplayName());
		assertEquals(1, tmpRecords.get(0).getProcessNum());
	}

	@Test
	public void serviceStatusComesFromTheServiceOrTheSystemdActiveLine() throws Exception {
		WatchTestSupport.write(new File(m_Folder, "svc-a"), "svc-a is running");
		// svc-b's Loaded line also contains running, but its Active line says inactive, and that
		// line decides the status.
		WatchTestSupport.write(new File(m_Folder, "svc-b.service"), "* svc-b.service - B", "   Loaded: loaded (running later)",
				"   Active: inactive (dead)");
		// {name} is replaced by the service name. svc-a's file is found only through
		// WatchCommandNonSystemd and svc-b's only through WatchCommandSystemd, so the number in
		// each entry must pick its command.
		WatchTestSupport.ini("UCSServiceWatch.ini", "ServiceNames[]=svc-a,100", "ServiceNames[]=svc-b,200",
				"WatchCommandNonSystemd=cat " + m_Folder + "/{name}", "WatchCommandSystemd=cat " + m_Folder + "/{name}.service");
		new ServiceWatchThread(60, 60, 3, true).watch();

		List<AbstractUCSMonitorRecord> tmpAll = WatchTestSupport.takeRecords();
		List<ServiceMonitorRecord> tmpRecords = WatchTestSupport.records(tmpAll, ServiceMonitorRecord.class);
		assertEquals(2, tmpRecords.size());
		assertEquals("svc-a", tmpRecords.get(0).getServiceName());
		// 10 for svc-a, whose output says running, and 20 for the inactive svc-b.
		assertEquals(10, tmpRecords.get(0).getServiceStatusCode());
		assertEquals("svc-b", tmpRecords.get(1).getServiceName());
		assertEquals(20, tmpRecords.get(1).getServiceStatusCode());
	}
}
