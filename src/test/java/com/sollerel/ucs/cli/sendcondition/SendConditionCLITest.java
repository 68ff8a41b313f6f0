/*
 * Runs SendConditionCLI's console dialog under a pseudo-terminal, typing the answers, and then
 * reads UCSSendCommand.ini. A saved change writes the chosen limit and fills limits absent from
 * the file with 100, while existing ones stay as they were.
 */
package com.sollerel.ucs.cli.sendcondition;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import com.sollerel.ucs.cli.common.CLITestInstall;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SendConditionCLITest
{
	@Rule
	public TemporaryFolder	m_Folder	= new TemporaryFolder();

	@Test
	public void changesALimitOnTheConsoleAndCancels() throws Exception
	{
		// the dialog reads System.console(): it runs under a pseudo-terminal
		assumeTrue(new File("/usr/bin/script").canExecute());
		CLITestInstall tmpInstall = new CLITestInstall(m_Folder.getRoot());
		File tmpINI = tmpInstall.writeINI("UCSSendCommand.ini", "LimitCount_SendWarning=7", "LimitCount_SendCustom0=3");
		// a value out of range is asked again; \\ while entering the value chooses again
		assertEquals(0, tmpInstall.runInTerminal(SendConditionCLI.class, "1\n\\\\\n2\n0\n5\nyes\n"));
		List<String> tmpLines = Files.readAllLines(tmpINI.toPath());
		assertTrue(tmpLines.toString(), tmpLines.contains("LimitCount_SendWarning=5"));
		// Info was absent from the file and is written as 100; Custom0 keeps its 3.
		assertTrue(tmpLines.toString(), tmpLines.contains("LimitCount_SendInfo=100"));
		assertTrue(tmpLines.toString(), tmpLines.contains("LimitCount_SendCustom0=3"));

		// The second run picks 0, enters 9 and then two backslashes, and it exits with 4; the file
		// now also holds LimitCount_SendError=100.
		assertEquals(4, tmpInstall.runInTerminal(SendConditionCLI.class, "0\n9\n\\\\\n"));
		assertTrue(Files.readAllLines(tmpINI.toPath()).contains("LimitCount_SendError=100"));
	}
}
