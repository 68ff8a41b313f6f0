/*
 * Tests the text-log watch from start to finish, and also its line reader. The first test saves
 * one node error condition and one exception. It writes INI targets for a folder of many files and
 * for a fixed file name that rotates, and adds an agent-log target. It runs one worker pass,
 * appends lines, and runs a second pass. Only lines written after the first pass that match the
 * condition and not the exception may come back as records. The second test reads a small file
 * with each chunk size from one to eight bytes and expects every line exactly once.
 */
package com.sollerel.ucs.watch;

import static org.junit.Assert.assertEquals;

import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.definition.TextLogErrorCondition;
import com.sollerel.ucs.definition.TextLogExceptCondition;
import com.sollerel.ucs.monitor.TextLogMonitorRecord;
import com.sollerel.ucs.watch.textlog.BinaryTextReader;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_LB4AgentSRV;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;
import com.sollerel.ucs.watch.textlog.TextLogWatchQueue;
import com.sollerel.ucs.watch.textlog.TextLogWatchQueueInstance;
import com.sollerel.ucs.watch.textlog.TextLogWatchWorkerThread;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;

public class TextLogWatchTest {

	/**
	 * The targets below are built from these INI names, and the finally block deletes both files.
	 */
	private static final String MANY_INI = "UCSTextLogWatch_7E570000000000000000000000000100.ini";

	private static final String FIXED_INI = "UCSTextLogWatch_7E570000000000000000000000000300.ini";

	/**
	 * Opens in append mode, so each call adds to an existing file or creates a new one, and ends
	 * every line with LF.
	 */
	private static void append(File inFile, String... inLines) throws IOException {
		try (FileWriter tmpWriter = new FileWriter(inFile, true)) {
			for (String tmpLine : inLines) {
				tmpWriter.write(tmpLine + "\n");
			}
		}
	}

