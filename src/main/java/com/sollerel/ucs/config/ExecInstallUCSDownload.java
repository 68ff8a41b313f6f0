/*
 * Applies the downloaded settings as the agent's installed configuration. execute refuses to run
 * while services are running. checkCurrentSetting then compares the existing agent environment
 * with the download INI, records whether the owner or node changes, and asks for confirmation.
 * After that the agent environment is rewritten and watch tasks are created if absent.
 * Node-specific files are deleted on a node change, and other owners' pool subfolders are removed
 * on an owner change.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIDownload;
import com.sollerel.ucs.common.INIInstanceENV;
import com.sollerel.ucs.common.InvalidConditionException;
import com.sollerel.ucs.common.PoolFolder;
import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.INIWatchTasks;

import java.util.List;

import org.apache.log4j.Logger;

public class ExecInstallUCSDownload implements ICommandExecutor {

	private static final Logger log4j = Logger.getLogger("config");

    private static final String CMD_HEADER = "install";

    //オーナーの変更
    private boolean m_ChangeOwnerSetting;

    //ノードの変更
    private boolean m_ChangeNodeSetting;

    public void execute(List<String> command) {
        try {
            //サービスチェック
            ServiceUtility.AppBridgeService[] tmpRunningServices = ServiceUtility.getRunningServices();
            if (tmpRunningServices.length > 0) {
                //サービスが実行中です。
                System.out.println(ConfigResource.getMessage("msgInstall201"
                    , new String[]{ServiceUtility.AppBridgeService.getDisplayNamesAppended(tmpRunningServices)}));
                return;
            }

            INIDownload iniDownload = new INIDownload();
            // This must run before createAgentENV, because it compares the current agent
            // environment with the download INI, and the flags it sets drive the deletions below.
            if (!checkCurrentSetting(iniDownload)) {
                //セットアップを中断しました。
                System.out.println(ConfigResource.getMessage("msgInstall102"));
                return;
            }

            INIWatchTasks iniWatchTasks = INIWatchTasks.getInstance();
            iniWatchTasks.reload();

            //AgentENV.INIの作成＆更新処理
            iniDownload.createAgentENV();

            //監視タスク設定が無ければ作成する
            iniWatchTasks.createIfNotExists();

            //ノード変更時の処理
            if (m_ChangeNodeSetting) INIInstanceENV.delete();

            //ノード変更時の処理
            if (m_ChangeNodeSetting) INIDefineUp.delete();

            //オーナー変更時に他オーナーのフォルダ配下を削除
            if (m_ChangeOwnerSetting) PoolFolder.removeOtherOwnerSubFolder();

            //セットアップが正常完了しました。
            System.out.println(ConfigResource.getMessage("msgInstall101"));

        } catch (QuitFlagException e) {// 何もしない

        } catch (InvalidConditionException e){

        	// エラーメッセージを出力する
        	System.out.println( e.getMessage() );

        } catch (Throwable e) {
            log4j.error(ConfigResource.getMessage("msg999", UserException.getExceptionMessage(e)));

            System.out.println(ConfigResource.getMessage("msg999", ""));
            e.printStackTrace();
        }
    }

    /**
     * Resets both flags on every call. With no valid existing setup it returns true without
     * prompting and leaves both flags false, so nothing is deleted. A different cloud or owner ID
     * sets both flags, while a different node ID alone sets only the node flag. For example, the
     * same cloud and owner with a new node gives node true and owner false, so the instance and
     * definition files are removed but the pool folders stay. The prompt text depends on the node
     * flag, and the answer is returned.
     */
    private boolean checkCurrentSetting(INIDownload inINIDownload) {
        m_ChangeOwnerSetting = false;
        m_ChangeNodeSetting = false;

        INIAgentENV tmpINIAgentENV = INIAgentENV.getInstance();
        if (!tmpINIAgentENV.isValid())
            return true;

        if (!tmpINIAgentENV.getCloudID().equals(inINIDownload.getCloudID())) {
            m_ChangeOwnerSetting = true;
            m_ChangeNodeSetting = true;
        }
        if (!tmpINIAgentENV.getOwnerID().equals(inINIDownload.getOwnerID())) {
            m_ChangeOwnerSetting = true;
            m_ChangeNodeSetting = true;
        }
        if (!tmpINIAgentENV.getNodeID().equals(inINIDownload.getNodeID())) {
            m_ChangeNodeSetting = true;
        }

        String tmpMessage = null;
        if (m_ChangeNodeSetting) {
            tmpMessage = ConfigResource.getMessage("msgInstall905");
        } else {
            tmpMessage = ConfigResource.getMessage("msgInstall906");
        }

        return CUIUtility.readYesNO(tmpMessage, CMD_HEADER);
    }

    public String getHelpMessage() {
        return ConfigResource.getMessage("msgInstallUCSDownloadHelp");
    }
}
