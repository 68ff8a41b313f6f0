/*
 * Saves one file holding two monitor records into the test owner's queue folder, then reads it
 * back by path. It checks that each record's encoded string and its text fields come back
 * unchanged. The finally block removes the owner's pool folder and restores the agent settings
 * whatever the outcome.
 */
package com.sollerel.ucs.monitor;

import static org.junit.Assert.assertEquals;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.ucs.agent.AgentTestEnv;
import com.sollerel.ucs.common.PoolFolder;

import java.io.File;
import java.util.List;

import org.junit.Test;

public class UCSMonitorFileTest {

	@Test
	public void aSavedRecordReadBackKeepsEveryItem() throws Exception {
		// Swapped in before any record is built; the finally block puts the earlier settings back.
		AgentTestEnv.setAgentENV(0, AgentTestEnv.PASSWORD);
		try {
			// non-ASCII text, the BSTRX separators and line breaks inside items
			ErrorMessageMonitorRecord tmpMessage = new ErrorMessageMonitorRecord("Fehler; naïve \\ 日本語\r\nline=2;", "sub;ject\\", "7");
			ServiceMonitorRecord tmpService = new ServiceMonitorRecord("svc;ä\\", 20);
			UCSMonitorFile tmpFile = new UCSMonitorFile();
			tmpFile.addRecord(tmpMessage);
			tmpFile.addRecord(tmpService);
			// saveFile gives only the file name, so the read below rebuilds the full path from the
			// test owner's queue folder.
			String tmpName = tmpFile.saveFile().getSaveFileName();

			List<AbstractUCSMonitorRecord> tmpRead = new UCSMonitorFile(
					new File(PoolFolder.getQueueFolderPath(AgentTestEnv.OWNER_CD), tmpName).getPath()).getRecordList();
			assertEquals(2, tmpRead.size());
			assertEquals(tmpMessage.getEncodeString(), tmpRead.get(0).getEncodeString());
			assertEquals(tmpService.getEncodeString(), tmpRead.get(1).getEncodeString());
			assertEquals("Fehler; naïve \\ 日本語\r\nline=2;", ((ErrorMessageMonitorRecord) tmpRead.get(0)).getMessage());
			assertEquals("sub;ject\\", ((ErrorMessageMonitorRecord) tmpRead.get(0)).getSubject());
			assertEquals("svc;ä\\", ((ServiceMonitorRecord) tmpRead.get(1)).getServiceName());
		} finally {
			AgentTestEnv.delete(new File(INIConfig.getPoolFolderPath(), AgentTestEnv.OWNER_CD));
			AgentTestEnv.restoreAgentENV();
		}
	}
}
