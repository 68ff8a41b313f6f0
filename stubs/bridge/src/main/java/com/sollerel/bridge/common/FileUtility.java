// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class FileUtility {

	/** The lines of the file, without terminators and without a trailing empty line. */
	public static String[] readFile(File inFile, String inCharset) throws IOException {
		List<String> tmpLines = new ArrayList<String>();
		try (BufferedReader tmpReader = new BufferedReader(new InputStreamReader(new FileInputStream(inFile), inCharset))) {
			String tmpLine;
			while ((tmpLine = tmpReader.readLine()) != null) {
				tmpLines.add(tmpLine);
			}
		}
		return tmpLines.toArray(new String[tmpLines.size()]);
	}

	/** As readFile, with a leading byte order mark dropped. */
	public static String[] readBOMFile(String inFilePath, String inCharset) throws IOException {
		String[] tmpLines = readFile(new File(inFilePath), inCharset);
		if (tmpLines.length > 0 && tmpLines[0].startsWith("\uFEFF")) {
			tmpLines[0] = tmpLines[0].substring(1);
		}
		return tmpLines;
	}

	/** Writes each line followed by LF; appends to the file when inAppend is set. */
	public static void writeFile(File inFile, String inCharset, String[] inLines, boolean inAppend) throws IOException {
		try (Writer tmpWriter = new OutputStreamWriter(new FileOutputStream(inFile, inAppend), inCharset)) {
			for (String tmpLine : inLines) {
				tmpWriter.write(tmpLine == null ? "" : tmpLine);
				tmpWriter.write('\n');
			}
		}
	}

	public static void writeFile(File inFile, String inCharset, String[] inLines) throws IOException {
		writeFile(inFile, inCharset, inLines, false);
	}

	public static void writeFile(String inFilePath, String inCharset, String[] inLines) throws IOException {
		writeFile(new File(inFilePath), inCharset, inLines, false);
	}

	/** Copies the file, keeping its times and permissions. */
	public static void copyFileWithProperties(File inSource, File inDestination) throws IOException {
		Files.copy(inSource.toPath(), inDestination.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
	}

	/** Entries (files and folders) whose name contains a match of the expression. */
	public static File[] listFiles(File inFolder, String inNamePattern) throws ListFilesNullResultException {
		List<File> tmpResult = new ArrayList<File>();
		Pattern tmpPattern = Pattern.compile(inNamePattern == null ? "" : inNamePattern);
		for (File tmpFile : listFilesAndDirectories(inFolder)) {
			if (tmpPattern.matcher(tmpFile.getName()).find()) {
				tmpResult.add(tmpFile);
			}
		}
		return tmpResult.toArray(new File[tmpResult.size()]);
	}

	/** Files that match the expression, other than the one named inExcludeName (rotated copies of a live file). */
	public static File[] listFiles2(File inFolder, String inNamePattern, String inExcludeName) throws ListFilesNullResultException {
		List<File> tmpResult = new ArrayList<File>();
		for (File tmpFile : listFiles(inFolder, inNamePattern)) {
			if (tmpFile.isFile() && !tmpFile.getName().equals(inExcludeName)) {
				tmpResult.add(tmpFile);
			}
		}
		return tmpResult.toArray(new File[tmpResult.size()]);
	}

	public static File[] listFilesAndDirectories(File inFolder) throws ListFilesNullResultException {
		return checkList(inFolder, inFolder.listFiles());
	}

	public static File[] listFilesAndDirectories(File inFolder, FilenameFilter inFilter) throws ListFilesNullResultException {
		return checkList(inFolder, inFolder.listFiles(inFilter));
	}

	private static File[] checkList(File inFolder, File[] inFiles) throws ListFilesNullResultException {
		if (inFiles == null) {
			throw new ListFilesNullResultException("Cannot list folder: " + inFolder.getAbsolutePath());
		}
		return inFiles;
	}

	/**
	 * Sub folders of the root whose names contain a match of the expression (all for an empty one),
	 * searched through every level when inRecursive is set. Unreadable and linked sub folders are not
	 * entered.
	 */
	public static List<File> getDirectoryList(File inRoot, String inNamePattern, boolean inRecursive) throws ListFilesNullResultException {
		List<File> tmpResult = new ArrayList<File>();
		addDirectories(listFilesAndDirectories(inRoot), Pattern.compile(inNamePattern == null ? "" : inNamePattern), inRecursive, tmpResult);
		return tmpResult;
	}

	private static void addDirectories(File[] inEntries, Pattern inPattern, boolean inRecursive, List<File> inResult) {
		for (File tmpEntry : inEntries) {
			if (!tmpEntry.isDirectory()) {
				continue;
			}
			if (inPattern.matcher(tmpEntry.getName()).find()) {
				inResult.add(tmpEntry);
			}
			File[] tmpChildren = tmpEntry.listFiles();
			if (inRecursive && tmpChildren != null && !Files.isSymbolicLink(tmpEntry.toPath())) {
				addDirectories(tmpChildren, inPattern, true, inResult);
			}
		}
	}

	public static String getPath(String inFolder, String inName) {
		return new File(inFolder, inName).getPath();
	}
}
