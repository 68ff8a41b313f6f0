/*
 * Changes notification settings from the console. It either toggles one chosen item or sets every
 * item at once with allon or alloff. Both paths write through the shared INILeadingNotification
 * singleton, save it, and report the change to the console and the config log. The interactive
 * path checks for outside changes before writing, and the bulk path does not.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INILeadingNotification;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * コマンド：お知らせ設定
 */
public class ExecNoticeSwitch implements ICommandExecutor {

    private static final Logger log4j = Logger.getLogger("config");

    private static final String HEADER_SWITCH = "switch";

    /** INI：お知らせ */
    private INILeadingNotification iniNotification;

    public ExecNoticeSwitch() {
        iniNotification = INILeadingNotification.getInstance();
    }

    public void execute(List<String> command) {
        try {
            if (command.size() == 0) {
                selectAndSwitch();
            } else if (command.size() == 1) {

                // Keywords are matched exactly and case-sensitively; any other single argument, or
                // more than one argument, prints the help.
                if (command.get(0).equals("allon")) {
                    switchAll(true);
                } else if (command.get(0).equals("alloff")) {
                    switchAll(false);
                } else {
                    //入力されたコマンドが不正です。
                    System.out.println(getHelpMessage());
                }
            } else {
                //入力されたコマンドが不正です。
                System.out.println(getHelpMessage());
            }

        } catch (QuitFlagException e) {
        }
    }

    public String getHelpMessage() {
        return ConfigResource.getMessage("msgNoticeSwitchHelp");
    }

    /**
     * Item 3, the cloud setting, is offered only on a multi-instance node, so the accepted range
     * is 1 to 2, or 1 to 3 on such a node.
     */
    private void selectAndSwitch() {

        //メッセージ
        String tmpMessage;

        //選択可能な項目の最大番号
        int  tmpLastNum  = 2;
        INIAgentENV tmpINIAgentENV = INIAgentENV.getInstance();
        if (tmpINIAgentENV.isMultiInstanceNode()) {
            tmpLastNum = 3;
        }

        //現在の設定内容を提示して、変更箇所を選択させる
        tmpMessage = ConfigResource.getMessage("msgNoticeSwitch101"
                , ExecNoticeShow.getNoticeSettingString(iniNotification));
        // getNoticeSettingString refreshed the INI while building this prompt, so the refresh
        // below compares against the state the user was shown.
        int tmpSelectValue = CUIUtility.readNumber(tmpMessage, HEADER_SWITCH, 1, tmpLastNum);

        //設定ファイルが変更されていないかチェック
        if (iniNotification.refresh()) {
            //設定項目が最新の状態ではありません。
            System.out.println(ConfigResource.getMessage("msg9000"));
            return;
        }

        //お知らせ設定値変更
        if (tmpSelectValue == 1) {

            boolean tmpSetValue;

            // Each branch flips the current value and picks the message for the new state; the
            // final else branch handles selection 3.
            if (iniNotification.getUseServiceStart()) {
                tmpSetValue = false;
                tmpMessage = ConfigResource.getMessage("msgNoticeSwitch102");
            } else {
                tmpSetValue = true;
                tmpMessage = ConfigResource.getMessage("msgNoticeSwitch103");
            }
            iniNotification.setUseServiceStart(tmpSetValue);

        } else if (tmpSelectValue == 2) {

            boolean tmpSetValue;

            if (iniNotification.getUseServiceStop()) {
                tmpSetValue = false;
                tmpMessage = ConfigResource.getMessage("msgNoticeSwitch104");
            } else {
                tmpSetValue = true;
                tmpMessage = ConfigResource.getMessage("msgNoticeSwitch105");
            }
            iniNotification.setUseServiceStop(tmpSetValue);

        } else {

            boolean tmpSetValue;

            if (iniNotification.getUseCloudSetting()) {
                tmpSetValue = false;
                tmpMessage = ConfigResource.getMessage("msgNoticeSwitch106");
            } else {
                tmpSetValue = true;
                tmpMessage = ConfigResource.getMessage("msgNoticeSwitch107");
            }
            iniNotification.setUseCloudSetting(tmpSetValue);
        }

        // One save covers whichever branch ran, and the message is shown and logged only after
        // saving.
        iniNotification.save();

        System.out.println(tmpMessage);
        log4j.info(tmpMessage);
    }

    /**
     * Sets all three flags, including the cloud setting, whatever the node type; no refresh or
     * change check is done before the values are set.
     */
    private void switchAll(boolean inValue) {
        iniNotification.setUseServiceStart(inValue);
        iniNotification.setUseServiceStop(inValue);
        iniNotification.setUseCloudSetting(inValue);
        iniNotification.save();

        String tmpMessage;

        if (inValue) {
            //すべてON
            tmpMessage = ConfigResource.getMessage("msgNoticeSwitch108");
        } else {
            //すべてOFF
            tmpMessage = ConfigResource.getMessage("msgNoticeSwitch109");
        }

        System.out.println(tmpMessage);
        log4j.info(tmpMessage);
    }
}
