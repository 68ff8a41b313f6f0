/*
 * Tests that UpdateErrorConditionThread loads thresholds and exceptions from a WebGate stub into
 * INIDefineUp. The stub is fed a tab-separated data file: a user line, then condition and except
 * rows for this node and for the whole owner. The first watch() fills the node CPU list, the owner
 * disk-space list and the node text-log exception list. A second watch() after the file changes
 * must take the new node threshold, keep the owner's define number and empty the exception list
 * that was dropped.
 */
package com.sollerel.ucs.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.definition.INIDefineUp;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import webgate.WebGateStub;

public class UpdateErrorConditionThreadTest {

	@Test
	public void downloadsThresholdsAndFollowsAChangedNumber() throws Exception {
		INIAgentENV tmpAgent = WatchTestSupport.agent();
		File tmpData = Files.createTempDirectory("watch-webgate").toFile();
		// The stub listens on the agent's WebGate port and is given the temp folder, where
		// webgate.txt is written below.
		WebGateStub tmpStub = WebGateStub.start(tmpAgent.getWebGatePort(), tmpData.getPath());
		// Clears any stored definitions so that the first watch() starts with none.
		INIDefineUp.delete();
		try {
			// The user line joins the owner code, #agent and the web service password with tabs.
			String tmpUser = "user\t" + tmpAgent.getOwnerCD() + "\\#agent\t" + tmpAgent.getWebServicePassword();
			String tmpNode = tmpAgent.getOwnerID() + "\t" + tmpAgent.getNodeID() + "\t";
			// An owner-wide row puts * where the node ID goes.
			String tmpOwner = tmpAgent.getOwnerID() + "\t*\t";
			File tmpFile = new File(tmpData, "webgate.txt");
			WatchTestSupport.write(tmpFile, tmpUser,
					"condition\t" + tmpNode + "500\t" + WatchTestSupport.START + "\t\t\t80\t0",
					"condition\t" + tmpOwner + "400\t" + WatchTestSupport.START + "\t\t/\t-1\t10",
					"except\t" + tmpNode + "200\t" + WatchTestSupport.START + "\t\t\tfalse\t\tfalse\t\tfalse\tharmless\ttrue");
			UpdateErrorConditionThread tmpThread = new UpdateErrorConditionThread(60);
			tmpThread.watch();

			INIDefineUp tmpDefine = INIDefineUp.getInstance();
			assertEquals(80, tmpDefine.getErrorConditions_Node_CPUBusy()[0].getBusyMaxPercent());
			assertEquals(10, tmpDefine.getErrorConditions_Owner_DiskSpace()[0].getFreeMinPercent());
			assertEquals("/", tmpDefine.getErrorConditions_Owner_DiskSpace()[0].getDriveName());
			assertTrue(tmpDefine.getErrorExcepts_Node_TextLog()[0].checkTextPattern("a HARMLESS line"));
			// The data has no owner CPU row, so that list stays empty.
			assertEquals(0, tmpDefine.getErrorConditions_Owner_CPUBusy().length);
			int tmpOwnerNumber = tmpDefine.getDefineNumber_Owner_ErrorCondition();
			assertTrue(tmpOwnerNumber != -1);

			// a changed node threshold brings a new number, and only that list is fetched again
			WatchTestSupport.write(tmpFile, tmpUser,
					"condition\t" + tmpNode + "500\t" + WatchTestSupport.START + "\t\tcpu1\t90\t0",
					"condition\t" + tmpOwner + "400\t" + WatchTestSupport.START + "\t\t/\t-1\t10");
			tmpThread.watch();
			assertEquals(90, tmpDefine.getErrorConditions_Node_CPUBusy()[0].getBusyMaxPercent());
			assertEquals("cpu1", tmpDefine.getErrorConditions_Node_CPUBusy()[0].getCPUName());
			assertEquals(tmpOwnerNumber, tmpDefine.getDefineNumber_Owner_ErrorCondition());
			// The except row is gone from the new data, and the node's text-log exception list
			// becomes empty to match.
			assertEquals(0, tmpDefine.getErrorExcepts_Node_TextLog().length);
		} finally {
			tmpStub.stop();
			INIDefineUp.delete();
			WatchTestSupport.deleteTree(tmpData);
		}
	}
}
