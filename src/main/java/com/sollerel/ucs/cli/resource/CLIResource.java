/*
 * Loads a resource bundle chosen by a caller-given prefix plus the configured language, then
 * resolves message codes against it through CommonResource.
 */
package com.sollerel.ucs.cli.resource;

import com.sollerel.bridge.common.CommonResource;
import com.sollerel.bridge.common.INIConfig;

import java.util.ResourceBundle;

/**
 * AppBridgeのリソースファイルを管理するクラス
 */
public class CLIResource {

    /** バンドルファイル */
    private ResourceBundle m_Resource = null;

    /**
     * コンストラクタ
     * @param inFront 先頭文字
     */
    public CLIResource(String inFront) {
        String lang = String.valueOf(INIConfig.getLanguage());
        // The bundle name is the prefix joined directly to the language text; if no such bundle
        // exists, getBundle throws MissingResourceException and construction fails.
        m_Resource = ResourceBundle.getBundle("com.sollerel.ucs.cli.resource/" + inFront + lang);
    }

    /**
     * バンドルファイルから引数のメッセージコードに合った表示メッセージを取得します。
     * @param inMessageCD メッセージコード
     * @param value 置き換え文字列
     * @return 取得した文字列
     */
    public String getMessage(String inMessageCD, String... value){
        return CommonResource.getMessage(m_Resource, inMessageCD, value);
    }
}
