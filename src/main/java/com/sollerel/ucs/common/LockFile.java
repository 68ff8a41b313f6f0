/*
 * Cross-process lock built on file creation: createLockFile succeeds only if the lock file did not
 * yet exist, and release deletes it only when this instance created it. Callers must pair a
 * successful create with release, or the file stays and blocks later creators.
 */
package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;

import java.io.File;
import java.io.IOException;

public class LockFile
{
	private static final String FOLDER_PATH = INIConfig.getLockFileFolderPath();

	public static final String EXTENSION = ".lock";
	private static final String DEFAULT_OWNERCD = "UCS";
	private static final String SEPARATOR = "\\";

	private static final int RETRY_INTERVAL = INIAgentENV.getInstance().getFileLockRetryIntervalMilliSeconds();

	private File fLockFile;
	private boolean fCreated;

	public LockFile(File inFile)
	{
		init(inFile, DEFAULT_OWNERCD);
	}

	public LockFile(File inFile, String inOwnerCD)
	{
		init(inFile, inOwnerCD);
	}

	private void init(File inFile, String inOwnerCD)
	{
		File baseFolder = new File(FOLDER_PATH);
		if (baseFolder.isDirectory() == false)
		{
			baseFolder.mkdirs();
		}
		// Only the name of inFile is used, so same-named files in different folders map to one
		// lock.
		fLockFile = new File(FOLDER_PATH, inOwnerCD + SEPARATOR + inFile.getName() + EXTENSION);
		fCreated = false;
	}

	public boolean createLockFile(boolean waitMode)
	{
		if (waitMode)
		{
			// Wait mode retries every RETRY_INTERVAL ms while another holder has the file. It
			// returns false when the file cannot be created or the wait is interrupted.
			while (true)
			{
				try
				{
					fCreated = fLockFile.createNewFile();
				}
				catch (IOException e)
				{
					return false;
				}

				if (fCreated)
				{
					return fCreated;
				}

				try
				{
					Thread.sleep(RETRY_INTERVAL);
				}
				catch (InterruptedException e)
				{
					Thread.currentThread().interrupt();
					return false;
				}
			}
		}
		else
		{
			try
			{
				boolean b = fLockFile.createNewFile();
				if (b)
				{
					fCreated = true;
				}
				return b;
			}
			catch (IOException e)
			{
				return false;
			}
		}
	}

	public boolean release()
	{
		// Returns false without deleting when this instance holds no lock, so another holder's
		// file is left alone.
		if (fCreated)
		{
			boolean b = fLockFile.delete();
			if (b)
			{
				fCreated = false;
			}
			return b;
		}
		else
		{
			return false;
		}
	}
}
