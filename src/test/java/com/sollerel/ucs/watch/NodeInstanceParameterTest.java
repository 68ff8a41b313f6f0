/*
 * Runs both instance-ID updates of NodeInstanceParameter against a WebGateStub server that serves
 * an Amazon instance ID at the address in UCSInstanceConditionENV_Amazon.ini. The plain update
 * must write a 32-digit uppercase hex NodeInstanceID, the agent's NodeID and a positive
 * LastSystemUpTime. The Amazon update must store the served ID and set NodeInstanceID to the MD5
 * of NodeID followed by that ID.
 */
package com.sollerel.ucs.watch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIInstanceENV;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import webgate.WebGateStub;

public class NodeInstanceParameterTest {

	@Test
	public void nodeIdentityIsWrittenAndTheAmazonIdComesFromTheConfiguredAddress() throws Exception {
		INIAgentENV tmpAgent = WatchTestSupport.agent();
		File tmpData = Files.createTempDirectory("watch-instance").toFile();
		WebGateStub tmpStub = WebGateStub.start(0, tmpData.getPath());
		try {
			// This data line gives the server the value i-0abc123 that the Amazon update must read
			// back.
			WatchTestSupport.write(new File(tmpData, "webgate.txt"), "instanceid\ti-0abc123");
			WatchTestSupport.ini("UCSInstanceConditionENV_Amazon.ini",
					"URL2InstanceID=http://127.0.0.1:" + tmpStub.getPort() + "/latest/meta-data/instance-id/");
			INIFile tmpFile = new INIFile(INIConfig.getINIFileFolderPath(), "UCSInstanceENV.ini", true);

			new NodeInstanceParameter().updateInstanceENVinLinux();
			// The file was opened before the update wrote it, so it is reread before the asserts.
			tmpFile.refresh();
			assertTrue(tmpFile.getINIRecord("NodeInstanceID").getSingleValue().matches("[0-9A-F]{32}"));
			assertEquals(tmpAgent.getNodeID(), tmpFile.getINIRecord("NodeID").getSingleValue());
			assertTrue(Long.parseLong(tmpFile.getINIRecord("LastSystemUpTime").getSingleValue()) > 0);

			new NodeInstanceParameter().updateInstanceENVinLinuxAmazon();
			tmpFile = new INIFile(INIConfig.getINIFileFolderPath(), "UCSInstanceENV.ini", true);
			assertEquals("i-0abc123", tmpFile.getINIRecord("AmazonInstanceID").getSingleValue());
			// MD5 gives 16 bytes, so the expected value is 32 uppercase hex digits, built from the
			// UTF-8 bytes of the NodeID with i-0abc123 appended.
			assertEquals(ConvertMethod.convertByte2HexString(ConvertMethod.getMD5_UTF8(tmpAgent.getNodeID() + "i-0abc123")).toUpperCase(),
					tmpFile.getINIRecord("NodeInstanceID").getSingleValue());
		} finally {
			tmpStub.stop();
			// Removes the written UCSInstanceENV.ini so later tests start without one.
			INIInstanceENV.delete();
			WatchTestSupport.deleteINI("UCSInstanceConditionENV_Amazon.ini");
			WatchTestSupport.deleteTree(tmpData);
		}
	}
}
