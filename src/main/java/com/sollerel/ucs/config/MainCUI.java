/*
 * Runs a text console menu. A loop reads a tokenized line, and the first token picks a command
 * executor, a nested sub-menu or a built-in help or exit word; any remaining tokens go to the
 * executor. Only the top-level instance, built by the no-argument constructor, owns sub-menus.
 * Each sub-menu is itself a MainCUI whose start loop runs inside the parent's loop until its flag
 * is cleared, after which the parent's loop resumes.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.condition.INIConditionSRV_RemoveFile;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.INIWatchTasks;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class MainCUI
{
  private static final String LINE_SEPARATOR = System.getProperty("line.separator");

  /**
   * Keeps the start loop running; it is cleared by exit or a double backslash and set again by
   * resetFlag before a menu is re-entered.
   */
  private boolean fFlag = true;

  private String fClassName;

  private final static Logger log4j = Logger.getLogger("config");
  
  protected final static String CMD_HELP = "help";

  protected final static String CMD_EXIT = "exit";

  /**
   * Commands this menu executes, filled by the overridable initializeCommandMap; insertion order
   * decides the order in usage and help output.
   */
  private Map<String, ICommandExecutor> commandMap;

  /**
   * Maps a keyword to a sub-menu. Only the no-argument constructor fills it, so in sub-menus it
   * stays empty and they cannot nest further.
   */
  private Map<String, MainCUI> changeStateMap = new LinkedHashMap<String, MainCUI>();

  public MainCUI()
  {
    this.fClassName = MainCUI.class.getName();
    commandMap = initializeCommandMap();
    changeStateMap.put("proxy",new ProxyConfigCUI());
    changeStateMap.put("watch",new WatchConfigCUI());
    changeStateMap.put("file", new FileDeleteCUI());
  
    changeStateMap.put("notice",new NoticeConfigCUI());
  
    // These singletons are prepared only here, once for the whole console, and not when sub-menus
    // are built.
    INIWatchTasks iniWatchTasks = INIWatchTasks.getInstance();
    iniWatchTasks.createIfInstallCompleted();
    
    INIConditionSRV_RemoveFile iniRemoveFile = INIConditionSRV_RemoveFile.getInstance();
    iniRemoveFile.createIfNotExists();
  }

  public MainCUI(String subClassName)
  {
    this.fClassName = subClassName;
    commandMap = initializeCommandMap();
  }
  
  /**
   * Called from the constructors, so an override runs before any subclass field is initialized and
   * must not depend on one.
   */
  protected Map<String, ICommandExecutor> initializeCommandMap()
  {
    Map<String,ICommandExecutor> tmpMap = new LinkedHashMap<String, ICommandExecutor>();
    tmpMap.put("start", new ExecStartUCS());
    tmpMap.put("stop", new ExecStopUCS());
    tmpMap.put("status", new ExecStatusUCS());
    tmpMap.put("download", new ExecGetDownloadStrings());
    tmpMap.put("install", new ExecInstallUCSDownload());
    tmpMap.put("export", new ExecExport());
    tmpMap.put("import", new ExecImport());
    return tmpMap;
  }

  public void start()
  {
    while (fFlag) {
      try {
        String[] command = readLine();
        // A null result reads again instead of ending the loop.
        if (command == null) {
          continue;
        }
        checkCommand(new ArrayList<String>(Arrays.asList(command)));
        continue;
      } catch (Throwable e) {
        log4j.error(ConfigResource.getMessage("msg999", 
                                              new String[] { UserException.getExceptionMessage(e) }));
        System.out.println(ConfigResource.getMessage("msg999", new String[] { "" }));
        e.printStackTrace();
      }
      // Reached only after the catch, so any error thrown by a command ends this menu's loop
      // instead of prompting again.
      break;
    }
  }

  private void checkCommand(List<String> command)
  {
    if (command.size() > 0) {
      // Removes the keyword so the executor receives only the arguments; for input "status x" it
      // gets ["x"].
      String key = command.remove(0);

      if (commandMap.containsKey(key)) {
        commandMap.get(key).execute(command);
      } else if (changeStateMap.containsKey(key)) {
        // The sub-menu object is reused and its flag is still false after its last exit, so
        // without this reset its loop would not run on re-entry.
        changeStateMap.get(key).resetFlag();
        changeStateMap.get(key).start();
      } else {
        checkCommand(key);
      }
    } else {
      printUsage();
    }
  }

  private void checkCommand(String command)
  {
    // Exit ends only this menu's loop: in a sub-menu control returns to the parent's loop, and in
    // the main menu start returns and main ends.
    if (command.equals(CMD_EXIT))
      fFlag = false;
    // a double backslash also leaves the current menu
    else if (command.equals("\\\\"))
      fFlag = false;
    else if (command.equals(CMD_HELP)) {
      printHelp();
    } else
      printUsage();
  }

  protected void printUsage()
  {
    // For the notice menu this builds the msg002 text followed by " [switch|show|help|exit]",
    // since its sub-menu map is empty.
    StringBuffer sb = new StringBuffer();
    sb.append(ConfigResource.getMessage("msg002", new String[0]));
    sb.append(" [");

    for (String command : commandMap.keySet()) {
      sb.append(command);
      sb.append("|");
    }
    for (String command : changeStateMap.keySet()) {
      sb.append(command);
      sb.append("|");
    }

    sb.append(CMD_HELP);
    sb.append("|");
    sb.append(CMD_EXIT);
    sb.append("]");
    System.out.println(sb.toString());
  }
  
  protected void printHelp()
  {
    StringBuffer sb = new StringBuffer();
    sb.append(ConfigResource.getMessage("msg003", new String[0]));
    sb.append(LINE_SEPARATOR);
    
    for(String key : commandMap.keySet()){
      sb.append(commandMap.get(key).getHelpMessage());
      sb.append(LINE_SEPARATOR);
      sb.append(LINE_SEPARATOR);
    }
  
    // Only the main menu has entries here; each sub-menu supplies its own text through its
    // getHelpMessage override.
    for(String key : changeStateMap.keySet()){
      sb.append(changeStateMap.get(key).getHelpMessage());
      sb.append(LINE_SEPARATOR);
      sb.append(LINE_SEPARATOR);
    }
    
    System.out.print(sb.toString());
  }

  protected String[] readLine()
  {
    return CUIUtility.readLineAsMultipleValue("Main");
  }

  /**
   * The base text is empty; sub-menus override it so the parent's printHelp can describe them.
   */
  protected String getHelpMessage()
  {
    return "";
  }
  
  /**
   * Returns the live map, not a copy.
   */
  public Map<String, ICommandExecutor> getCommandMap()
  {
    return commandMap;
  }

  public String getClassName()
  {
    return fClassName;
  }
  
  public void resetFlag()
  {
    fFlag = true;
  }

  public static void main(String[] args)
  {
    MainCUI cui = new MainCUI();
    System.out.println(ConfigResource.getMessage("msg001", new String[0]));
    cui.start();
  }
}
