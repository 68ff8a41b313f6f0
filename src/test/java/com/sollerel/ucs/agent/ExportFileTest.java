/*
 * Tests ExportFile. Two INI files are loaded from a folder, saved into one export file under the
 * agent's password, then loaded and expanded again; the test requires byte-for-byte copies. After
 * the password is changed, loading the export file reports INVALID_HASHVALUE and decoding the
 * sealed text throws DecodeException. A second test puts a plain file where the Backup folder
 * belongs, so backup() must throw IOException.
 */
package com.sollerel.ucs.agent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sollerel.bridge.common.DecodeException;
import com.sollerel.bridge.common.INIConfig;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.junit.Test;

public class ExportFileTest {

	private static final Logger log4j = Logger.getLogger("config");

	@Test
	public void savedAndLoadedAgainGivesTheSameFilesAndAnotherPasswordFails() throws Exception {
		File tmpFolder = Files.createTempDirectory("export").toFile();
		File tmpSource = new File(tmpFolder, "source");
		File tmpTarget = new File(tmpFolder, "target");
		File tmpExport = new File(tmpFolder, "UCSExport.ini");
		String[] tmpNames = { "UCSServiceWatch.ini", "UCSTextLogWatch_0123456789ABCDEF0123456789ABCDEF.ini" };
		// The contents hold non-ASCII letters, semicolons, backslashes, '=' inside values and a
		// blank line, so the byte comparison shows that each of these survives.
		AgentTestEnv.write(new File(tmpSource, tmpNames[0]), "ServiceNames[]=crön;x\\y\nName=a=b\n");
		AgentTestEnv.write(new File(tmpSource, tmpNames[1]), "FolderPath=/var/log\n\nText[]=ÉRROR;\\n\n");
		tmpTarget.mkdirs();
		try {
			// Port 0 only makes setAgentENV pick a free port; the password is what the saved data
			// is sealed with.
			AgentTestEnv.setAgentENV(0, "first-password");
			ExportFile tmpSaved = new ExportFile(log4j);
			tmpSaved.loadFolder(tmpSource.getPath());
			tmpSaved.save(tmpExport.getPath());

			ExportFile tmpLoaded = new ExportFile(log4j);
			assertEquals(ExportFile.ExportFileLoadResult.SUCCESS, tmpLoaded.loadFile(tmpExport.getPath()).getResult());
			tmpLoaded.expand(tmpTarget.getPath());
			for (String tmpName : tmpNames) {
				assertArrayEquals(Files.readAllBytes(new File(tmpSource, tmpName).toPath()), Files.readAllBytes(new File(tmpTarget, tmpName).toPath()));
			}

			// the hash of the password tells first; the sealed files themselves do not open either
			String[] tmpSealed = tmpSaved.getTextData();
			AgentTestEnv.setAgentENV(0, "another-password");
			assertEquals(ExportFile.ExportFileLoadResult.INVALID_HASHVALUE, new ExportFile(log4j).loadFile(tmpExport.getPath()).getResult());
			try {
				new ExportFile(log4j).loadTextData(tmpSealed);
				fail();
			} catch (DecodeException e) {
				// refused
			}
		} finally {
			AgentTestEnv.delete(tmpFolder);
			AgentTestEnv.restoreAgentENV();
		}
	}

	@Test(timeout = 30000)
	public void backupFailsWhenItsFolderCannotBeMade() throws Exception {
		// a file where the backup folder goes
		File tmpBackup = new File(INIConfig.getINIFileFolderPath(), "Backup");
		File tmpAside = new File(tmpBackup.getPath() + ".aside");
		// renameTo returns false when there was no Backup folder, and finally then has nothing to
		// move back.
		boolean tmpMoved = tmpBackup.renameTo(tmpAside);
		Files.write(tmpBackup.toPath(), new byte[0]);
		try {
			new ExportFile(log4j).backup();
			fail();
		} catch (IOException e) {
			// refused
		} finally {
			tmpBackup.delete();
			if (tmpMoved) {
				tmpAside.renameTo(tmpBackup);
			}
		}
	}
}
