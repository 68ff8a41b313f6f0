/*
 * Prints the current proxy settings from the shared INIProxy instance as one block of resource
 * messages. The password is never read and always appears as a fixed mask.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.common.INIProxy;
import com.sollerel.ucs.resource.ConfigResource;

import java.util.List;

public class ExecProxyShow implements ICommandExecutor {

    /**
     * Obtained once, when the object is built. Each execute reads the values from it live and
     * never consults its argument, so null is accepted.
     */
    INIProxy iniProxy = INIProxy.getInstance();

    @Override
    public void execute(List<String> command) {
	StringBuffer sb = new StringBuffer();
	sb.append(ConfigResource.getMessage("msgProxyShow00", new String[0]));
	sb.append(ConfigResource.getMessage("msgProxyShow01", new String[]{iniProxy.getProxyFQDN()}));
	sb.append(ConfigResource.getMessage("msgProxyShow02", new String[]{String.valueOf(iniProxy.getProxyPort())}));
	sb.append(ConfigResource.getMessage("msgProxyShow03", new String[]{iniProxy.getProxyUserID()}));
	sb.append(ConfigResource.getMessage("msgProxyShow04", new String[]{"********"}));
	System.out.println(sb.toString());
    }

    @Override
    public String getHelpMessage() {
	return ConfigResource.getMessage("msgProxyShowHelp", new String[0]);
    }

}
