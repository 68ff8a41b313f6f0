/*
 * Runs the inherited send-message command-line flow for information messages, supplying a fixed
 * default notice code, an information-type monitor record and its own INI command object.
 */
package com.sollerel.ucs.cli.sendmessage.sendinfoex;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.sendmessage.common.INICommandSendInfo;
import com.sollerel.ucs.cli.sendmessage.common.SendMessageExCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.InformationMessageMonitorRecord;

public class SendInfoExCLI extends SendMessageExCLI {
  /**
   * Handed back unchanged by getDefaultNoticeCD.
   */
  private static final String DEFAULT_NOTICECD = "9300-050-D";
  
  public static void main(String[] args) {
    int tmpExitCode = 0;
    
    SendInfoExCLI tmpCLI = new SendInfoExCLI();
    tmpExitCode = tmpCLI.run(args);
    
    // The value returned by run becomes the process exit status, so calling scripts can check it.
    System.exit(tmpExitCode);
  }

  @Override
  protected String getDefaultNoticeCD() {
    return DEFAULT_NOTICECD;
  }
  
  @Override
  public AbstractMessageMonitorRecord createMonitorRecord(String inMessage, String inSubject, String inNoticeCD) {
    return new InformationMessageMonitorRecord(inMessage, inSubject, inNoticeCD);
  }
  
  /**
   * Builds a new INICommandSendInfo on every call for the parent class to use.
   */
  protected INICommandExclusive createINICommandExclusive() {
    return new INICommandSendInfo();
  }
}
