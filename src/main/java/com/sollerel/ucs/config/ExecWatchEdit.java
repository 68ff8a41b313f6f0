/*
 * Runs the interactive edit of one text-log watch target. execute checks for exactly the arguments
 * textlog and a registration code. editTextLog then displays the target through ExecWatchShow,
 * lets the user change fields in a loop, shows the result and asks for confirmation. editFields
 * picks one of two numbered menus from the target's log rotation setting, and each menu item reads
 * a new value through the matching ExecWatchAdd reader and stores it on the same
 * INITextLogWatch_Target object. Nothing is written until save is called at the end, and save is
 * skipped when the user declines or reload returns true.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;

import java.util.List;

import org.apache.log4j.Logger;

public class ExecWatchEdit implements ICommandExecutor {
    private static final String HEADER_TEXTLOG = "textlog";
    /**
     * Platform line separator used to join menu lines; getEditFieldListString trims exactly this
     * many characters from the end of the menu.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * The "config" logger records only errors and successful saves; every prompt and notice goes
     * to standard output instead.
     */
    private static final Logger log4j = Logger.getLogger("config");

    @Override
    public void execute(List<String> command) {
        try {
            // Any other argument count or first word shows the help text instead of editing; for
            // example [textlog, ABC] edits target ABC, while [textlog] alone prints help.
            if (command.size() != 2 || !command.get(0).equals("textlog")) {
                System.out.println(this.getHelpMessage());
                return;
            }
            // A QuitFlagException that escapes editTextLog is swallowed below, so quitting ends
            // the command silently and saves nothing.
            this.editTextLog(command.get(1));
        }
        catch (QuitFlagException qfe) {
        }
        catch (ListFilesNullResultException e) {
            // The log gets the exception detail, while the console gets the same msg999 text with
            // an empty argument, followed by the stack trace.
            log4j.error(ConfigResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));
            System.out.println(ConfigResource.getMessage("msg999", new String[]{""}));
            e.printStackTrace();
        }
    }

    @Override
    public String getHelpMessage() {
        return ConfigResource.getMessage("msgWatchEditHelp", new String[0]);
    }

    private void editTextLog(String inRegistrationCode) throws ListFilesNullResultException {
        // showTextLog both prints the target and returns it; a null result ends the edit with
        // nothing changed.
        INITextLogWatch_Target tmpINIFile = ExecWatchShow.showTextLog(inRegistrationCode);
        if (tmpINIFile == null) {
            return;
        }
        // All edits are applied to tmpINIFile in memory; the file is only written by the save call
        // further down.
        ExecWatchEdit.editFields(inRegistrationCode, tmpINIFile);
        // The target is shown again through the two-argument overload so the user can check the
        // edited values before confirming.
        ExecWatchShow.showTextLog(tmpINIFile, ConfigResource.getMessage("msgWatchEdit1005", new String[]{inRegistrationCode}));
        String tmpMessage = ConfigResource.getMessage("msgWatchEdit1006", new String[]{inRegistrationCode});
        boolean tmpTargetFlag = CUIUtility.readYesNO(tmpMessage, "textlog");
        // Declining leaves the file untouched, and the edits made to tmpINIFile are dropped.
        if (!tmpTargetFlag) {
            System.out.println(ConfigResource.getMessage("msgWatchEdit1009", new String[]{inRegistrationCode}));
            return;
        }
        // reload is checked just before saving; when it returns true, the msg9000 notice (the same
        // one ExecWatchRemove prints) is shown and save is skipped.
        if (tmpINIFile.reload()) {
            System.out.println(ConfigResource.getMessage("msg9000", new String[0]));
            return;
        }
        tmpINIFile.save();
        // The message uses the target's getRegistrationCD, which differs from inRegistrationCode
        // when menu item 1 changed it.
        tmpMessage = ConfigResource.getMessage("msgWatchEdit1007", new String[]{tmpINIFile.getRegistrationCD()});
        log4j.info(tmpMessage);
        System.out.println(tmpMessage);
        System.out.println();
    }

    /**
     * Loops at least once, showing the menu and applying one field edit per pass, until the user
     * answers no to msgWatchEdit1110.
     */
    private static void editFields(String inRegistrationCode, INITextLogWatch_Target inINIFile) throws ListFilesNullResultException {
        do {
            System.out.println(ConfigResource.getMessage("msgWatchEdit1100", new String[0]));
            // A QuitFlagException caught below abandons only the current field edit; the loop
            // still asks whether to edit another field.
            try {
                // Only LOGROTATION1 gets the ten-item menu; every other rotation value uses the
                // nine-item menu.
                if (inINIFile.getLogRotation() == INITextLogWatch_Target.LOGROTATION1) {
                    ExecWatchEdit.editFields_LogRotation1(inINIFile);
                } else {
                    ExecWatchEdit.editFields_LogRotation3(inINIFile);
                }
            }
            catch (QuitFlagException qfe) {
            }
        } while (CUIUtility.readYesNO(ConfigResource.getMessage("msgWatchEdit1110", new String[0]), "textlog"));
    }

    private static void editFields_LogRotation1(INITextLogWatch_Target inINIFile) throws ListFilesNullResultException {
        String[] tmpEditFields = new String[]{ConfigResource.getMessage("msgWatchEdit9001", new String[0]), ConfigResource.getMessage("msgWatchEdit9002", new String[0]), ConfigResource.getMessage("msgWatchEdit9003", new String[0]), ConfigResource.getMessage("msgWatchEdit9004", new String[0]), ConfigResource.getMessage("msgWatchEdit9005", new String[0]), ConfigResource.getMessage("msgWatchEdit9006", new String[0]), ConfigResource.getMessage("msgWatchEdit9007", new String[0]), ConfigResource.getMessage("msgWatchEdit9008", new String[0]), ConfigResource.getMessage("msgWatchEdit9009", new String[0]), ConfigResource.getMessage("msgWatchEdit9010", new String[0])};
        String tmpMessage = ExecWatchEdit.getEditFieldListString(tmpEditFields);
        // The choice is read against the range 1 to 10, matching the ten labels above in order.
        int tmpSelectedIndex = CUIUtility.readNumber(tmpMessage, "textlog", 1, 10);
        if (tmpSelectedIndex == 1) {
            inINIFile.setRegistrationCD(ExecWatchAdd.readTextLogRegistrationCD("textlog", inINIFile));
        } else if (tmpSelectedIndex == 2) {
            inINIFile.setFolderPath(ExecWatchAdd.readTextLogTargetFolderPath("textlog"));
        } else if (tmpSelectedIndex == 3) {
            inINIFile.setFolderWatchOption(ExecWatchAdd.readTextLogFolderWatchOption("textlog"));
        } else if (tmpSelectedIndex == 4) {
            ExecWatchEdit.editSubFolderNamePattern(inINIFile);
        } else if (tmpSelectedIndex == 5) {
            inINIFile.setFileNamePattern(ExecWatchAdd.readTextLogFileNamePattern("textlog"));
        } else if (tmpSelectedIndex == 6) {
            inINIFile.setFileDescription(ExecWatchAdd.readTextLogDescription("textlog"));
        } else if (tmpSelectedIndex == 7) {
            inINIFile.setTextEncodeType(ExecWatchAdd.readTextLogFileEncodeType("textlog"));
        } else if (tmpSelectedIndex == 8) {
            ExecWatchEdit.changeEnable(inINIFile);
        } else if (tmpSelectedIndex == 9) {
            inINIFile.setReadSameSizeUpdateFuture(ExecWatchAdd.readTextLogOptionUpdateTimestampOnly("textlog"));
        } else {
            // The final branch handles choice 10, the size-decreased option.
            inINIFile.setReadSmallSizeUpdateFuture(ExecWatchAdd.readTextLogOptionSizeDecreased("textlog"));
        }
    }

    /**
     * Items 1 to 4 match the ten-item menu, while items 5 and 6 offer a fixed file name and a
     * backup name pattern. The shared labels shift, so msgWatchEdit9006 is item 7 here but item 6
     * there, and neither update option for same-size or smaller files is offered.
     */
    private static void editFields_LogRotation3(INITextLogWatch_Target inINIFile) throws ListFilesNullResultException {
        String[] tmpEditFields = new String[]{ConfigResource.getMessage("msgWatchEdit9001", new String[0]), ConfigResource.getMessage("msgWatchEdit9002", new String[0]), ConfigResource.getMessage("msgWatchEdit9003", new String[0]), ConfigResource.getMessage("msgWatchEdit9004", new String[0]), ConfigResource.getMessage("msgWatchEdit9011", new String[0]), ConfigResource.getMessage("msgWatchEdit9012", new String[0]), ConfigResource.getMessage("msgWatchEdit9006", new String[0]), ConfigResource.getMessage("msgWatchEdit9007", new String[0]), ConfigResource.getMessage("msgWatchEdit9008", new String[0])};
        String tmpMessage = ExecWatchEdit.getEditFieldListString(tmpEditFields);
        int tmpSelectedIndex = CUIUtility.readNumber(tmpMessage, "textlog", 1, 9);
        if (tmpSelectedIndex == 1) {
            inINIFile.setRegistrationCD(ExecWatchAdd.readTextLogRegistrationCD("textlog", inINIFile));
        } else if (tmpSelectedIndex == 2) {
            inINIFile.setFolderPath(ExecWatchAdd.readTextLogTargetFolderPath("textlog"));
        } else if (tmpSelectedIndex == 3) {
            inINIFile.setFolderWatchOption(ExecWatchAdd.readTextLogFolderWatchOption("textlog"));
        } else if (tmpSelectedIndex == 4) {
            ExecWatchEdit.editSubFolderNamePattern(inINIFile);
        } else if (tmpSelectedIndex == 5) {
            // The current file name pattern is passed to the reader, and item 6 passes the current
            // fixed file name, so each of the pair is read with the other in view.
            inINIFile.setLogRotation3_FileName(ExecWatchAdd.readTextLogFileName("textlog", inINIFile.getFileNamePattern()));
        } else if (tmpSelectedIndex == 6) {
            inINIFile.setFileNamePattern(ExecWatchAdd.readTextLogBackupFileNamePattern("textlog", inINIFile.getLogRotation3_FileName()));
        } else if (tmpSelectedIndex == 7) {
            inINIFile.setFileDescription(ExecWatchAdd.readTextLogDescription("textlog"));
        } else if (tmpSelectedIndex == 8) {
            inINIFile.setTextEncodeType(ExecWatchAdd.readTextLogFileEncodeType("textlog"));
        } else {
            ExecWatchEdit.changeEnable(inINIFile);
        }
    }

    /**
     * Numbers the labels from one, one per line, and removes the trailing separator; for example
     * [Path, Name] gives "1.Path", a separator, then "2.Name". Both callers pass at least nine
     * labels, so there is always a separator to trim.
     */
    private static String getEditFieldListString(String[] inEditFields) {
        StringBuffer tmpResult = new StringBuffer();
        for (int i = 0; i < inEditFields.length; ++i) {
            tmpResult.append(i + 1);
            tmpResult.append(".");
            tmpResult.append(inEditFields[i]);
            tmpResult.append(LINE_SEPARATOR);
        }
        tmpResult.setLength(tmpResult.length() - LINE_SEPARATOR.length());
        return tmpResult.toString();
    }

    /**
     * The sub-folder pattern can only be edited when the target watches sub-folders; otherwise a
     * notice is printed and the target is unchanged.
     */
    private static void editSubFolderNamePattern(INITextLogWatch_Target inINIFile) {
        if (inINIFile.isWatchSubFolder()) {
            inINIFile.setSubFolderNamePattern(ExecWatchAdd.readTextLogSubFolderNamePattern("textlog"));
        } else {
            System.out.println(ConfigResource.getMessage("msgWatchEdit1008", new String[0]));
        }
    }

    /**
     * Flips the enabled flag and reports the new state, so choosing this item twice restores the
     * original value.
     */
    private static void changeEnable(INITextLogWatch_Target inINIFile) {
        inINIFile.setEnabled(!inINIFile.isEnabled());
        if (inINIFile.isEnabled()) {
            System.out.println(ConfigResource.getMessage("msgWatchEdit1120", new String[0]));
        } else {
            System.out.println(ConfigResource.getMessage("msgWatchEdit1130", new String[0]));
        }
    }
}
