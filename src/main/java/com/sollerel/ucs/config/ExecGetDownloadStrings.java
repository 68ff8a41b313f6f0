/*
 * Fetches download strings for an owner and node from a WebGate server and stores them as the
 * download INI. setParameters first fills the connection and account fields and settles the proxy
 * setting interactively. execute then calls UCSWebGate2Client with those fields, writes the
 * returned lines as UTF-8 and validates the agent node type. On success it records the server FQDN
 * and port for later use. Quitting at a prompt ends the command silently, and any other failure is
 * logged and reported with a stack trace.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.INIDownload;
import com.sollerel.ucs.common.INIDownload_FQDN;
import com.sollerel.ucs.common.INIProxy;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;
import com.sollerel.ucs.rest.webgate2.json.GetDownloadStringsResponse;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * コマンド：ダウンロード文字列を取得する
 */
public class ExecGetDownloadStrings implements ICommandExecutor {

    private static final Logger log4j = Logger.getLogger("config");

    private static final String CMD_HEADER = "download";

    /**
     * Filled by setParameters on each run and read by execute right afterwards; the values stay on
     * the instance between runs.
     */
    private String fWebGateFQDN;
    private int fWebGatePortNum;
    private String fUserCD;
    private String fUserPassword;
    private String fOwnerCD;
    private String fNodeCD;

    public void execute(List<String> command) {

        try {
            //入力
            setParameters();

            //ダウンロード文字列取得（通信）
            UCSWebGate2Client tmpClient = new UCSWebGate2Client(fUserCD, fUserPassword);
            // The proxy choice has already been settled in setParameters before this request is
            // built.
            GetDownloadStringsResponse response = tmpClient.getDownloadStrings(fWebGateFQDN, fWebGatePortNum, fOwnerCD, fNodeCD);

            //返信情報確認
            int resultCode = response.getGetDownloadStringsResult();
            // Result 0 is success, 10000 has its own message, and every other code falls back to a
            // generic one.
            if (resultCode == 0) {
                String[] res = response.getOutDownloadStrings().getString();
                FileUtility.writeFile(INIDownload.getFilePath(), "UTF-8", res);

                //AgentNodeTypeが不正なとき
                if (!new INIDownload().isValidAgentNodeType()) {
                    System.out.println(ConfigResource.getMessage("msgDownload401"));
                    return;
                }

                System.out.println(ConfigResource.getMessage("msgDownload112"));
                INIDownload_FQDN tmpINIFile = new INIDownload_FQDN();
                tmpINIFile.setFQDN(fWebGateFQDN);
                tmpINIFile.setPort(fWebGatePortNum);
                tmpINIFile.save();

            } else if (resultCode == 10000) {
                System.out.println(ConfigResource.getMessage("msgDownload901"));
            } else {
                System.out.println(ConfigResource.getMessage("msgDownload904"));
            }

        } catch (QuitFlagException e) {// 何もしない

        } catch (Throwable e) {
            // The log gets the exception detail, while the console line gets msg999 with an empty
            // detail, followed by the stack trace.
            log4j.error(ConfigResource.getMessage("msg999", UserException.getExceptionMessage(e)));

            System.out.println(ConfigResource.getMessage("msg999", ""));
            e.printStackTrace();
        }
    }

    public String getHelpMessage() {
        return ConfigResource.getMessage("msgDownloadHelp");
    }

    /**
     * Prompts in a fixed order: FQDN, port, user, password, owner, node, then proxy. Nothing here
     * catches QuitFlagException, so a quit at any prompt reaches execute before any network call
     * is made.
     */
    private void setParameters() {
        String tmpMessage;

        tmpMessage = ConfigResource.getMessage("msgDownload101");
        fWebGateFQDN = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);

        tmpMessage = ConfigResource.getMessage("msgDownload102");
        fWebGatePortNum = CUIUtility.readPortNumber(tmpMessage, CMD_HEADER);

        tmpMessage = ConfigResource.getMessage("msgDownload103");
        fUserCD = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);
        tmpMessage = ConfigResource.getMessage("msgDownload104");
        fUserPassword = CUIUtility.readPassword(tmpMessage, CMD_HEADER, false);

        // Re-prompts until CheckMethod accepts the owner code, with no retry limit; the node code
        // below uses the same pattern.
        while (true) {
            tmpMessage = ConfigResource.getMessage("msgDownload105");
            fOwnerCD = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);
            if (!CheckMethod.isValidOwnerCD(fOwnerCD)) {
                System.out.println(ConfigResource.getMessage("msdDownload201"));
                continue;
            }
            break;
        }

        while (true) {
            tmpMessage = ConfigResource.getMessage("msgDownload106");
            fNodeCD = CUIUtility.readLineAsSingleValue(tmpMessage, CMD_HEADER, false, true);
            if (!CheckMethod.isValidNodeCD(fNodeCD)) {
                System.out.println(ConfigResource.getMessage("msdDownload202"));
                continue;
            }
            break;
        }

        //Proxyの設定を要求する
        tmpMessage = ConfigResource.getMessage("msgDownload107");
        // Answering no clears any stored proxy; passing null makes ExecProxyClear log the change
        // without printing it.
        if (!CUIUtility.readYesNO(tmpMessage, CMD_HEADER)) {
            new ExecProxyClear().execute(null);
            return;
        }

        // An enabled proxy is shown and may be kept as is; a disabled proxy, or a refusal to keep
        // the current one, leads to the proxy edit prompts.
        if (INIProxy.getInstance().isEnabled()) {
            //現在の設定項目を表示する
            new ExecProxyShow().execute(null);

            //Proxyの設定をそのまま使用する？
            tmpMessage = ConfigResource.getMessage("msgDownload108");
            if (CUIUtility.readYesNO(tmpMessage, CMD_HEADER)) {
                return;
            }
        }
        new ExecProxyEdit().execute(null);
    }
}
