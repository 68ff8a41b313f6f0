/*
 * Builds configuration message text: CommonResource formats the code from the bundle chosen by the
 * configured language, then %ServiceName%, %ServiceGroupName% and %Version% are filled from
 * INIResource and UCSVersion.
 */
package com.sollerel.ucs.resource;

import com.sollerel.bridge.common.CommonResource;
import com.sollerel.bridge.common.INIConfig;

import java.util.ResourceBundle;

/**
 * UCSの設定に出力するメッセージを取得する.
 */
public class ConfigResource {

	/** 言語に応じたリソースバンドル名  */
	private static final String BUNDLE_NAME = "com.sollerel.ucs.resource/ucsconfigmessage" + INIConfig.getLanguage();

	/** リソースバンドル  */
	private static final ResourceBundle RESOURCE = ResourceBundle.getBundle(BUNDLE_NAME);

	/**
	 * Shared singleton whose values are read from Resource.ini only once, when INIResource is
	 * initialized.
	 */
	private static final INIResource SERVICE_NAME_RESOURCE =  INIResource.getInstance();

	/**
	 * 引数で設定したパラメータを一部又は全てを置換した文字列を返す.
	 *
	 * @param inMessageCD メッセージコード
	 * @param value 置換する文字列
	 * @return 引数で設定したパラメータを一部又は全てを置換した文字列
	 */
	public static String getMessage(final String inMessageCD, final String... value) {
		String tmpMessage = CommonResource.getMessage(RESOURCE, inMessageCD, value);
		// String.replace swaps every occurrence; with the shown UCSVersion constants %Version%
		// becomes 1.19.0.0.
		tmpMessage = tmpMessage.replace("%ServiceName%", 	SERVICE_NAME_RESOURCE.getServiceName());
		tmpMessage = tmpMessage.replace("%ServiceGroupName%", 	SERVICE_NAME_RESOURCE.getServiceGroupName());
		tmpMessage = tmpMessage.replace("%Version%", 	UCSVersion.getVersionStringZeroSuppress());
		return tmpMessage;
	}

}
