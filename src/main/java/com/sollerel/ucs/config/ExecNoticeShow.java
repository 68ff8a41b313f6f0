/*
 * Displays the ON/OFF state of the notification settings. getNoticeSettingString builds the text
 * and is also used by ExecNoticeSwitch to present the current state before a change.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INILeadingNotification;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

/**
 * コマンド：お知らせ表示
 */
public class ExecNoticeShow implements ICommandExecutor {

    /** INI：お知らせ */
    private INILeadingNotification iniNotification;

    public ExecNoticeShow() {
        iniNotification = INILeadingNotification.getInstance();
    }

    public void execute(List<String> command) {
        try {
            // Any argument prints the help text instead of the settings.
            if (command.size() == 0) {
                showNoticeSetting();
            } else {
                //入力されたコマンドが不正です。
                System.out.println(getHelpMessage());
            }
        } catch (QuitFlagException e) {
        }
    }

    public String getHelpMessage() {
        return ConfigResource.getMessage("msgNoticeShowHelp");
    }

    /**
     * お知らせの設定情報を出力する
     */
    private void showNoticeSetting() {

        //お知らせ設定情報一覧
        System.out.println(ConfigResource.getMessage("msgNoticeShow101"));

        System.out.println(getNoticeSettingString(iniNotification));
    }

    /**
     * Refreshes the notification INI before reading it. Each flag starts as OFF and turns ON only
     * when its getter returns true. The cloud-setting flag appears only on a multi-instance node,
     * which selects the three-value message msgNoticeShow102; otherwise msgNoticeShow103 receives
     * two values.
     */
    static String getNoticeSettingString(INILeadingNotification inINIFile) {
        String SWITCH_ON  = "ON";
        String SWITCH_OFF = "OFF";

        String tmpSwitch1 = SWITCH_OFF;
        String tmpSwitch2 = SWITCH_OFF;
        String tmpSwitch3 = SWITCH_OFF;

        inINIFile.refresh();

        //サービス開始時のお知らせ
        if (inINIFile.getUseServiceStart()) tmpSwitch1 = SWITCH_ON;

        //サービス停止時のお知らせ
        if (inINIFile.getUseServiceStop()) tmpSwitch2 = SWITCH_ON;

        INIAgentENV tmpINIFile = INIAgentENV.getInstance();
        if (tmpINIFile.isMultiInstanceNode()) {
            //クラウド設定のお知らせ
            if (inINIFile.getUseCloudSetting()) tmpSwitch3 = SWITCH_ON;

            return ConfigResource.getMessage("msgNoticeShow102", new String[] {tmpSwitch1, tmpSwitch2, tmpSwitch3});
        } else {
            return ConfigResource.getMessage("msgNoticeShow103", new String[] {tmpSwitch1, tmpSwitch2});
        }
    }
}
