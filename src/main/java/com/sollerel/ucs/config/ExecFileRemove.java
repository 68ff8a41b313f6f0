/*
 * Removes one file-removal rule from the condition service's settings. It reloads and prints the
 * numbered rule list through ExecFileShow, asks for a number between 1 and the rule count, reloads
 * again as a check, then removes that entry and saves. Nothing is asked when there are no rules.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CSV;
import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.condition.INIConditionSRV_RemoveFile;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

import org.apache.log4j.Logger;

public class ExecFileRemove implements ICommandExecutor {

    //====================================================################====================================================//
    //====================================================#CONSTANT FIELD#====================================================//
    //====================================================################====================================================//
    private static final Logger log4j = Logger.getLogger("config");
    /**
     * Prompt text, shown as "rm> ".
     */
    private static final String HEADER_RM = "rm";
   
    //====================================================################====================================================//
    //==========================================================#API#==========================================================//
    //====================================================################====================================================//
    @Override
    public void execute(List<String> command) {
        INIConditionSRV_RemoveFile tmpINIFile = INIConditionSRV_RemoveFile.getInstance();
        tmpINIFile.reload();

        // 데이터 출력
        ExecFileShow.showFileDeleteSetting(tmpINIFile);
        
        // 삭제 할 갯수가 없으면
        if (tmpINIFile.getOtherFiles().size() <= 0) {
            return;
        }
        
        // 사용자로부터 삭제할 항목을 설정 받는다
        try {
            String tmpMessage = ConfigResource.getMessage("msgFile301", new String[0]);
            // Accepts 1 through the number of rules listed, matching the No. column.
            int num = CUIUtility.readNumber(tmpMessage, HEADER_RM, tmpINIFile.getOtherFiles().size());

            // A second reload returning true aborts with msg9000 before anything is removed, so
            // the chosen number is applied only when this reload reports false.
            if (tmpINIFile.reload() == true) {
                System.out.println(ConfigResource.getMessage("msg9000", new String[0]));
                return;
            }

            // The displayed numbers are 1-based: choosing 2 removes the element at index 1. The
            // first CSV item, shown as the directory path, names the rule in the messages below.
            CSV targetCSV = tmpINIFile.getOtherFiles().remove(num - 1);
            tmpINIFile.save();
            log4j.info(ConfigResource.getMessage("msgFile302", new String[]{targetCSV.getItems()[0]}));
            System.out.println(ConfigResource.getMessage("msgFile302", new String[]{targetCSV.getItems()[0]}));

            if (!ServiceUtility.checkConditionServiceStopped()) {
                System.out.println(ConfigResource.getMessage("msg200", new String[]{"ucsconditiond"}));
            }

            System.out.println();
        }
        catch (QuitFlagException e) {
            return;
        }
    }
    
    @Override
    public String getHelpMessage() {
        return ConfigResource.getMessage("msgFileRemoveHelp", new String[0]);
    }
}
