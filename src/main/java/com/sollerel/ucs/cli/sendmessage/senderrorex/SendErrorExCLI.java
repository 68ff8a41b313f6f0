/*
 * Command-line program for sending an error message: main builds this CLI, runs it on the
 * arguments and exits with the returned code, while the overrides supply the error-specific
 * default notice code, monitor record and INI command to the SendMessageExCLI base.
 */
package com.sollerel.ucs.cli.sendmessage.senderrorex;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.sendmessage.common.INICommandSendError;
import com.sollerel.ucs.cli.sendmessage.common.SendMessageExCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.ErrorMessageMonitorRecord;

/**
 * Extends command line interface that sends an error message.
 */
public class SendErrorExCLI extends SendMessageExCLI
{
  /**
   * Holds default notice/error code
   */
  private static final String DEFAULT_NOTICECD = "9100-010-A";

  public static void main(String args[])
  {
    int tmpExitCode = 0;
    
    SendErrorExCLI tmpCLI = new SendErrorExCLI();
    // The code returned by run becomes the process exit status.
    tmpExitCode = tmpCLI.run(args);
    
    // exit out with returned code
    System.exit(tmpExitCode);
  }

  /**
   * Returns the fixed code "9100-010-A".
   */
  protected String getDefaultNoticeCD()
  {
    return DEFAULT_NOTICECD;
  }

  @Override
  public AbstractMessageMonitorRecord createMonitorRecord(String inMessage,
                                                          String inSubject,
                                                          String inNoticeCD)
  {
    // Message, subject and notice code pass through in the same order.
    return new ErrorMessageMonitorRecord(inMessage, inSubject, inNoticeCD);
  }

  @Override
  protected INICommandExclusive createINICommandExclusive()
  {
    return new INICommandSendError();
  }
}
