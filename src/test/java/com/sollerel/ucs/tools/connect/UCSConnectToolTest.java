/*
 * Runs the connect tool three times in one temporary install, changing only UCSAgentENV.ini
 * between runs. Each run's exit code and printed message are checked.
 */
package com.sollerel.ucs.tools.connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.resource.ConfigResource;

import org.junit.Test;

/**
 * The connect tool as bin/UCSConnectTool.sh runs it, against the web service stand-in.
 */
public class UCSConnectToolTest {

	/** No settings: exit 8; Hello answered: exit 0; a wrong password (401): exit 1. */
	@Test
	public void testExitCodes() throws Exception {
		// Building the install starts the WebGateStub server and writes the launcher script; close
		// in the finally block stops and deletes them even when an assert fails.
		SetUpTestInstall tmpInstall = new SetUpTestInstall();
		try {
			// No UCSAgentENV.ini has been written yet, so the tool finds no settings.
			assertEquals(8, tmpInstall.runConnectTool());
			// The output is the assert message, so a failure shows what the tool printed.
			assertTrue(tmpInstall.getOutput(), tmpInstall.getOutput().contains(ConfigResource.getMessage("msgUCSConnectTool001")));

			tmpInstall.writeAgentENV(SetUpTestInstall.NODE_PASSWORD);
			assertEquals(tmpInstall.getOutput(), 0, tmpInstall.runConnectTool());
			assertTrue(tmpInstall.getOutput().contains(ConfigResource.getMessage("msgUCSConnectTool201", "127.0.0.1")));

			tmpInstall.writeAgentENV("wrong-pw");
			assertEquals(1, tmpInstall.runConnectTool());
			assertTrue(tmpInstall.getOutput(), tmpInstall.getOutput().contains(ConfigResource.getMessage("msgUCSConnectTool901", "127.0.0.1")));
			assertTrue(tmpInstall.getOutput(), tmpInstall.getOutput().contains("401"));
		} finally {
			tmpInstall.close();
		}
	}
}
