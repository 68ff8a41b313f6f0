/*
 * Holds one text-log watch target's settings, loaded from and saved to its own INI file in a
 * shared folder, and turns them into the files or directories to watch. Each constructor binds the
 * object to a file name and calls doLoad(), which reads every key and then runs check(). A failure
 * is stored as an error reason instead of being thrown, so callers test isError() before use.
 * Setters change only memory until save(). LogRotation 100 drives getTargetFiles(); 300 drives
 * getTargetDirectories(), getTargetFile() and getBackupFile(); each returns empty or null in the
 * other mode.
 */
package com.sollerel.ucs.watch.textlog;

import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.GUID;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.bridge.common.ListFilesNullResultException;

import java.io.File;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class INITextLogWatch_Target
{
	/**
	 * Names each combination of the three folder flags; getFolderWatchOption derives it from the
	 * flags and setFolderWatchOption writes it back, with NoTarget meaning neither the root nor
	 * subfolders are watched.
	 */
	public	enum	FolderWatchOptionTypeCode
	{
		Root_Folder_Only , 
		Root_and_SubFolders , 
		Root_and_SubFolders_Recursive , 
		SubFolders , 
		SubFolders_Recursive , 
		NoTarget , 		
	}
	/**
	 * Each constant carries a fixed int, 0 or 100, read through getValue().
	 */
	public	enum	TargetType
	{
		Default(0) , 
		Kicker(100) , 
		;
		private int m_Value;
		private TargetType(int value)
		{ 
			m_Value = value ; 
		} 
		public int	getValue()
		{
			return m_Value ; 
		} 
	}	
	
	//--------------------------------------------------------------------------
	// Constant
	//--------------------------------------------------------------------------
	public  static	final	int					LOGROTATION1 = 100 ; 
	/**
	 * The only two LogRotation values check() accepts: 100 lists matching files directly through
	 * getTargetFiles(), while 300 works per directory through getTargetDirectories(),
	 * getTargetFile() and getBackupFile().
	 */
	public  static	final	int					LOGROTATION3 = 300 ; 

	public  static	final	String				DEFAULT_ENCODING_KEYWORD = "Auto" ; 
	/**
	 * Encoding names offered as choices; check() itself accepts DEFAULT_ENCODING_KEYWORD or any
	 * name that Charset.isSupported() accepts, not only these.
	 */
	public  static	final	String[]			ENCODE_CHARSET = 
	{
		"UTF-8" , "Shift-JIS" , "UTF-16BE" , "UTF-16LE" , "ASCII" , "EUC-JP" , DEFAULT_ENCODING_KEYWORD , 
	} ; 
	/**
	 * Resolved once when the class loads; every instance reads, saves, lists and deletes its INI
	 * file in this folder.
	 */
	private	static	final	String				FOLDER_PATH             = INIConfig.getINIFileFolderPath() ; 
	/**
	 * Requires the prefix, exactly 32 uppercase hex digits and .ini, the same layout the public
	 * one-argument constructor slices the ID from.
	 */
	private	static	final	String				INIFILE_NAMEPATTERN			= "^UCSTextLogWatch_[0-9A-F]{32,32}\\.ini$" ; 
	private	static	final	String				KEYWORD_LOGROTATION			= "LogRotation" ; 
	private	static	final	String				KEYWORD_REGISTRATIONCD		= "RegistrationCD" ; 
	private	static	final	String				KEYWORD_FOLDERPATH			= "FolderPath" ; 
	private	static	final	String				KEYWORD_ISWATCHTARGETFOLDER = "IsWatchTargetFolder" ; 
	private	static	final	String				KEYWORD_ISWATCHSUBFOLDER = "IsWatchSubFolder" ; 
	private	static	final	String				KEYWORD_ISWATCHRECURSIVESUBFOLDER = "IsWatchRecursiveSubFolder" ; 
	private	static	final	String				KEYWORD_SUBFOLDERNAMEPATTERN = "SubFolderNamePattern" ; 
	private	static	final	String				KEYWORD_FILENAMEPATTERN		= "FileNamePattern" ; 
	private	static	final	String				KEYWORD_FILEDESCRIPTION		= "FileDescription" ; 
	private	static	final	String				KEYWORD_TEXTENCODETYPE		= "TextEncodeType" ; 
	private	static	final	String				KEYWORD_ENABLED				= "Enabled" ; 
	private	static	final	String				KEYWORD_RETRYCOUNT				= "RetryCount" ; 
	private	static	final	String				KEYWORD_RETRYINTERVALMILLISECONDS	= "RetryIntervalMilliseconds" ; 
	private	static	final	String				KEYWORD_ERRORINTERVALMINUTES	= "ErrorIntervalMinutes" ; 
	private	static	final	String				KEYWORD_LOGROTATION3_FILENAME	= "LogRotation3_FileName" ; 
	private	static	final	String				KEYWORD_READBUFFERMB			= "ReadBufferMB" ; 
	private	static	final	String				KEYWORD_READSAMESIZEUPDATEFUTURE	= "ReadSameSizeUpdateFuture" ; 
	private	static	final	String				KEYWORD_READSMALLSIZEUPDATEFUTURE	= "ReadSmallSizeUpdateFuture" ; 


	//--------------------------------------------------------------------------
	// Variable
	//--------------------------------------------------------------------------
	private	INIFile								m_INIFile ; 
	private	String								m_INIFileName ; 
	private	String								m_ID ; 
	/**
	 * Null while the loaded settings passed check(); otherwise the first failure found, exposed
	 * through isError() and getErrorReason().
	 */
	private	String								m_ErrorReason ; 
	private	int									m_LogRotation ; 
	private	String								m_RegistrationCD ; 
	private	String								m_FolderPath ; 
	private	boolean								m_IsWatchTargetFolder ; 
	private	boolean								m_IsWatchSubFolder ; 
	private	boolean								m_IsWatchRecursiveSubFolder ; 
	private	String								m_SubFolderNamePattern ; 
	private	String								m_FileNamePattern ; 
	private	String								m_FileDescription ; 
	private	String								m_TextEncodeType ; 
	private	boolean								m_Enabled ; 
	private	int									m_RetryCount ; 
	private	int									m_RetryIntervalMilliseconds ; 
	private	int									m_ErrorIntervalMinutes ; 
	private	String								m_LogRotation3_FileName ; 
	private	int									m_ReadBufferMB ; 
	private	boolean								m_ReadSameSizeUpdateFuture ; 
	private	boolean								m_ReadSmallSizeUpdateFuture ; 


	//--------------------------------------------------------------------------
	// Constructor
	//--------------------------------------------------------------------------
	public	INITextLogWatch_Target()
	{
		// Builds a fresh file name from the prefix and a new GUID; the file need not exist yet,
		// and it is save() that writes it.
		this(
			new StringBuilder().append("UCSTextLogWatch_").append(GUID.getGUID()).append(".ini").toString()
			) ; 
	} 
	public	INITextLogWatch_Target(String inFileName)
	{
		m_INIFileName = inFileName ; 
		m_INIFile = new INIFile(FOLDER_PATH , m_INIFileName , false) ; 

		// the 32-digit GUID that follows the "UCSTextLogWatch_" prefix
		m_ID = m_INIFileName.substring(16 , 48) ; 

		doLoad() ; 
	} 

	/**
	 * Takes the ID explicitly, for file names that do not follow the prefix-plus-GUID layout the
	 * other constructor slices.
	 */
	protected	INITextLogWatch_Target(String inFileName , String inID)
	{
		m_INIFileName = inFileName ; 
		m_INIFile = new INIFile(FOLDER_PATH , m_INIFileName , false) ; 

		m_ID = inID ; 

		doLoad() ; 
	} 

	
	/**
	 * Reads every key in turn, passing defaults where given (LogRotation 100, RetryCount 10, 500
	 * ms, 10 minutes, 5 MB, Auto encoding), then validates with check(). An exception stops the
	 * reads at that key, skips check(), and leaves the remaining fields with their earlier values.
	 */
	private	void	doLoad()
	{
		try
		{
			m_LogRotation = m_INIFile.getINIRecord(KEYWORD_LOGROTATION).getIntSingleValue(LOGROTATION1) ; 
			m_RegistrationCD = m_INIFile.getINIRecord(KEYWORD_REGISTRATIONCD).getSingleValue() ; 
			m_FolderPath = m_INIFile.getINIRecord(KEYWORD_FOLDERPATH).getSingleValue() ; 
			m_IsWatchTargetFolder = m_INIFile.getINIRecord(KEYWORD_ISWATCHTARGETFOLDER).getBoolSingleValue(true) ; 
			m_IsWatchSubFolder = m_INIFile.getINIRecord(KEYWORD_ISWATCHSUBFOLDER).getBoolSingleValue(false) ; 
			m_IsWatchRecursiveSubFolder = m_INIFile.getINIRecord(KEYWORD_ISWATCHRECURSIVESUBFOLDER).getBoolSingleValue(false) ; 
			m_SubFolderNamePattern = m_INIFile.getINIRecord(KEYWORD_SUBFOLDERNAMEPATTERN).getSingleValue() ; 
			m_FileNamePattern = m_INIFile.getINIRecord(KEYWORD_FILENAMEPATTERN).getSingleValue() ; 
			m_FileDescription = m_INIFile.getINIRecord(KEYWORD_FILEDESCRIPTION).getSingleValue() ; 
			m_TextEncodeType = m_INIFile.getINIRecord(KEYWORD_TEXTENCODETYPE).getStringSingleValue(DEFAULT_ENCODING_KEYWORD) ; 
			m_Enabled = m_INIFile.getINIRecord(KEYWORD_ENABLED).getBoolSingleValue(true) ; 
			m_RetryCount = m_INIFile.getINIRecord(KEYWORD_RETRYCOUNT).getIntSingleValue(10) ; 
			m_RetryIntervalMilliseconds = m_INIFile.getINIRecord(KEYWORD_RETRYINTERVALMILLISECONDS).getIntSingleValue(500) ; 
			m_ErrorIntervalMinutes = m_INIFile.getINIRecord(KEYWORD_ERRORINTERVALMINUTES).getIntSingleValue(10) ; 
			m_LogRotation3_FileName = m_INIFile.getINIRecord(KEYWORD_LOGROTATION3_FILENAME).getSingleValue() ; 
			m_ReadBufferMB = m_INIFile.getINIRecord(KEYWORD_READBUFFERMB).getIntSingleValue(5) ; 
			m_ReadSameSizeUpdateFuture = m_INIFile.getINIRecord(KEYWORD_READSAMESIZEUPDATEFUTURE).getBoolSingleValue(true) ; 
			m_ReadSmallSizeUpdateFuture = m_INIFile.getINIRecord(KEYWORD_READSMALLSIZEUPDATEFUTURE).getBoolSingleValue(true) ; 

			check() ; 
		}
		catch(Exception ex)
		{
			// Recorded rather than thrown so the constructor and reload() complete, and isError()
			// then reports true; check() does not run on this path, so this reason replaces any
			// earlier one.
			m_ErrorReason = new StringBuilder().append("Exception occurred.").append(ex.toString()).toString() ; 
		}
	} 

	/**
	 * Writes every field back, including values changed through setters that check() has not
	 * validated; m_ErrorReason still reflects the last load until reload() runs.
	 */
	public	void	save()
	{
		m_INIFile.getINIRecord(KEYWORD_LOGROTATION).setSingleValue(String.valueOf(m_LogRotation)) ; 
		m_INIFile.getINIRecord(KEYWORD_REGISTRATIONCD).setSingleValue(m_RegistrationCD) ; 
		m_INIFile.getINIRecord(KEYWORD_FOLDERPATH).setSingleValue(m_FolderPath) ; 
		m_INIFile.getINIRecord(KEYWORD_ISWATCHTARGETFOLDER).setSingleValue(String.valueOf(m_IsWatchTargetFolder)) ; 
		m_INIFile.getINIRecord(KEYWORD_ISWATCHSUBFOLDER).setSingleValue(String.valueOf(m_IsWatchSubFolder)) ; 
		m_INIFile.getINIRecord(KEYWORD_ISWATCHRECURSIVESUBFOLDER).setSingleValue(String.valueOf(m_IsWatchRecursiveSubFolder)) ; 
		m_INIFile.getINIRecord(KEYWORD_SUBFOLDERNAMEPATTERN).setSingleValue(m_SubFolderNamePattern) ; 
		m_INIFile.getINIRecord(KEYWORD_FILENAMEPATTERN).setSingleValue(m_FileNamePattern) ; 
		m_INIFile.getINIRecord(KEYWORD_FILEDESCRIPTION).setSingleValue(m_FileDescription) ; 
		m_INIFile.getINIRecord(KEYWORD_TEXTENCODETYPE).setSingleValue(m_TextEncodeType) ; 
		m_INIFile.getINIRecord(KEYWORD_ENABLED).setSingleValue(String.valueOf(m_Enabled)) ; 
		m_INIFile.getINIRecord(KEYWORD_RETRYCOUNT).setSingleValue(String.valueOf(m_RetryCount)) ; 
		m_INIFile.getINIRecord(KEYWORD_RETRYINTERVALMILLISECONDS).setSingleValue(String.valueOf(m_RetryIntervalMilliseconds)) ; 
		m_INIFile.getINIRecord(KEYWORD_ERRORINTERVALMINUTES).setSingleValue(String.valueOf(m_ErrorIntervalMinutes)) ; 
		m_INIFile.getINIRecord(KEYWORD_LOGROTATION3_FILENAME).setSingleValue(m_LogRotation3_FileName) ; 
		m_INIFile.getINIRecord(KEYWORD_READBUFFERMB).setSingleValue(String.valueOf(m_ReadBufferMB)) ; 
		m_INIFile.getINIRecord(KEYWORD_READSAMESIZEUPDATEFUTURE).setSingleValue(String.valueOf(m_ReadSameSizeUpdateFuture)) ; 
		m_INIFile.getINIRecord(KEYWORD_READSMALLSIZEUPDATEFUTURE).setSingleValue(String.valueOf(m_ReadSmallSizeUpdateFuture)) ; 
		m_INIFile.save("UCS Linux"); 
	} 
	/**
	 * Re-runs doLoad() only when refresh() returns true; on false the fields and the error reason
	 * stay as they were.
	 */
	public	boolean	reload()
	{
		if(m_INIFile.refresh())
		{
			doLoad() ; 
			return	true ; 
		}
		return	false ; 
	} 
	/**
	 * Deletes the INI file from FOLDER_PATH and ignores the result of delete(); this object keeps
	 * its loaded values.
	 */
	public	void	remove()
	{
		File		f ; 

		f = new File(FOLDER_PATH , m_INIFileName) ; 
		f.delete() ; 
	} 

	/**
	 * Validates in a fixed order and stops at the first failure, so only one reason is stored;
	 * clearing the reason first lets a successful reload() drop an earlier error.
	 */
	private	void	check()
	{
		m_ErrorReason = null ; 
		try
		{
			// A null pattern throws NullPointerException here, which is not caught locally and
			// ends up in doLoad's catch as an exception reason.
			Pattern.compile(m_FileNamePattern) ; 
		}
		catch(PatternSyntaxException pe)
		{
			m_ErrorReason = "Invalid Keyword/FileNamePattern." ; 
			return	; 
		}
		if(!m_TextEncodeType.equals(DEFAULT_ENCODING_KEYWORD))
		{
			// A syntactically illegal name makes isSupported() throw IllegalCharsetNameException,
			// which also reaches doLoad's catch.
			if(!Charset.isSupported(m_TextEncodeType))
			{
				m_ErrorReason = new StringBuilder().append("Unsupported charset selected.").append(m_TextEncodeType).toString() ; 
				return	; 
			}
		}
		if(!(m_LogRotation == LOGROTATION1 || m_LogRotation == LOGROTATION3))
		{
			m_ErrorReason = "Invalid Keyword/LogRotation." ; 
			return	; 
		}
		if(m_LogRotation == LOGROTATION3)
		{
			// Mode 300 needs this name to build getTargetFile() paths; an empty value gets this
			// message, while a null one throws and reaches doLoad's catch.
			if(m_LogRotation3_FileName.length() == 0)
			{
				m_ErrorReason = "Nothing Keyword/LogRotation3_FileName." ; 
				return	; 
			}
		}
		if(m_RetryCount < 0)
		{
			m_ErrorReason = "Invalid Keyword/RetryCount." ; 
			return	; 
		}
		if(m_RetryIntervalMilliseconds < 0)
		{
			m_ErrorReason = "Invalid Keyword/RetryIntervalMilliseconds." ; 
			return	; 
		}
		if(m_ErrorIntervalMinutes < 0)
		{
			m_ErrorReason = "Invalid Keyword/ErrorIntervalMinutes." ; 
			return	; 
		}
		
		// The upper bound keeps getReadBufferBytes() inside int range: 2047 gives 2,146,435,072
		// bytes, while 2048 would give 2^31, one past Integer.MAX_VALUE.
		if(m_ReadBufferMB < 1)
		{
			m_ErrorReason = "Invalid Keyword/ReadBufferMB." ; 
			return	; 
		}
		if(m_ReadBufferMB > 2047)
		{
			m_ErrorReason = "Invalid Keyword/ReadBufferMB." ; 
			return	; 
		}
		
	} 

	/**
	 * Used only in mode 100; returns an empty array for mode 300 or when the root is not a
	 * directory. Root files come first, then the files of each directory
	 * FileUtility.getDirectoryList returns, in that order.
	 */
	public	File[]	getTargetFiles() throws ListFilesNullResultException
	{
		List<File>					tmpFileList ; 
		File						tmpRoot ; 


		if(m_LogRotation != LOGROTATION1)
		{
			return	new File[0] ; 
		} 
		tmpFileList = new	ArrayList<File>() ; 
		tmpRoot = new File(m_FolderPath) ; 

		if(!tmpRoot.isDirectory())
		{
			return	new	File[0] ; 
		} 
		
		if(m_IsWatchTargetFolder)
		{
			searchTargetFile(tmpRoot , tmpFileList) ; 
		} 
		
		if(m_IsWatchSubFolder)
		{
			// The recursion flag is passed through here, so it has effect only when subfolders are
			// watched at all.
			for(File tmpDirectory : FileUtility.getDirectoryList(tmpRoot , m_SubFolderNamePattern , m_IsWatchRecursiveSubFolder))
			{
				searchTargetFile(tmpDirectory , tmpFileList) ; 
			} 
		}

		return	tmpFileList.toArray(new File[0]) ; 
	} 
	/**
	 * Appends to the caller's list; a directory that is not a directory by the time it is searched
	 * is skipped rather than reported.
	 */
	private	void	searchTargetFile(File inTargetDirectory , List<File> inTargetList) throws ListFilesNullResultException
	{
		if(!inTargetDirectory.isDirectory())
		{
			return	; 
		} 
		
		for(File tmpFile : FileUtility.listFiles(inTargetDirectory , m_FileNamePattern))
		{
			// Drops directories and other non-regular entries whose names happen to match the file
			// pattern.
			if(!tmpFile.isFile())
			{
				continue ; 
			} 
			inTargetList.add(tmpFile) ; 
		} 
	} 

	/**
	 * Mode 300 counterpart of getTargetFiles(): returns the directories, root first when watched,
	 * in which getTargetFile() and getBackupFile() are then resolved; empty for mode 100 or a
	 * missing root.
	 */
	public	File[]	getTargetDirectories() throws ListFilesNullResultException
	{
		List<File>					tmpDirectoryList ; 
		File						tmpRoot ; 

		if(m_LogRotation != LOGROTATION3)
		{
			return	new File[0] ; 
		}
		
		tmpDirectoryList = new	ArrayList<File>() ; 
		tmpRoot = new File(m_FolderPath) ; 

		if(!tmpRoot.isDirectory())
		{
			return	new File[0] ; 
		} 
		
		if(m_IsWatchTargetFolder)
		{
			tmpDirectoryList.add(tmpRoot) ; 
		} 
		
		if(m_IsWatchSubFolder)
		{
			tmpDirectoryList.addAll(FileUtility.getDirectoryList(tmpRoot , m_SubFolderNamePattern , m_IsWatchRecursiveSubFolder)) ; 
		}

		return	tmpDirectoryList.toArray(new File[0]) ; 
	} 
	/**
	 * Returns null in mode 100 or when nothing matches, so callers must check for null.
	 */
	public	File	getBackupFile(File inTargetDirectory) throws ListFilesNullResultException
	{
		File[]						tmpBackupFiles ; 

		if(m_LogRotation != LOGROTATION3)
		{
			return	null ; 
		} 
		// Candidates come from FileUtility.listFiles2 given both the file name pattern and the
		// current log's name.
		tmpBackupFiles = FileUtility.listFiles2(inTargetDirectory , m_FileNamePattern , m_LogRotation3_FileName) ; 
		if(tmpBackupFiles.length == 0)
		{
			return	null ; 
		} 

		// newest first
		Arrays.sort(tmpBackupFiles , new Comparator<File>()
		{
			@Override
			public int compare(File o1 , File o2)
			{
				// Orders by descending modification time: times 100, 300 and 200 sort to 300, 200,
				// 100, so index 0 is the newest. Arrays.sort on objects is stable, so files with
				// equal times keep their listing order.
				if(o2.lastModified() < o1.lastModified())
				{
					return	-1 ; 
				} 
				else if(o2.lastModified() > o1.lastModified())
				{
					return	1 ; 
				}
				return	0 ; 
			} 
		}) ; 

		return	tmpBackupFiles[0] ; 
	} 
	/**
	 * Builds the path of the current log in the given directory without checking that it exists;
	 * null in mode 100.
	 */
	public	File	getTargetFile(File inTargetDirectory)
	{
		if(m_LogRotation != LOGROTATION3)
		{
			return	null ; 
		} 
		return	new	File(FileUtility.getPath(inTargetDirectory.getAbsolutePath() , m_LogRotation3_FileName)) ; 
	} 


	public	String	getINIFileName()
	{
		return	m_INIFileName ; 
	} 

	
	public	String	getID()
	{
		return	m_ID ; 
	} 

	
	public	int	getLogRotation()
	{
		return	m_LogRotation ; 
	} 

	
	/**
	 * Any value other than 100 or 300, possible after setLogRotation() or when check() rejected
	 * the loaded value, shows as Unknown.
	 */
	public	String	getLogRotationString()
	{
		if(m_LogRotation == LOGROTATION1)
		{
			return	"LogRotation1" ;  
		}
		else if(m_LogRotation == LOGROTATION3)
		{
			return	"LogRotation3" ;  
		}
		else
		{
			return	"Unknown" ;  
		}
	} 


	public	String	getRegistrationCD()
	{
		return	m_RegistrationCD ; 
	} 
	
	public	String	getFolderPath()
	{
		return	m_FolderPath ; 
	} 
	
	public	boolean	isWatchTargetFolder()
	{
		return	m_IsWatchTargetFolder ; 
	} 
	
	public	boolean	isWatchSubFolder()
	{
		return	m_IsWatchSubFolder ; 
	} 
	
	public	boolean	isWatchRecursiveSubFolder()
	{
		return	m_IsWatchRecursiveSubFolder ; 
	} 
	
	/**
	 * The recursive flag matters only when the subfolder flag is set: target true, subfolder
	 * false, recursive true gives Root_Folder_Only.
	 */
	public	FolderWatchOptionTypeCode	getFolderWatchOption()
	{
		if(m_IsWatchSubFolder)
		{
			if(m_IsWatchRecursiveSubFolder)
			{
				if(m_IsWatchTargetFolder)
				{
					return	FolderWatchOptionTypeCode.Root_and_SubFolders_Recursive ; 
				}
				else
				{
					return	FolderWatchOptionTypeCode.SubFolders_Recursive ; 
				}
				
			}
			else
			{
				if(m_IsWatchTargetFolder)
				{
					return	FolderWatchOptionTypeCode.Root_and_SubFolders ; 
				}
				else
				{
					return	FolderWatchOptionTypeCode.SubFolders ; 
				}
				
			}
		}
		else
		{
			if(m_IsWatchTargetFolder)
			{
				return	FolderWatchOptionTypeCode.Root_Folder_Only ; 
			}
			else
			{
				return	FolderWatchOptionTypeCode.NoTarget ; 
			}
		}
	} 
	
	public	String	getFolderWatchOptionString()
	{
		return	getFolderWatchOptionString(getFolderWatchOption()) ; 
	} 

	public	String	getSubFolderNamePattern()
	{
		return	m_SubFolderNamePattern ; 
	} 

	public	String	getFileNamePattern()
	{
		return	m_FileNamePattern ; 
	} 
	
	public	String	getFileDescription()
	{
		return	m_FileDescription ; 
	} 

	
	/**
	 * For Auto this returns a display string, Auto followed by the platform default charset in
	 * parentheses, not a charset name; other values come back as stored.
	 */
	public	String	getTextEncodeType()
	{
		StringBuffer			tmpResult ; 

		if(m_TextEncodeType.equals(DEFAULT_ENCODING_KEYWORD))
		{
			tmpResult = new	StringBuffer(DEFAULT_ENCODING_KEYWORD) ; 
			tmpResult.append(" ") ; 
			tmpResult.append("(") ; 
			tmpResult.append(Charset.defaultCharset().toString()) ; 
			tmpResult.append(")") ; 
			return	tmpResult.toString() ; 
		} 
		return	m_TextEncodeType ; 
	} 

	public	Charset	getDefaultCharset()
	{
		if(m_TextEncodeType.equals(DEFAULT_ENCODING_KEYWORD))
		{
			return	Charset.defaultCharset() ; 
		} 
		// The Auto case is handled first so the display string never reaches forName(); other
		// values pass through unchanged.
		return	Charset.forName(getTextEncodeType()) ; 
	} 

	public	boolean	isEnabled()
	{
		return	m_Enabled ; 
	} 
	
	/**
	 * Clamps negatives to 0 so a value that check() rejected still gives callers a usable count;
	 * the two getters below do the same.
	 */
	public	int	getRetryCount()
	{
		if(m_RetryCount < 0)
		{
			return	0 ; 
		} 
		return		m_RetryCount ; 
	} 
	
	public	int getRetryIntervalMilliseconds()
	{
		if(m_RetryIntervalMilliseconds < 0)
		{
			return	0 ; 
		} 
		return		m_RetryIntervalMilliseconds ; 
	} 
	
	public	int getErrorIntervalMinutes()
	{
		if(m_ErrorIntervalMinutes < 0)
		{
			return	0 ; 
		} 
		return		m_ErrorIntervalMinutes ; 
	} 
	
	public	String	getLogRotation3_FileName()
	{
		return	m_LogRotation3_FileName ; 
	} 

	
	public	int	getReadBufferMB()
	{
		return	m_ReadBufferMB ; 
	} 
	
	/**
	 * Converts megabytes with 1024 * 1024: the default 5 gives 5,242,880 bytes.
	 */
	public	int	getReadBufferBytes()
	{
		return	m_ReadBufferMB * 1024 * 1024 ; 
	} 
		
	
	public	boolean	getReadSameSizeUpdateFuture()
	{
		return	m_ReadSameSizeUpdateFuture ; 
	} 
	
	public	boolean	getReadSmallSizeUpdateFuture()
	{
		return	m_ReadSmallSizeUpdateFuture ; 
	} 
	
	
	public	boolean	isError()
	{
		if(m_ErrorReason == null)
		{
			return	false ; 
		} 
		return	true ; 
	} 
	
	public	String	getErrorReason()
	{
		return	m_ErrorReason ; 
	} 
	
	/**
	 * Taken from the INI file's attributes, not from the watched folder or its logs.
	 */
	public	Calendar	getLastModified()
	{
		return	m_INIFile.getINIAttribute().getFileLastUpdateTimeUTC() ; 
	} 
	/**
	 * Checks the disk directly, so it can be false for an instance whose values were loaded
	 * earlier.
	 */
	public	boolean	exists()
	{
		return	new	File(FOLDER_PATH, m_INIFileName).exists() ; 
	} 
	/**
	 * Uses isDirectory(), so a plain file at the path also yields false.
	 */
	public	boolean	existsTargetFolder()
	{
		File						tmpTargetRootFolder ; 
		
		tmpTargetRootFolder = new	File(m_FolderPath) ; 
		return	tmpTargetRootFolder.isDirectory() ; 
	} 


	public void setLogRotation(int value)
	{
		m_LogRotation = value ; 
	} 
	
	
	public void setRegistrationCD(String value)
	{
		m_RegistrationCD = value ; 
	} 
	
	public void setFolderPath(String value)
	{
		m_FolderPath = value ; 
	} 
	
	public void setWatchTargetFolder(boolean value)
	{
		m_IsWatchTargetFolder = value ; 
	} 
	
	public void setWatchSubFolder(boolean value)
	{
		m_IsWatchSubFolder = value ; 
	} 
	
	public void setWatchRecursiveSubFolder(boolean value)
	{
		m_IsWatchRecursiveSubFolder = value ; 
	} 

	public void setSubFolderNamePattern(String value)
	{
		m_SubFolderNamePattern = value ; 
	} 

	public void setFileNamePattern(String value)
	{
		m_FileNamePattern = value ; 
	} 

	public void setFileDescription(String value)
	{
		m_FileDescription = value ; 
	} 

	public void setTextEncodeType(String value)
	{
		m_TextEncodeType = value ; 
	} 

	public void setEnabled(boolean value)
	{
		m_Enabled = value ; 
	} 
	
	public void setLogRotation3_FileName(String value)
	{
		m_LogRotation3_FileName = value ; 
	} 

	
	public void	setReadSameSizeUpdateFuture(boolean value)
	{
		m_ReadSameSizeUpdateFuture = value ; 
	} 
	
	public void	setReadSmallSizeUpdateFuture(boolean value)
	{
		m_ReadSmallSizeUpdateFuture = value ; 
	} 
	
	
	/**
	 * Sets all three flags from one option; NoTarget and null take the final branch and clear all
	 * of them.
	 */
	public	void		setFolderWatchOption(FolderWatchOptionTypeCode value)
	{
		if(value == FolderWatchOptionTypeCode.Root_Folder_Only)
		{
			m_IsWatchTargetFolder = true ; 
			m_IsWatchSubFolder = false ; 
			m_IsWatchRecursiveSubFolder = false ; 
		}
		else if(value == FolderWatchOptionTypeCode.Root_and_SubFolders)
		{
			m_IsWatchTargetFolder = true ; 
			m_IsWatchSubFolder = true ; 
			m_IsWatchRecursiveSubFolder = false ; 
		}
		else if(value == FolderWatchOptionTypeCode.Root_and_SubFolders_Recursive)
		{
			m_IsWatchTargetFolder = true ; 
			m_IsWatchSubFolder = true ; 
			m_IsWatchRecursiveSubFolder = true ; 
		}
		else if(value == FolderWatchOptionTypeCode.SubFolders)
		{
			m_IsWatchTargetFolder = false ; 
			m_IsWatchSubFolder = true ; 
			m_IsWatchRecursiveSubFolder = false ; 
		}
		else if(value == FolderWatchOptionTypeCode.SubFolders_Recursive)
		{
			m_IsWatchTargetFolder = false ; 
			m_IsWatchSubFolder = true ; 
			m_IsWatchRecursiveSubFolder = true ; 
		}
		else
		{
			m_IsWatchTargetFolder = false ; 
			m_IsWatchSubFolder = false ; 
			m_IsWatchRecursiveSubFolder = false ; 
		}

		// Clears the subfolder pattern whenever subfolders are not watched, so a later save()
		// writes an empty pattern instead of a stale one.
		if(!m_IsWatchSubFolder)
		{
			m_SubFolderNamePattern = "" ; 
		} 
	} 

	
	//--------------------------------------------------------------------------
	// Static Method
	//--------------------------------------------------------------------------
	public	static	File[]	getFiles() throws ListFilesNullResultException
	{
		// Lists INI files in FOLDER_PATH matching INIFILE_NAMEPATTERN, or an empty array when the
		// folder is missing; a file made by the no-argument constructor is listed only if
		// GUID.getGUID() yields 32 uppercase hex digits.
		File					tmpINIFileFolder ; 

		tmpINIFileFolder = new File(FOLDER_PATH) ; 
		if(!tmpINIFileFolder.isDirectory())
		{
			return	new	File[0] ; 
		} 
		return	FileUtility.listFiles(tmpINIFileFolder , INIFILE_NAMEPATTERN) ; 
	} 
	
	
	/**
	 * Display label for an option; null, like NoTarget, falls through to No Target.
	 */
	public	static	String	getFolderWatchOptionString(FolderWatchOptionTypeCode inFolderWatchOption)
	{
		if(inFolderWatchOption == FolderWatchOptionTypeCode.Root_Folder_Only)
		{
			return "Root Directory Only" ; 
		}
		else if(inFolderWatchOption == FolderWatchOptionTypeCode.Root_and_SubFolders)
		{
			return	"Root and Sub Directories" ; 
		}
		else if(inFolderWatchOption == FolderWatchOptionTypeCode.Root_and_SubFolders_Recursive)
		{
			return	"Root and Sub Directories(Recursive)" ; 
		}
		else if(inFolderWatchOption == FolderWatchOptionTypeCode.SubFolders)
		{
			return	"Sub Directories" ; 
		}
		else if(inFolderWatchOption == FolderWatchOptionTypeCode.SubFolders_Recursive)
		{
			return	"Sub Directories(Recursive)" ; 
		}
		else
		{
			return	"No Target" ; 
		}
	} 
	
	/**
	 * Returns Default for this class; the method is not final, so a subclass can report another
	 * type.
	 */
	public	TargetType	getTargetType()
	{
		return	TargetType.Default ; 
	}
}
