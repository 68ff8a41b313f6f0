/*
 * Adds a file-removal rule to the condition service's settings through a series of console
 * prompts. It collects a directory, a file-name regular expression, an interval in hours and how
 * subdirectories are handled, then reloads the settings, appends the rule and saves. Because
 * saving happens only after the last prompt, the quit marker at any prompt leaves the settings
 * unchanged.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.condition.INIConditionSRV_RemoveFile;
import com.sollerel.ucs.resource.ConfigResource;

import java.io.File;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import org.apache.log4j.Logger;

public class ExecFileAdd implements ICommandExecutor {

    //====================================================################====================================================//
    //====================================================#CONSTANT FIELD#====================================================//
    //====================================================################====================================================//
    private static final Logger log4j = Logger.getLogger("config");
    /**
     * Prompt text, shown as "add> ".
     */
    private static final String CMD_HEADER = "add";

    //====================================================################====================================================//
    //==========================================================#API#==========================================================//
    //====================================================################====================================================//
    @Override
    public void execute(List<String> command) {
        try {
            String folderPath;
            String tmpMessage = ConfigResource.getMessage("msgFile101", new String[0]);

            while (true) {
                String tmpFilePath = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);

                // Only a path that exists as a directory is accepted; anything else prints
                // msgFile901 and asks again.
                if (new File(tmpFilePath).isDirectory()) {
                    folderPath = tmpFilePath;
                    break;
                }

                System.out.println(ConfigResource.getMessage("msgFile901", new String[0]));
            }

            String fileName;
            tmpMessage = ConfigResource.getMessage("msgFile102", new String[0]);

            while (true) {
                String tmpFileName = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);

                try {
                    // The name is validated only by compiling it as a regex; the compiled pattern
                    // is discarded and the raw text is stored. Example: "*.log" fails to compile
                    // and is refused, while ".*\.log" is accepted.
                    Pattern.compile(tmpFileName);
                    fileName = tmpFileName;
                    break;
                }
                catch (PatternSyntaxException e) {
                    System.out.println(ConfigResource.getMessage("msgFile902", new String[0]));
                }
            }

            tmpMessage = ConfigResource.getMessage("msgFile103", new String[0]);
            // The interval must be 1 through 10000 hours.
            int intervalHour = CUIUtility.readNumber(tmpMessage, CMD_HEADER, 1, 10000);

            tmpMessage = ConfigResource.getMessage("msgFile104", new String[0]);
            boolean deleteSubFolder = CUIUtility.readYesNO(tmpMessage, CMD_HEADER);
            boolean deleteEmpty = false;

            // The empty-subdirectory question is asked only when files in subdirectories are
            // removed; otherwise deleteEmpty stays false.
            if (deleteSubFolder) {
                tmpMessage = ConfigResource.getMessage("msgFile105", new String[0]);
                deleteEmpty = CUIUtility.readYesNO(tmpMessage, CMD_HEADER);
            }

            INIConditionSRV_RemoveFile tmpINIFile = INIConditionSRV_RemoveFile.getInstance();
            // Reloading just before the change means the rule is appended to the settings as
            // currently stored rather than to an earlier in-memory copy.
            tmpINIFile.reload();
            tmpINIFile.addOtherFile(folderPath, fileName, intervalHour, deleteSubFolder, deleteEmpty);
            tmpINIFile.save();

            log4j.info(ConfigResource.getMessage("msgFile106", new String[]{folderPath}));
            System.out.println(ConfigResource.getMessage("msgFile106", new String[]{folderPath}));

            // When the condition service is not stopped, the msg200 notice, which
            // showNeedRestartMessage also uses, is printed for ucsconditiond.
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
        return ConfigResource.getMessage("msgFileAddHelp", new String[0]);
    }
}
