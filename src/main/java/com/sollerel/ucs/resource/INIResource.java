/*
 * Loads Resource.ini from the folder INIConfig reports into one shared instance, built while the
 * class initializes. The constructor opens the file and doLoad copies six keys into fields, each
 * read with a built-in fallback value. The setup name and HTTP user agent then go through
 * getReplacedString, which expands %ServiceGroupName%, %ServiceName%, %Version6% and %PFType%. The
 * getters only return these cached fields, so the values stay fixed after loading.
 */
package com.sollerel.ucs.resource;

import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;

/**
 * Resource.iniの読み込みを行うクラス.
 */
public class INIResource {

	/** 1つしか存在しないインスタンス.  */
	private static final INIResource INSTANCE   = new INIResource();

	// ----------------------------------------------------------
	//   Resource.ini のファイルの定義
	// ----------------------------------------------------------

	/** INIファイルの名前 */
	private final String FILE_NAME = "Resource.ini";

	/** パスの格納先.  */
	private final String FILE_PATH = INIConfig.getINIFileFolderPath();

	/** Resource.ini の読み込み結果 */
	private INIFile	m_INIFile;


	// ----------------------------------------------------------
	//   各KEYの定義値
	// ----------------------------------------------------------

	private static final String c_SystemID 				= "SystemID";
	private static final String c_InCentralUnit 		= "InCentralUnit";

	/**
	 * Key names passed to INIFile.getINIRecord, each paired with a c_Default_ value below.
	 */
	private static final String c_ServiceName			= "ServiceName";
	private static final String c_ServiceGroupName 		= "ServiceGroupName";
	private static final String c_SetupName 			= "SetupName";
	private static final String c_HTTP_UserAgent 		= "HTTP_UserAgent";

	// ----------------------------------------------------------
	//   各KEYのデフォルト値
	// ----------------------------------------------------------

	private static final int     c_Default_SystemID 		= 100;
	private static final boolean c_Default_InCentralUnit 	= false;

	/**
	 * These defaults are compile-time constants, so they already hold their values when INSTANCE
	 * is built at the start of class initialization; a non-constant initializer here would still
	 * be null when doLoad runs.
	 */
	private static final String  c_Default_ServiceName 			= "App Bridge Monitor";
	private static final String  c_Default_ServiceGroupName 	= "App Bridge";
	/**
	 * getReplacedString expands %Version6%, so with the shown version constants this default
	 * becomes SetupABMLinux_v011900.tar.gz.
	 */
	private static final String  c_Default_SetupName 			= "SetupABMLinux_v%Version6%.tar.gz";
	/**
	 * With the default names in effect this expands to App Bridge 011900-J.
	 */
	private static final String  c_Default_HTTP_UserAgent 		= "%ServiceGroupName% %Version6%-%PFType%";

	// ----------------------------------------------------------
	//   各KEYの読み込み値
	// ----------------------------------------------------------

	private int 	m_SystemID;
	private boolean m_InCentralUnit;

	private String  m_ServiceName;
	private String  m_ServiceGroupName;
	private String  m_SetupName;
	private String  m_UserAgent;

	// ----------------------------------------------------------
	//   コンストラクタ
	// ----------------------------------------------------------

	/**
	 * コンストラクタ.
	 */
	private INIResource() {
		// FILE_PATH and FILE_NAME are instance field initializers, which run before this
		// constructor body, so both are already set here.
		m_INIFile = new INIFile(FILE_PATH, FILE_NAME, false);

		doLoad();
	}

	/**
	 * 設定情報を読み込み、値をセットする.
	 */
	private void doLoad() {

		m_SystemID 		 = m_INIFile.getINIRecord(c_SystemID).getIntSingleValue(c_Default_SystemID);
		m_InCentralUnit  = m_INIFile.getINIRecord(c_InCentralUnit).getBoolSingleValue(c_Default_InCentralUnit);

		// Both names must be loaded before the two templated values below, because
		// getReplacedString reads m_ServiceGroupName and m_ServiceName; moving these lines later
		// would pass null to ConvertMethod.replaceAll.
		m_ServiceName 	 		= m_INIFile.getINIRecord(c_ServiceName).getStringSingleValue(c_Default_ServiceName);
		m_ServiceGroupName  	= m_INIFile.getINIRecord(c_ServiceGroupName).getStringSingleValue(c_Default_ServiceGroupName);

		String tmpSetupName = m_INIFile.getINIRecord(c_SetupName).getStringSingleValue(c_Default_SetupName);
		m_SetupName			= getReplacedString(tmpSetupName);

		String tmpUserAgent = m_INIFile.getINIRecord(c_HTTP_UserAgent).getStringSingleValue(c_Default_HTTP_UserAgent);
		m_UserAgent			= getReplacedString(tmpUserAgent);
	}

	/**
	 * このクラスインスタンスを返す.
	 * @return このクラスのインスタンス
	 */
	public static INIResource getInstance() {
		return INSTANCE;
	}

	// ----------------------------------------------------------
	//  getter メソッド群
	// ----------------------------------------------------------

	/**
	 * システムIDを返す.
	 * @return システムID
	 */
	public int getSystemID() {
		return m_SystemID;
	}

	/**
	 * 親CUにインストールされているかを返す.
	 * @return 親CUにインストールされている場合、true
	 */
	public boolean isInCentralUnit() {
		return m_InCentralUnit;
	}

	/**
	 * サービス名を返す.
	 * @return サービス名
	 */
	public String getServiceName() {
		return m_ServiceName;
	}

	/**
	 * サービスグループ名を返す.
	 * @return サービスグループ名
	 */
	public String getServiceGroupName() {
		return  m_ServiceGroupName;
	}

	/**
	 * セットアップ名を返す.
	 * @return セットアップ名
	 */
	public String getSetupName() {
		return m_SetupName;
	}

	/**
	 * UserAgentを返す.
	 * @return UserAgent
	 */
	public String getUserAgent()	{
		return m_UserAgent;
	}

	// ----------------------------------------------------------
	//  getReplacedString メソッド群
	// ----------------------------------------------------------

	/**
	 * 定型文字列を置換した文字列を返す.
	 * @param inValue 元文字列
	 * @return 置換文字列
	 */
	private String getReplacedString(final String inValue) {
		// Tokens are replaced in this order, each over the previous result, so a group name
		// containing %ServiceName% or a service name containing %Version6% is expanded too.
		final String REPLACE_STR_SERVICE_GROUP_NAME	= "%ServiceGroupName%";
		final String REPLACE_STR_SERVICE_NAME		= "%ServiceName%";
		final String REPLACE_STR_VERSION6			= "%Version6%";
		final String REPLACE_STR_PFTYPE				= "%PFType%";

		String tmpResult = ConvertMethod.replaceAll(inValue, REPLACE_STR_SERVICE_GROUP_NAME, 	m_ServiceGroupName);
		tmpResult = ConvertMethod.replaceAll(tmpResult, REPLACE_STR_SERVICE_NAME, m_ServiceName);
		// getVersionFixString6 gives two-digit major, minor and build, 011900 for version 1.19.0.
		tmpResult = ConvertMethod.replaceAll(tmpResult, REPLACE_STR_VERSION6,     UCSVersion.getVersionFixString6());
		// PFTypeは'J'固定
		tmpResult = ConvertMethod.replaceAll(tmpResult, REPLACE_STR_PFTYPE, "J");

		return tmpResult;
	}
}
