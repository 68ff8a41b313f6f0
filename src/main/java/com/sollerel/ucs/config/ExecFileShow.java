/*
 * Prints the configured file-removal rules as a numbered table. execute reloads the settings and
 * delegates to showFileDeleteSetting, which ExecFileRemove also calls to list the rules before
 * asking which to remove.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.condition.INIConditionSRV_RemoveFile;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

public class ExecFileShow implements ICommandExecutor {

    //====================================================################====================================================//
    //====================================================#CONSTANT FIELD#====================================================//
    //====================================================################====================================================//
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");

    //====================================================################====================================================//
    //==========================================================#API#==========================================================//
    //====================================================================##==================================================//
    @Override
    public void execute(List<String> command) {
        INIConditionSRV_RemoveFile tmpINIFile = INIConditionSRV_RemoveFile.getInstance();
        tmpINIFile.reload();
        
        // 데이터 출력
        showFileDeleteSetting(tmpINIFile);
    }

    public static void showFileDeleteSetting(INIConditionSRV_RemoveFile inINIFile) {
        // With no rules only msgFile903 is printed and no table is built.
        if (inINIFile.getOtherFiles().size() == 0) {
            System.out.println(ConfigResource.getMessage("msgFile903", new String[0]));
            return;
        }

        System.out.println(ConfigResource.getMessage("msgFile201", new String[0]));
        CUIListViewer tmpListViewer = new CUIListViewer("No.", "[Directory Path]", "[File Name Pattern]", "[Interval hours]", "[Handling of subdirectory]", "[Validity]");
        
        for (int i = 0; i < inINIFile.getOtherFiles().size(); i++) {
            String[] CSVItems = inINIFile.getOtherFiles().get(i).getItems();
            // CSV items are reordered for display: item 0 is the directory, 1 the pattern, 3 the
            // interval, 4 and 5 the subdirectory flags and 2 the validity column. Row numbers
            // start at 1, which ExecFileRemove relies on.
            tmpListViewer.addLine(String.valueOf(i+1), CSVItems[0], CSVItems[1], CSVItems[3], getHandlingOfSubfolder(Boolean.parseBoolean(CSVItems[4]), Boolean.parseBoolean(CSVItems[5])), CSVItems[2]);
        }

        // Passing true prints a blank line after the table.
        tmpListViewer.show(true);
    }

    /**
     * Labels for the three subdirectory handling modes, visible within the package.
     */
    static final String c_NotRemove = "Not remove";
    static final String c_RemoveFileOnly = "Remove only files";
    static final String c_RemoveFilesEmptyFolders = "Remove files & empty subdirectories";

    private static String getHandlingOfSubfolder(boolean inDoRecursive, boolean inRemoveEmptySubFolders) {
        // The second flag matters only when the first is true: (false, true) gives "Not remove",
        // (true, false) gives "Remove only files". Flags come from Boolean.parseBoolean, so any
        // text other than "true" in any case reads as false.
        if (inDoRecursive == false) {
            return c_NotRemove;
        }
        else {
            if (inRemoveEmptySubFolders) {
                return c_RemoveFilesEmptyFolders;
            }
            else {
                return c_RemoveFileOnly;
            }
        }
    }

    @Override
    public String getHelpMessage() {
        return ConfigResource.getMessage("msgFileShowHelp", new String[0]);
    }
}
