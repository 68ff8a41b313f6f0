/*
 * Resets the stored proxy to an empty host, empty credentials and port 0, saves it and logs the
 * change.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.INIProxy;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * コマンド：proxy clear
 */
public class ExecProxyClear implements ICommandExecutor {
    private static final Logger log4j = Logger.getLogger("config");

    public ExecProxyClear() {
    }

    /**
     * Callers such as ExecGetDownloadStrings pass null to run this silently. The log entry is
     * written either way, and the argument is only used for the null check.
     */
    public void execute(List<String> command) {
        INIProxy iniProxy = INIProxy.getInstance();
        iniProxy.setProxyFQDN("");
        iniProxy.setProxyPassword("");
        iniProxy.setProxyPort(0);
        iniProxy.setProxyUserID("");
        iniProxy.save();

        log4j.info(ConfigResource.getMessage("msgProxy102"));

        //他コマンドから呼ばれた場合(command == null)は画面に表示しない
        if (command != null) {
            System.out.println(ConfigResource.getMessage("msgProxy102"));
        }
    }

    public String getHelpMessage() {
        return ConfigResource.getMessage("msgProxyClearHelp");
    }
}
