/*
 * Removes one configured watch entry chosen by number: a service name, a service keyword, a
 * process, a text-log target or a disk mount point, picked by the single argument given to
 * execute. The service, process and disk-space variants follow one pattern. Each reloads its
 * shared settings object, lists the entries and returns with a message when there are none. It
 * then reads a one-based choice and calls reload again, stopping with msg9000 if that returns true
 * and otherwise removing the entry and saving. The text-log variant lists targets through
 * ExecWatchShow, then reloads and removes only the chosen target.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.ListFilesNullResultException;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.INIDiskSpaceWatch;
import com.sollerel.ucs.watch.INIProcessWatch;
import com.sollerel.ucs.watch.INIServiceWatch;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;

import java.util.List;

import org.apache.log4j.Logger;

public class ExecWatchRemove
implements ICommandExecutor {
    /**
     * Joins prompt lines and adds a blank line after most console messages.
     */
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    private static final Logger log4j = Logger.getLogger("config");
    private static final String HEADER_RM = "rm";
    /**
     * Each watch type's settings object is taken from its getInstance when this executor is
     * constructed and reused by every call.
     */
    private INIServiceWatch iniService = INIServiceWatch.getInstance();
    private INIProcessWatch iniProcess = INIProcessWatch.getInstance();
    private INIDiskSpaceWatch iniDisk = INIDiskSpaceWatch.getInstance();

    @Override
    public void execute(List<String> command) {
        // Only a single argument is accepted; an unknown word or any other count prints the help
        // text.
        if (command.size() == 1) {
            // QuitFlagException is swallowed, so quitting at a prompt ends the removal with
            // nothing saved. ListFilesNullResultException, declared only by removeTextLog, is
            // logged with its detail and shown on the console with an empty msg999 argument.
            try {
                if (command.get(0).equals("service")) {
                    this.removeServiceName();
                } else if (command.get(0).equals("keyword")) {
                    this.removeServiceKeyword();
                } else if (command.get(0).equals("process")) {
                    this.removeProcessName();
                } else if (command.get(0).equals("textlog")) {
                    this.removeTextLog();
                } else if (command.get(0).equals("diskspace")) {
                    this.removeMountPoint();
                } else {
                    System.out.println(this.getHelpMessage());
                    return;
                }
            }
            catch (QuitFlagException qfe) {
            }
            catch (ListFilesNullResultException e) {
                log4j.error(ConfigResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));
                System.out.println(ConfigResource.getMessage("msg999", new String[]{""}));
                e.printStackTrace();
            }
        } else {
            System.out.println(this.getHelpMessage());
        }
    }

    @Override
    public String getHelpMessage() {
        return ConfigResource.getMessage("msgWatchRemoveHelp", new String[0]);
    }

    public void removeServiceName() {
        // Reloaded first so the list shown matches the current file contents.
        this.iniService.reload();
        List<INIServiceWatch.WatchTargetService> tmpServiceList = this.iniService.getServiceNames();
        if (tmpServiceList.size() == 0) {
            System.out.println(ConfigResource.getMessage("msgWatchRemove901", new String[0]) + LINE_SEPARATOR);
            return;
        }
        String tmpMessage = ConfigResource.getMessage("msgWatchRemove101", new String[0]);
        for (int i = 0; i < tmpServiceList.size(); ++i) {
            // Entries are numbered from one; for example, a second service named X appears as "2.
            // X".
            tmpMessage = tmpMessage + LINE_SEPARATOR + (i + 1) + ". " + tmpServiceList.get(i).getServiceName();
        }
        int tmpSelectIndex = CUIUtility.readNumber(tmpMessage, "rm", tmpServiceList.size());
        // A second reload runs after the user has chosen; a true result prints msg9000 and removes
        // nothing.
        if (this.iniService.reload()) {
            this.writeMessageUpdateByOthers();
            return;
        }
        // The choice is one-based, so selecting 3 removes list index 2; the removal is done on the
        // list getServiceNames returned, and save is called afterwards.
        INIServiceWatch.WatchTargetService tmpRemovedService = tmpServiceList.remove(tmpSelectIndex - 1);
        this.iniService.save();
        log4j.info(ConfigResource.getMessage("msgWatchRemove102", new String[]{tmpRemovedService.getServiceName()}));
        System.out.println(ConfigResource.getMessage("msgWatchRemove102", new String[]{tmpRemovedService.getServiceName()}) + LINE_SEPARATOR);
    }

    public void removeServiceKeyword() {
        this.iniService.reload();
        List<CSV> keywordList = this.iniService.getServiceOriginalKeyWords();
        if (keywordList.size() == 0) {
            System.out.println(ConfigResource.getMessage("msgWatchRemove902", new String[0]) + LINE_SEPARATOR);
            return;
        }
        CUIListViewer tmpListViewer = new CUIListViewer("No.", "[Service Name]", "[Keyword]", "[Status]");
        for (int i = 0; i < keywordList.size(); ++i) {
            String tmpStatusString;
            // Each keyword CSV holds the service name, keyword and status code at items 0, 1 and
            // 2; a non-numeric status makes parseInt throw NumberFormatException, which execute
            // does not catch.
            int tmpStatus = Integer.parseInt(keywordList.get(i).getItems()[2]);
            if (tmpStatus == 10) {
                tmpStatusString = "Running";
            } else {
                // Codes other than 10 and 20 skip the row, but shown rows keep their list position
                // as their number. With statuses 10, 30, 20 the view shows rows 1 and 3, while
                // readNumber still accepts up to 3.
                if (tmpStatus != 20) continue;
                tmpStatusString = "Stopped";
            }
            tmpListViewer.addLine(String.valueOf(i + 1), keywordList.get(i).getItems()[0], keywordList.get(i).getItems()[1], tmpStatusString);
        }
        String tmpMessage = ConfigResource.getMessage("msgWatchRemove201", new String[]{tmpListViewer.getListViewString()});
        int tmpSelectIndex = CUIUtility.readNumber(tmpMessage, "rm", keywordList.size());
        if (this.iniService.reload()) {
            this.writeMessageUpdateByOthers();
            return;
        }
        // The log records the removed entry's full CSV text, while the console gets
        // msgWatchRemove203 without it.
        String tmpCSV = keywordList.remove(tmpSelectIndex - 1).getCSVString();
        this.iniService.save();
        log4j.info(ConfigResource.getMessage("msgWatchRemove204", new String[]{tmpCSV}));
        System.out.println(ConfigResource.getMessage("msgWatchRemove203", new String[0]) + LINE_SEPARATOR);
    }

    public void removeProcessName() {
        this.iniProcess.reload();
        INIProcessWatch.WatchTargetProcess[] tmpProcesses = this.iniProcess.getProcesses();
        if (tmpProcesses.length == 0) {
            System.out.println(ConfigResource.getMessage("msgWatchRemove903", new String[0]) + LINE_SEPARATOR);
            return;
        }
        String tmpMessage = ConfigResource.getMessage("msgWatchRemove301", new String[0]);
        for (int i = 0; i < tmpProcesses.length; ++i) {
            tmpMessage = tmpMessage + LINE_SEPARATOR + (i + 1) + ". " + tmpProcesses[i].getDisplayName();
        }
        int tmpSelectIndex = CUIUtility.readNumber(tmpMessage, "rm", tmpProcesses.length);
        if (this.iniProcess.reload()) {
            this.writeMessageUpdateByOthers();
            return;
        }
        // Unlike the list-based variants, removal goes through removeWatchTargetProcess on
        // iniProcess with the zero-based index.
        INIProcessWatch.WatchTargetProcess tmpProcess = this.iniProcess.removeWatchTargetProcess(tmpSelectIndex - 1);
        this.iniProcess.save();
        log4j.info(ConfigResource.getMessage("msgWatchRemove302", new String[]{tmpProcess.getDisplayName()}));
        System.out.println(ConfigResource.getMessage("msgWatchRemove302", new String[]{tmpProcess.getDisplayName()}) + LINE_SEPARATOR);
    }

    public void removeTextLog() throws ListFilesNullResultException {
        // showTextLogList prints the targets and returns them; when none exist, this method
        // returns without a message of its own.
        INITextLogWatch_Target[] tmpINIFiles = ExecWatchShow.showTextLogList();
        if (tmpINIFiles.length == 0) {
            return;
        }
        String tmpMessage = ConfigResource.getMessage("msgWatchRemove401", new String[0]);
        int tmpIndex = CUIUtility.readNumber(tmpMessage, "rm", tmpINIFiles.length);
        INITextLogWatch_Target tmpRemoveTarget = tmpINIFiles[tmpIndex - 1];
        // Only the chosen target is reloaded before removal, and a true result stops with msg9000.
        if (tmpRemoveTarget.reload()) {
            this.writeMessageUpdateByOthers();
            return;
        }
        // remove is called on the target itself, and no separate save follows.
        tmpRemoveTarget.remove();
        tmpMessage = ConfigResource.getMessage("msgWatchRemove403", new String[]{tmpRemoveTarget.getRegistrationCD()});
        log4j.info(tmpMessage);
        System.out.println(tmpMessage);
        System.out.println();
    }

    public void removeMountPoint() {
        this.iniDisk.reload();
        List<String> mountPoints = this.iniDisk.getMountPoint();
        if (mountPoints.size() == 0) {
            System.out.println(ConfigResource.getMessage("msgWatchRemove905", new String[0]) + LINE_SEPARATOR);
            return;
        }
        String tmpMessage = ConfigResource.getMessage("msgWatchRemove501", new String[0]);
        for (int i = 0; i < mountPoints.size(); ++i) {
            tmpMessage = tmpMessage + LINE_SEPARATOR + (i + 1) + ". " + mountPoints.get(i);
        }
        int tmpSelectIndex = CUIUtility.readNumber(tmpMessage, "rm", mountPoints.size());
        if (this.iniDisk.reload()) {
            this.writeMessageUpdateByOthers();
            return;
        }
        // The same one-based to zero-based step as the service list; the removed mount point
        // string feeds both the log and the console message.
        String mountPoint = mountPoints.remove(tmpSelectIndex - 1);
        this.iniDisk.save();
        log4j.info(ConfigResource.getMessage("msgWatchRemove502", new String[]{mountPoint}));
        System.out.println(ConfigResource.getMessage("msgWatchRemove502", new String[]{mountPoint}) + LINE_SEPARATOR);
    }

    /**
     * Shared notice for all five removals when the second reload returns true.
     */
    private void writeMessageUpdateByOthers() {
        System.out.println(ConfigResource.getMessage("msg9000", new String[0]));
    }
}
