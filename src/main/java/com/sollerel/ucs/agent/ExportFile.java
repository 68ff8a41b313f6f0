/*
 * Packs the agent's INI settings files into one export file and unpacks it again. Each file is
 * held in fFileList as a BSTRX whose first item is the file name and whose remaining items are its
 * lines. loadFolder fills the list from a folder, and loadFile and loadTextData fill it from an
 * export file. save and getTextData write it out with each entry encrypted by a CryptoP1 keyed
 * with the web service password, and expand writes the entries back as files. backup copies the
 * current INI files to a new timestamped folder that restore later copies back from, so restore
 * has an effect only after a backup call on the same instance.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.bridge.common.CryptoP1;
import com.sollerel.bridge.common.DecodeException;
import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.resource.LogResource;
import com.sollerel.ucs.resource.UCSVersion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

public class ExportFile {
    
/**
 * Outcome of loadFile: one of the code constants, plus the Throwable when the code is EXCEPTION.
 */
public class ExportFileLoadResult {
        
        public static final int SUCCESS = 0;
        
        public static final int INVALID_FILEID = 100;
        
        public static final int INVALID_FILEVERSION = 200;
        
        public static final int INVALID_UCSVERSION = 300;
        
        public static final int UPPERLEVEL_UCSVERSION = 310;
        
        public static final int INVALID_HASHVALUE = 400;
        
        public static final int DECODE_ERROR = 500;
        
        public static final int EXCEPTION = 900;
        
        private int fResult;
        
        private Throwable fThrowable;
        
        public ExportFileLoadResult(int inResult) {
            fResult = inResult;
            fThrowable = null;
        }
        
        public ExportFileLoadResult(Throwable inThrowable) {
            fResult = EXCEPTION;
            fThrowable = inThrowable;
        }
        
        public int getResult() {
            return fResult;
        }
        
        public Throwable getThrowable() {
            return fThrowable;
        }
        