	@Test
	public void matchingLinesThatNoExceptionCoversGiveOneRecordEachAcrossRotations() throws Exception {
		// Writes the agent settings when they are missing. This first takeRecords drains any
		// records already in the Queue, so the assertion counts only this test's records.
		WatchTestSupport.agent();
		WatchTestSupport.takeRecords();
		File tmpFolder = Files.createTempDirectory("watch-textlog").toFile();
		File tmpMany = new File(tmpFolder, "many");
		File tmpFixed = new File(tmpFolder, "fixed");
		File tmpKicker = new File(tmpFolder, "lb4");
		tmpMany.mkdirs();
		tmpFixed.mkdirs();
		tmpKicker.mkdirs();
		INIDefineUp tmpDefine = INIDefineUp.getInstance();
		try {
			// Masking with 0x7fffffff clears the sign bit, so the define number is a non-negative
			// int that varies from run to run. The condition's text is ERROR, and the remaining
			// arrays are left empty.
			tmpDefine.saveErrorCondition_Node((int) (System.nanoTime() & 0x7fffffff),
					new String[] {new TextLogErrorCondition(WatchTestSupport.fields("", "false", "", "false", "", "false", "ERROR", "false"),
							WatchTestSupport.START, "").getEncodeString()},
					new String[0], new String[0], new String[0], new String[0], new String[0]);
			// The exception's text is harmless. The expected records show that it also removes
			// "ERROR but Harmless", so it matches regardless of case.
			tmpDefine.saveErrorExcept_Node((int) (System.nanoTime() & 0x7fffffff),
					new String[] {new TextLogExceptCondition(WatchTestSupport.fields("", "false", "", "false", "", "false", "harmless", "true"),
							WatchTestSupport.START, "").getEncodeString()});
			WatchTestSupport.ini(MANY_INI, "FolderPath=" + tmpMany, "FileNamePattern=^app-.*\\.log$", "FileDescription=many", "LogRotation=100");
			// This pattern matches only names such as app.log.1, while LogRotation3_FileName names
			// the live file. The expected records report every line of this target under app.log.
			WatchTestSupport.ini(FIXED_INI, "FolderPath=" + tmpFixed, "FileNamePattern=^app\\.log\\..*$", "LogRotation3_FileName=app.log",
					"FileDescription=fixed", "LogRotation=300");
			// None of these lines appear in the expected list, so the first pass must start
			// reading after them.
			append(new File(tmpMany, "app-1.log"), "ERROR before the start is not read");
			append(new File(tmpFixed, "app.log"), "ERROR before the start is not read");
			append(new File(tmpKicker, "lb4agentd.log"), "2026-01-01 00:00:00,000 FATAL before the start");
			// This target gets its folder from a setter rather than from an INI file. Its records
			// carry the description Kicker Agent, and of the two lines appended later only the
			// FATAL one is reported.
			INITextLogWatch_Target tmpKickerTarget = new INITextLogWatch_LB4AgentSRV();
			tmpKickerTarget.setFolderPath(tmpKicker.getPath());
			List<TextLogWatchQueueInstance> tmpInstances = Arrays.asList(
					new TextLogWatchQueueInstance(new INITextLogWatch_Target(MANY_INI)),
					new TextLogWatchQueueInstance(new INITextLogWatch_Target(FIXED_INI)), new TextLogWatchQueueInstance(tmpKickerTarget));
			// One worker runs each instance in turn, and the same instance objects go through both
			// passes.
			TextLogWatchWorkerThread tmpWorker = new TextLogWatchWorkerThread(new TextLogWatchQueue());
			for (TextLogWatchQueueInstance tmpInstance : tmpInstances) {
				tmpWorker.execQueue(tmpInstance);
			}
			Thread.sleep(50);

			// app-1 gets a matching line, a line the exception removes, and a line the condition
			// does not match. app-2 is a new file whose whole content counts.
			append(new File(tmpMany, "app-1.log"), "ERROR one", "ERROR but Harmless", "info line");
			append(new File(tmpMany, "app-2.log"), "ERROR two in a new file");
			// new files that start with a byte order mark
			Files.write(new File(tmpMany, "app-3.log").toPath(), "\uFEFFERROR three in UTF-8\n".getBytes(StandardCharsets.UTF_8));
			// UTF-16LE with a BOM and a CRLF ending; the record must hold the decoded text without
			// the BOM or the CR.
			Files.write(new File(tmpMany, "app-4.log").toPath(), "\uFEFFERROR four in UTF-16\r\n".getBytes(StandardCharsets.UTF_16LE));
			// the fixed name is moved to a backup that still grows, and a new file takes its name
			append(new File(tmpFixed, "app.log"), "ERROR before the rotation");
			// After this rename the backup keeps growing and a fresh app.log starts. The
			// pre-rotation line, the backup line and the new-file line are all expected.
			new File(tmpFixed, "app.log").renameTo(new File(tmpFixed, "app.log.1"));
			append(new File(tmpFixed, "app.log.1"), "ERROR in the backup");
			append(new File(tmpFixed, "app.log"), "ERROR in the new file");
			append(new File(tmpKicker, "lb4agentd.log"), "2026-12-17 11:00:00,000 FATAL kicker", "2026-12-17 11:00:01,000 ERROR not fatal");
			for (TextLogWatchQueueInstance tmpInstance : tmpInstances) {
				tmpWorker.execQueue(tmpInstance);
			}

			List<String> tmpLines = new ArrayList<String>();
			// The test does not fix the order of records, so the lines are sorted before
			// comparing.
			for (TextLogMonitorRecord tmpRecord : WatchTestSupport.records(WatchTestSupport.takeRecords(), TextLogMonitorRecord.class)) {
				tmpLines.add(tmpRecord.getDescription() + ": " + tmpRecord.getFileName() + ": " + tmpRecord.getTextlogLine());
			}
			Collections.sort(tmpLines);
			// Listed in String order: the capital K of Kicker sorts before the lowercase f and m.
			assertEquals(Arrays.asList("Kicker Agent: lb4agentd.log: 2026-12-17 11:00:00,000 FATAL kicker",
					"fixed: app.log: ERROR before the rotation", "fixed: app.log: ERROR in the backup", "fixed: app.log: ERROR in the new file",
					"many: app-1.log: ERROR one", "many: app-2.log: ERROR two in a new file", "many: app-3.log: ERROR three in UTF-8",
					"many: app-4.log: ERROR four in UTF-16"), tmpLines);
		} finally {
			// Cleanup removes the INI files, the saved definitions, any Queue records left over
			// and the temp folders, whether the assertion passed or not.
			WatchTestSupport.deleteINI(MANY_INI, FIXED_INI);
			INIDefineUp.delete();
			WatchTestSupport.takeRecords();
			WatchTestSupport.deleteTree(tmpFolder);
		}
	}

	@Test
	public void theReaderGivesEachLineOnceWhereverAChunkEnds() throws Exception {
		File tmpFile = File.createTempFile("textlog", ".log");
		try {
			// CRLFs, an LF and a last line without a delimiter
			Files.write(tmpFile.toPath(), "one\r\ntwo\r\nthree\nfour".getBytes(StandardCharsets.UTF_8));
			// With sizes 1 to 8, chunk ends fall inside lines, at the file's end and, at size 4,
			// between the first CR and its LF.
			for (int tmpSize = 1; tmpSize <= 8; tmpSize++) {
				assertEquals("chunk " + tmpSize, Arrays.asList("one", "two", "three", "four"), readAll(tmpFile, tmpSize));
			}
			// a file no longer than the bytes sampled for a byte order mark
			Files.write(tmpFile.toPath(), "x\n".getBytes(StandardCharsets.UTF_8));
			assertEquals(Arrays.asList("x"), readAll(tmpFile, 8));
		} finally {
			tmpFile.delete();
		}
	}

	private static List<String> readAll(File inFile, int inBufferSize) throws IOException {
		List<String> tmpLines = new ArrayList<String>();
		// The range runs from byte 0 to the file's length, so the reader covers the whole file.
		try (BinaryTextReader tmpReader = new BinaryTextReader(inFile.getPath(), StandardCharsets.UTF_8, inBufferSize, 0, inFile.length())) {
			while (tmpReader.read()) {
				tmpLines.addAll(Arrays.asList(tmpReader.getLines()));
			}
			// After the last read the reader must stand at the end of the range, which shows that
			// no bytes were left unread.
			assertEquals(inFile.length(), tmpReader.position());
		}
		return tmpLines;
	}
}
