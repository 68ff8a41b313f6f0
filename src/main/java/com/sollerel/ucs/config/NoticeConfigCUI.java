/*
 * Notice-settings sub-menu opened from the main menu by "notice". It reuses the MainCUI loop but
 * dispatches only switch and show, passes "Notice" to the shared line reader, and gives its help
 * text to the main menu's help listing.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.resource.ConfigResource;

import java.util.LinkedHashMap;
import java.util.Map;

public class NoticeConfigCUI extends MainCUI
{
  public NoticeConfigCUI()
  {
    super(NoticeConfigCUI.class.getName());
  }

  protected Map<String, ICommandExecutor> initializeCommandMap()
  {
    Map<String,ICommandExecutor> tmpMap = new LinkedHashMap<String, ICommandExecutor>();
    tmpMap.put("switch", new ExecNoticeSwitch());
    tmpMap.put("show", new ExecNoticeShow());
    return tmpMap;
  }

  protected String[] readLine()
  {
    return CUIUtility.readLineAsMultipleValue("Notice");
  }

  protected String getHelpMessage()
  {
    return ConfigResource.getMessage("msgNoticeHelp", new String[0]);
  }
}