        /**
         * Returns empty text when no Throwable was recorded, so callers can log it for every code.
         */
        public String getExceptionMessage() {
            if ( fThrowable == null ) {
                return "";
            } else {
                return UserException.getExceptionMessage(fThrowable);
            }
        }
    }
    
    private static final String FILE_SEPARATOR = System.getProperty("file.separator");
    
    private static final String ENCODE_UTF8 = "UTF-8";
    
    /**
     * Whitelist of file names that may be imported, cleared or restored; each pattern is anchored
     * at both ends, and the TextLogWatch variant takes exactly 32 upper-case hex digits after the
     * underscore.
     */
    private String[] fImportTargetFileNamePatterns = {"^UCSConditionSRV_RemoveFile\\.ini$"
                                        ,"^UCSCPUBusyWatch\\.ini$"
                                        ,"^UCSDiskBusyWatch\\.ini$"
                                        ,"^UCSDiskSpaceWatch\\.ini$"
                                        ,"^UCSLeadingNotification.ini$"
                                        ,"^UCSMemoryWatch\\.ini$"
                                        ,"^UCSNetworkBusyWatch\\.ini$"
                                        ,"^UCSProcessWatch\\.ini$"
                                        ,"^UCSServiceWatch\\.ini$"
                                        ,"^UCSTextLogWatch\\.ini$"
                                        ,"^UCSTextLogWatch_[0-9A-F]{32,32}\\.ini$"
                                        ,"^UCSWatchTasks\\.ini$"
                                        };

    /**
     * One BSTRX per file: item 0 is the file name, and the items from 1 on are its lines.
     */
    private List<BSTRX> fFileList;
    
    private INIAgentENV fINIAgentENV;

    //システム動作用
    private Logger fLog4j;
    
    private File fBackupFolder;
    
    private static final String c_KEY_FILEID = "FileID";
    
    private static final String c_KEY_FILEVERSION = "FileVersion";
    
    private static final String c_KEY_UCSVERSION = "UCSVersion";
    
    private static final String c_KEY_HASHVALUE = "HashValue";
    
    private static final String c_KEY_ATTACHMENTINIFILES = "AttachmentINIFiles";
    
    /**
     * Header values written by save; loadFile also uses them as fallbacks when a key is missing,
     * so a file lacking FileID or UCSVersion passes those two checks.
     */
    private String fFileID = "UCSEXPORTFILE";
    
    private String fFileVersion = "010600";
    
    private String fUCSVersion = UCSVersion.getVersionFixString();
    
    public ExportFile(Logger inLogger) {
        fFileList = new ArrayList<BSTRX>();
        fINIAgentENV = INIAgentENV.getInstance();

        fLog4j = inLogger;
        fBackupFolder = null;
    }
    
    /**
     * True when the name matches any whitelist pattern, e.g. UCSMemoryWatch.ini; a name such as
     * Other.ini matches none and returns false.
     */
    public boolean isExportTarget(String inFileName) {
        for ( String tmpTargetPattern : fImportTargetFileNamePatterns ) {
            if ( CheckMethod.checkRegularExpression(inFileName, tmpTargetPattern) ) {
                return true;
            }
        }
        return false;
    }
    
    /**
     * Checks the header in a fixed order and returns at the first failure: FileID, then
     * FileVersion and UCSVersion as integers, then UCSVersion not newer than this build, then the
     * hash. fFileList is replaced only after all of these pass, so a rejected header leaves the
     * list as it was.
     */
    public ExportFileLoadResult loadFile(String inFilePath) {
        File tmpFile = new File(inFilePath);
        INIFile tmpINIFile = new INIFile(tmpFile.getParent(), tmpFile.getName(), true, false);

        // FileID
        String tmpFileID = tmpINIFile.getINIRecord(c_KEY_FILEID).getStringSingleValue(fFileID);
        
        // FileVersion
        String tmpFileVersion = tmpINIFile.getINIRecord(c_KEY_FILEVERSION).getStringSingleValue(fFileVersion);
        
        // UCSVersion
        String tmpUCSVersion = tmpINIFile.getINIRecord(c_KEY_UCSVERSION).getStringSingleValue(fUCSVersion);
        
        // HashValue
        String tmpHashValue = tmpINIFile.getINIRecord(c_KEY_HASHVALUE).getStringSingleValue("");
        
        if ( !tmpFileID.equals(fFileID) ) {
            return new ExportFileLoadResult(ExportFileLoadResult.INVALID_FILEID);
        }
        // FileVersion is only checked to be an integer; its value is not compared.
        if ( !CheckMethod.isInt(tmpFileVersion) ) {
            return new ExportFileLoadResult(ExportFileLoadResult.INVALID_FILEVERSION);
        }
        if ( !CheckMethod.isInt(tmpUCSVersion) ) {
            return new ExportFileLoadResult(ExportFileLoadResult.INVALID_UCSVERSION);
        }
        // Compared as integers, so leading zeros do not matter: a file stating 20000 against a
        // build value of 10500 gives UPPERLEVEL_UCSVERSION.
        if ( Integer.parseInt(fUCSVersion) < Integer.parseInt(tmpUCSVersion) ) {
            return new ExportFileLoadResult(ExportFileLoadResult.UPPERLEVEL_UCSVERSION);
        }
        // The hash depends only on the web service password, so an export made by an agent with a
        // different password is rejected here before any entry is decrypted.
        if ( !tmpHashValue.equals(getHashValue()) ) {
            return new ExportFileLoadResult(ExportFileLoadResult.INVALID_HASHVALUE);
        }
        
        //ここまで来たら、FileList作成
        try {
            // DecodeException maps to DECODE_ERROR, and any other exception is carried in the
            // result. In both cases fFileList has already been cleared and holds only the entries
            // read before the failure.
            loadTextData(tmpINIFile.getINIRecord(c_KEY_ATTACHMENTINIFILES).getParams());
        } catch ( DecodeException ex) {
            return new ExportFileLoadResult(ExportFileLoadResult.DECODE_ERROR);
        } catch ( Exception ex) {
            return new ExportFileLoadResult(ex);
        }
        
        return new ExportFileLoadResult(ExportFileLoadResult.SUCCESS);
    }

    public void loadFolder() throws IOException, ListFilesNullResultException {
        
        loadFolder(INIConfig.getINIFileFolderPath());
        
    }
    
    /**
     * Reads every .ini file in the folder, not only whitelisted ones; non-whitelisted entries are
     * still saved, but loadTextData drops them on import.
     */
    public void loadFolder(String inTargetFolder) throws IOException, ListFilesNullResultException {
        
        fFileList.clear();
        
        for ( File tmpINIFile : getExportTargetFiles(inTargetFolder) ) {
            
            BSTRX tmpBSTRX = new BSTRX();
            fFileList.add(tmpBSTRX);
            List<String> tmpItemList = tmpBSTRX.getItemList();
            
            tmpItemList.add(tmpINIFile.getName());
            
            String[] tmpLines = FileUtility.readFile(tmpINIFile, ENCODE_UTF8);
            for ( String tmpLine : tmpLines ) {
                tmpItemList.add(tmpLine);
            }
        }
        
    }
    
    /**
     * Clears fFileList first, then decrypts each entry with the password key and parses it as a
     * plain BSTRX. Entries with no items, or whose first item fails isExportTarget, are logged at
     * debug level and skipped, so the list may end up with fewer entries than the input.
     */
    public void loadTextData(String[] inEncodedBSTRXs) throws Exception, DecodeException {
        fFileList.clear();
        
        CryptoP1 tmpCrypto = new CryptoP1(fINIAgentENV.getWebServicePassword());

        try {
            for ( String tmpEncodedBSTRX : inEncodedBSTRXs ) {
                BSTRX tmpBSTRX = new BSTRX(tmpCrypto.decode(tmpEncodedBSTRX),BSTRX.StringStyle.Plain); 
                if ( tmpBSTRX.getItemList().size() == 0 ) {
                    fLog4j.debug("No file name in GetINIFileResponse");
                }else {
                    String tmpFileName = tmpBSTRX.getItems()[0];
                    if ( !isExportTarget(tmpFileName) ) {
                        //ExportTargetでないファイル名です
                        fLog4j.debug("Invalid file name in GetINIFileResponse : " + tmpFileName);
                    }else {
                        fFileList.add(tmpBSTRX);
                    }
                }
            }
        } catch ( DecodeException ex ) {
            throw ex;
        } catch ( Exception ex) {
            throw ex;
        }
        
    }
    
    /**
     * Writes the header keys and the encrypted entries from getTextData. The hash written here is
     * the one loadFile compares against, so only an agent with the same password can load the
     * file.
     */
    public void save(String inFilePath) throws IOException {
        File tmpFile = new File(inFilePath);
        INIFile tmpINIFile = new INIFile(tmpFile.getParent(), tmpFile.getName(), false);
        
        tmpINIFile.getINIRecord(c_KEY_FILEID).setSingleValue(fFileID);
        tmpINIFile.getINIRecord(c_KEY_FILEVERSION).setSingleValue(fFileVersion);
        tmpINIFile.getINIRecord(c_KEY_UCSVERSION).setSingleValue(fUCSVersion);
        tmpINIFile.getINIRecord(c_KEY_HASHVALUE).setSingleValue(getHashValue());
        tmpINIFile.getINIRecord(c_KEY_ATTACHMENTINIFILES).setParams(getTextData());
        tmpINIFile.save("UCS Linux");
    }
    
    public void expand() throws IOException, ListFilesNullResultException {
        expand(INIConfig.getINIFileFolderPath());
    }
    
    /**
     * Deletes the whitelisted INI files in the target folder before writing, so whitelisted files
     * absent from fFileList are gone afterwards; other .ini files stay.
     */
    public void expand(String inTargetFolder) throws IOException, ListFilesNullResultException {
        
        clearFolder(inTargetFolder);
        
        for ( BSTRX tmpBSTRX : fFileList ) {
            
            List<String> tmpItemList = tmpBSTRX.getItemList();
            
            // Removing item 0 takes the file name off the held entry itself, so getItems then
            // returns only the lines and the entry no longer starts with its name.
            String tmpFileName = tmpItemList.remove(0);
            
            // The name comes either from a file listed in a folder or from an entry that passed
            // isExportTarget.
            File tmpSaveTarget = new File(inTargetFolder+FILE_SEPARATOR+tmpFileName);
            FileUtility.writeFile(tmpSaveTarget, ENCODE_UTF8, tmpBSTRX.getItems());
            //システム動作用
            fLog4j.debug("Write INIFile : "+tmpSaveTarget.getAbsolutePath());
        }
        
    }
    
    /**
     * Encrypts each entry's plain form in list order; an empty list gives an empty array.
     */
    public String[] getTextData() {
        String[] tmpResult = new String[fFileList.size()];
        
        CryptoP1 tmpCrypto = new CryptoP1(fINIAgentENV.getWebServicePassword());

        for ( int i=0; i < fFileList.size(); i++ ) {
            tmpResult[i] = tmpCrypto.encode(fFileList.get(i).getPlain());
        }
        
        return tmpResult;
    }
    
    /**
     * Copies every .ini file of the INI folder, whitelisted or not, into a new folder and returns
     * its path; the folder is remembered for restore.
     */
    public String backup() throws IOException, ListFilesNullResultException {
        
        createBackupFolder();
        
        for ( File tmpFile : getExportTargetFiles(INIConfig.getINIFileFolderPath()) ) {
            
            File tmpBackupFile = new File(fBackupFolder.getAbsolutePath()+FILE_SEPARATOR+tmpFile.getName());
            
            FileUtility.copyFileWithProperties(tmpFile, tmpBackupFile);
            //システム動作用
            fLog4j.debug("Backup INIFile : "+tmpFile.getAbsolutePath()+" ----> "+tmpBackupFile.getAbsolutePath());
        }
        
        return fBackupFolder.getAbsolutePath();
    }
    
    /**
     * Restores from the folder of the last backup call on this instance; without one it logs
     * msgAgent306 and changes nothing.
     */
    public void restore() throws IOException, ListFilesNullResultException {
        
        if ( fBackupFolder == null ) {
            //システム動作用
            fLog4j.info(LogResource.getMessage("msgAgent306"));
            return;
        }
        
        String tmpINIFileFolderPath = INIConfig.getINIFileFolderPath();
        
        // Whitelisted files are removed first and only whitelisted backup files are copied back,
        // so a whitelisted file created after the backup is gone afterwards.
        clearFolder(tmpINIFileFolderPath);
        
        for ( File tmpBackupFile : getImportTargetFiles(fBackupFolder.getAbsolutePath()) ) {
            
            File tmpRestoreFile = new File(tmpINIFileFolderPath+FILE_SEPARATOR+tmpBackupFile.getName());
            
            FileUtility.copyFileWithProperties(tmpBackupFile, tmpRestoreFile);
            //システム動作用
            fLog4j.debug("Restore INIFile : "
                +tmpBackupFile.getAbsolutePath()+" ----> "+tmpRestoreFile.getAbsolutePath());
        }
        
    }
    
    private void clearFolder(String inFolderPath) throws IOException, ListFilesNullResultException {
        
        // Stops at the first file that cannot be deleted and throws an IOException without a
        // message; files deleted before it stay deleted.
        for ( File tmpRemoveFile : getImportTargetFiles(inFolderPath) ) {
            
            if ( !tmpRemoveFile.delete() ) {
                //パス：xxx : 削除に失敗しました
                fLog4j.error(LogResource.getMessage("msgAgent307",new String[]{tmpRemoveFile.getAbsolutePath()}));
                throw new IOException();
            }
            //システム動作用
            fLog4j.debug("Remove INIFile : "+tmpRemoveFile.getAbsolutePath());
        }
        
    }
    
    /**
     * Lists every file ending in .ini, with no whitelist filter; used for loading a folder and for
     * backup.
     */
    private File[] getExportTargetFiles(String inFolderPath) throws ListFilesNullResultException {
        return FileUtility.listFiles(new File(inFolderPath),".*\\.ini$");
    }

    /**
     * The same listing filtered by isExportTarget; clearFolder and restore use it, so they never
     * touch other .ini files.
     */
    private File[] getImportTargetFiles(String inFolderPath) throws ListFilesNullResultException {
        
        List<File> tmpFileList = new ArrayList<File>();
        
        for ( File tmpTargetFile : FileUtility.listFiles(new File(inFolderPath),".*\\.ini$")) {
            if ( isExportTarget(tmpTargetFile.getName()) ) {
                tmpFileList.add(tmpTargetFile);
            }
        }
        
        return tmpFileList.toArray(new File[tmpFileList.size()]);
        
    }
    
    /**
     * The folder name comes from the UTC time in milliseconds. If the name is taken, the loop
     * waits 100 ms and tries a newer name. If mkdirs fails otherwise, an IOException is thrown.
     */
    private void createBackupFolder() throws IOException {
        File tmpBackupFolder;
        while ( true ) {
            String tmpFolderName = "Backup"+FILE_SEPARATOR+"UTC"+UTCDate.getNowUTCDateStringMill();
            tmpBackupFolder = new File(INIConfig.getINIFileFolderPath()+FILE_SEPARATOR+tmpFolderName);
            if ( tmpBackupFolder.exists() ) {
                try {Thread.sleep(100);} catch ( InterruptedException e) {}
                continue;
            }else {
                if ( tmpBackupFolder.mkdirs() ){
                    break;
                }else if ( !tmpBackupFolder.exists() ) {
                    throw new IOException("Cannot create the folder " + tmpBackupFolder.getAbsolutePath());
                }else {
                    try {Thread.sleep(100);} catch ( InterruptedException e) {}
                }
            }
        }
        fBackupFolder = tmpBackupFolder;
    }

    /**
     * Base64 of the SHA-256 digest of the UTF-8 password text, so the same password always gives
     * the same value and the password itself is not written to the file.
     */
    private String getHashValue() {
        return ConvertMethod.convertByte2Base64(ConvertMethod.getSHA256_UTF8(fINIAgentENV.getWebServicePassword()));
    }
    
}
