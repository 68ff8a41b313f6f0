// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Logger;

/** Runs OS commands as an argument list, without a shell. */
public class ProcessCall {

	private static final Logger log4j = Logger.getLogger(ProcessCall.class);

	/** Starts the command and returns at once; its output is discarded. */
	public static void executeCommand(String... inCommand) {
		try {
			new ProcessBuilder(inCommand).redirectOutput(ProcessBuilder.Redirect.DISCARD)
					.redirectError(ProcessBuilder.Redirect.DISCARD).start().getOutputStream().close();
		} catch (IOException e) {
			log4j.warn("Command failed: " + Arrays.toString(inCommand) + " : " + UserException.getExceptionMessage(e));
		}
	}

	/**
	 * Runs the command to its end and returns its standard output lines (standard error is
	 * discarded). An empty list when it cannot run. When the calling thread is interrupted (a
	 * stop request), the command is ended and the lines it wrote so far are returned.
	 */
	public static List<String> executeCommand_wait4Result(String[] inCommand) {
		List<String> tmpResult = new ArrayList<String>();
		File tmpOutput = null;
		try {
			tmpOutput = File.createTempFile("ucscommand", ".out");
			Process tmpProcess = new ProcessBuilder(inCommand).redirectError(ProcessBuilder.Redirect.DISCARD)
					.redirectOutput(tmpOutput).start();
			tmpProcess.getOutputStream().close();
			try {
				tmpProcess.waitFor();
			} catch (InterruptedException e) {
				tmpProcess.destroy();
				Thread.currentThread().interrupt();
			}
			try (BufferedReader tmpReader = new BufferedReader(new InputStreamReader(new FileInputStream(tmpOutput), Charset.defaultCharset()))) {
				String tmpLine;
				while ((tmpLine = tmpReader.readLine()) != null) {
					tmpResult.add(tmpLine);
				}
			}
		} catch (IOException e) {
			log4j.warn("Command failed: " + Arrays.toString(inCommand) + " : " + UserException.getExceptionMessage(e));
		} finally {
			if (tmpOutput != null) {
				tmpOutput.delete();
			}
		}
		return tmpResult;
	}
}
