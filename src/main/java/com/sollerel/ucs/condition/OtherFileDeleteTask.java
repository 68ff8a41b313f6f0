/*
 * Periodically deletes files under configured root folders when their names match a pattern and
 * they are older than a keep limit, and can also remove old empty subfolders. The constructor
 * keeps only the CSV entries that checkOtherFileCSV reports as Valid. On each run, executeTask
 * passes every kept entry whose root is a directory to deleteOtherFiles. That method parses the
 * entry's columns and calls the recursive doDelete, which adds to the two shared counters.
 */
package com.sollerel.ucs.condition;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSTimerTask;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class OtherFileDeleteTask extends AbstractUCSTimerTask {
	private static Logger log4j = Logger.getLogger("conditiond");
	
	private List<CSV> fOtherFiles = new ArrayList<CSV>();
	
	private int deleteFileCount;
	private int deleteFolderCount;
	
	public OtherFileDeleteTask(List<CSV> otherFiles) {
		// The interval is the configured hours times 3600, so 24 hours gives 86400.
		super("Other File Delete", log4j, INIConditionSRV_RemoveFile.getInstance().getOtherFileDeleteIntervalHours() * 60 * 60);
		
		for (CSV tmpOtherFile : otherFiles){
			INIConditionSRV_RemoveFile.CheckResult tmpCheckResult = INIConditionSRV_RemoveFile.checkOtherFileCSV(tmpOtherFile);
			// Valid_Disable entries are logged and dropped; any other result is warned about with
			// the whole CSV line.
			if (tmpCheckResult == INIConditionSRV_RemoveFile.CheckResult.Valid){
				fOtherFiles.add(tmpOtherFile);
				log4j.info(LogResource.getMessage("msgCond303", new String[]{tmpOtherFile.getItems()[0], tmpOtherFile.getItems()[1]}));
			} else if (tmpCheckResult == INIConditionSRV_RemoveFile.CheckResult.Valid_Disable){
				log4j.info(LogResource.getMessage("msgCond304", new String[]{tmpOtherFile.getItems()[0], tmpOtherFile.getItems()[1]}));
			} else {
				log4j.warn(LogResource.getMessage("msgCond305", new String[]{tmpOtherFile.getCSVString()}));
			}
		}
	}
	@Override
	public void executeTask() {
		try{
			for (CSV tmpCSV : fOtherFiles){
				// A root that is missing or is not a directory is only logged, and the next entry
				// is still processed.
				if (new File(tmpCSV.getItems()[0]).isDirectory()){
					deleteOtherFiles(tmpCSV);
					
				} else {
					log4j.info(LogResource.getMessage("msgCond306", new String[]{tmpCSV.getItems()[0], tmpCSV.getItems()[1]}));
				}
			}
		} catch (Throwable e){
			log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));
		}
	}
	
	private void deleteOtherFiles(CSV inCSV){
		log4j.info(LogResource.getMessage("msgCond301", new String[]{inCSV.getItems()[0]}));
		// The counters are shared fields, so they are reset for each entry. When an exception cuts
		// a run short, the last log line below gives the partial totals.
		deleteFileCount = 0;
		deleteFolderCount = 0;
		
		try{
			File rootFolder = new File(inCSV.getItems()[0]);
			String fileNamePattern = inCSV.getItems()[1];
			// Column 2 is not read here. A non-numeric column 3 makes parseInt throw, and the
			// catch below then skips this entry.
			int keepLimitHours = Integer.parseInt(inCSV.getItems()[3]);
			boolean checkSubFolder = Boolean.parseBoolean(inCSV.getItems()[4]);
			boolean deleteEmptyFolder = Boolean.parseBoolean(inCSV.getItems()[5]);
			doDelete(rootFolder, fileNamePattern, keepLimitHours, checkSubFolder, deleteEmptyFolder);
		} catch (Exception e){
			log4j.error(LogResource.getMessage("msgCond901",
					new String[]{inCSV.getItems()[0], inCSV.getItems()[1], UserException.getExceptionMessage(e)}));
		}
		
		log4j.info(LogResource.getMessage("msgCond302", new String[]{inCSV.getItems()[0], String.valueOf(deleteFileCount), String.valueOf(deleteFolderCount)}));
	}
	
	private void doDelete(File rootFolder, String pattern, int keepLimitHours, boolean checkSubFolder, boolean deleteEmptyFolder)
		throws ListFilesNullResultException {
		// Each recursive call takes its own current time, so deeper folders are compared against a
		// slightly later instant.
		long nowDategetTime = new Date().getTime();
		for (File f : FileUtility.listFilesAndDirectories(rootFolder)){
			if (f.isFile()){
				// Because find() is used, the pattern may match anywhere in the name rather than
				// the whole name.
				Pattern p = CheckMethod.getAdjustedPattern(pattern);
				if (p.matcher(f.getName()).find()){
					long lastModified = f.lastModified();
					// Widening to long before multiplying avoids int overflow: 1000 hours is
					// 3,600,000,000 ms, which exceeds the int range.
					long keepLimitMilliseconds = keepLimitHours;
					keepLimitMilliseconds *=  60L * 60L * 1000L;
					// The comparison is strict, so a file exactly keep-limit old is kept.
					if (keepLimitMilliseconds < (nowDategetTime - lastModified)){
						if (f.delete()){
							deleteFileCount++;
						}
					}
				}
			} else if (f.isDirectory()){
				// When checkSubFolder is false, subfolders are neither searched nor deleted.
				if (checkSubFolder){
					// Recursing first lets the folder's contents be removed before the folder
					// itself is tried.
					doDelete(f, pattern, keepLimitHours, checkSubFolder, deleteEmptyFolder);
					long lastModified = f.lastModified();
					long keepLimitMilliseconds = keepLimitHours;
					keepLimitMilliseconds *=  60L * 60L * 1000L;
					// delete() only succeeds when the folder is empty
					if ((deleteEmptyFolder) && (keepLimitMilliseconds < (nowDategetTime - lastModified))){
						if (f.delete()){
							deleteFolderCount++;
						}
					}
				}
			}
		}
	}
}
