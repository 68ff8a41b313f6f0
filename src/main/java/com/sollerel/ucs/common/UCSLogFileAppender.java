package com.sollerel.ucs.common;

import com.sollerel.bridge.common.INIConfig;

import java.io.File;

import org.apache.log4j.DailyRollingFileAppender;

/**
 * Daily rolled log file in the log folder of the install root. log4j.properties gives only the
 * file name, because log4j substitutes nothing but system properties in its configuration.
 */
public class UCSLogFileAppender extends DailyRollingFileAppender
{
	@Override
	public void setFile(String inFileName)
	{
		File tmpFile = new File(inFileName.trim());
		if (!tmpFile.isAbsolute()) {
			tmpFile = new File(INIConfig.getLogFolderPath(), tmpFile.getPath());
		}
		tmpFile.getParentFile().mkdirs();
		super.setFile(tmpFile.getPath());
	}
}
