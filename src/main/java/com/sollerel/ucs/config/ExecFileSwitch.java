/*
 * Toggles the enabled flag of one entry in the other-files list of the remove-file condition INI.
 * It reloads the INI, shows the current list through ExecFileShow, asks for an entry number, then
 * reloads again to detect a change made while the user was choosing. If nothing changed, it flips
 * the flag, saves, and logs and prints the result. An empty list ends the command right after the
 * listing.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CSV;
import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.condition.INIConditionSRV_RemoveFile;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * コマンド：UPファイルのON/OFF切り替え
 */
public class ExecFileSwitch implements ICommandExecutor {

    private static final Logger log4j = Logger.getLogger("config");

    private static final String HEADER_SWITCH = "switch";

    public void execute(List<String> command) {

        //最新のiniを読み込む
        INIConditionSRV_RemoveFile tmpINIFile = INIConditionSRV_RemoveFile.getInstance();
        tmpINIFile.reload();

        ExecFileShow.showFileDeleteSetting(tmpINIFile);

        // With no entries there is nothing to pick, so the selection prompt is skipped.
        if (tmpINIFile.getOtherFiles().size() <= 0) {
            return;
        }

        try {
            //メッセージ
            String tmpMessageSwitch = ConfigResource.getMessage("msgFile401");
            //ON/OFF切り替え設定対象を選択する
            int num = CUIUtility.readNumber(tmpMessageSwitch, HEADER_SWITCH, tmpINIFile.getOtherFiles().size());

            //対象が削除された場合の処理(最新のiniを再読み込みする)
            if (tmpINIFile.reload()) {
                // A true result from the second reload means the file changed after the list was
                // shown, so the chosen number may now point at another entry; the command stops
                // without saving.
                System.out.println(ConfigResource.getMessage("msg9000"));
                return;
            }

            //設定をON/OFFする
            CSV tmpCSV = tmpINIFile.getOtherFiles().get(num - 1);
            // The prompt numbers entries from 1, so choice 3 selects list index 2.
            String tmpMessage;
            // Item 2 holds the flag and item 0 the name used in the message; parseBoolean treats
            // anything but "true" (any case) as false, so a value such as "yes" is switched to
            // "true".
            if (Boolean.parseBoolean(tmpCSV.getItems()[2])) {
                tmpCSV.getItemList().set(2, "false");
                tmpMessage = ConfigResource.getMessage("msgFile403", tmpCSV.getItems()[0]);
            } else {
                tmpCSV.getItemList().set(2, "true");
                tmpMessage = ConfigResource.getMessage("msgFile402", tmpCSV.getItems()[0]);
            }
            tmpINIFile.save();

            log4j.info(tmpMessage);
            System.out.println(tmpMessage);

            // The reminder is printed only when the condition service is not stopped; the save
            // above has already happened either way.
            if (!ServiceUtility.checkConditionServiceStopped()) {
                System.out.println(ConfigResource.getMessage("msg200", "ucsconditiond"));
            }
            System.out.println();

        } catch (QuitFlagException e) {
        }
    }

    public String getHelpMessage() {
        return ConfigResource.getMessage("msgFileSwitchHelp");
    }
}
