/*
 * Proxy-settings sub-menu reached through "proxy". The inherited MainCUI loop sends edit, clear,
 * show and test to their executors and passes "Proxy" to the shared line reader. Its help text
 * appears in the main menu's help.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.resource.ConfigResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class ProxyConfigCUI extends MainCUI
{
  public ProxyConfigCUI()
  {
    super(ProxyConfigCUI.class.getName());
  }

  protected Map<String, ICommandExecutor> initializeCommandMap()
  {
    Map<String,ICommandExecutor> tmpMap = new LinkedHashMap<String, ICommandExecutor>();
    tmpMap.put("edit", new ExecProxyEdit());
    tmpMap.put("clear", new ExecProxyClear());
    tmpMap.put("show", new ExecProxyShow());
    tmpMap.put("test", new ExecProxyTest());
    return tmpMap;
  }

  protected String[] readLine()
  {
    return CUIUtility.readLineAsMultipleValue("Proxy");
  }

  protected String getHelpMessage()
  {
    return ConfigResource.getMessage("msgProxyHelp", new String[0]);
  }
}
