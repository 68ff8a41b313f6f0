// Replacement of the maker's common library com.sollerel.bridge.common, written for this project from its callers.
package com.sollerel.bridge.common;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/** Runs one command to its end and keeps its standard output, standard error and exit code. */
public class ProcessRedirect implements Closeable {

	private String m_Command;
	private Process m_Process;
	private String m_StandardOutput = "";
	private String m_StandardError = "";
	private int m_ExitCode = -1;

	/** The path of the program to run. */
	public void setCommand(String inCommand) {
		m_Command = inCommand;
	}

	/** Runs the command and waits for it. */
	public void start() throws IOException, InterruptedException {
		m_Process = new ProcessBuilder(m_Command).start();
		m_Process.getOutputStream().close();
		ByteArrayOutputStream tmpError = new ByteArrayOutputStream();
		Thread tmpErrorReader = new Thread(() -> copy(m_Process.getErrorStream(), tmpError));
		tmpErrorReader.start();
		ByteArrayOutputStream tmpOutput = new ByteArrayOutputStream();
		copy(m_Process.getInputStream(), tmpOutput);
		tmpErrorReader.join();
		m_ExitCode = m_Process.waitFor();
		m_StandardOutput = trimLastLineEnd(tmpOutput.toString(Charset.defaultCharset()));
		m_StandardError = trimLastLineEnd(tmpError.toString(Charset.defaultCharset()));
	}

	private static void copy(InputStream inStream, ByteArrayOutputStream inTarget) {
		try {
			inStream.transferTo(inTarget);
		} catch (IOException e) {
			// the process closed its stream
		}
	}

	private static String trimLastLineEnd(String inText) {
		return inText.endsWith("\n") ? inText.substring(0, inText.length() - 1) : inText;
	}

	public String getStandardOutputMessage() {
		return m_StandardOutput;
	}

	public String getStandardErrorMessage() {
		return m_StandardError;
	}

	public int getExitCode() {
		return m_ExitCode;
	}

	@Override
	public void close() throws IOException {
		if (m_Process != null) {
			m_Process.getInputStream().close();
			m_Process.getErrorStream().close();
			m_Process.destroy();
		}
	}
}
