/*
 * Watch-settings sub-menu reached through "watch". The inherited MainCUI loop sends add, show, rm,
 * switch, select and edit to their executors and passes "Watch" to the shared line reader. Typing
 * exit returns control to the main menu's loop.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.resource.ConfigResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class WatchConfigCUI extends MainCUI
{
  public WatchConfigCUI()
  {
    super(WatchConfigCUI.class.getName());
  }

  protected Map<String, ICommandExecutor> initializeCommandMap()
  {
    Map<String,ICommandExecutor> tmpMap = new LinkedHashMap<String, ICommandExecutor>();
    tmpMap.put("add", new ExecWatchAdd());
    tmpMap.put("show", new ExecWatchShow());
    tmpMap.put("rm", new ExecWatchRemove());
    tmpMap.put("switch", new ExecWatchSwitch());
    tmpMap.put("select", new ExecWatchSelect());
    tmpMap.put("edit", new ExecWatchEdit());
    return tmpMap;
  }

  protected String[] readLine()
  {
    return CUIUtility.readLineAsMultipleValue("Watch");
  }

  protected String getHelpMessage()
  {
    return ConfigResource.getMessage("msgWatchHelp", new String[0]);
  }
}
