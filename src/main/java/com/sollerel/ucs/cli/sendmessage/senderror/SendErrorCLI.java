package com.sollerel.ucs.cli.sendmessage.senderror;

import com.sollerel.ucs.cli.common.INICommandExclusive;
import com.sollerel.ucs.cli.sendmessage.common.INICommandSendError;
import com.sollerel.ucs.cli.sendmessage.common.SendMessageCLI;
import com.sollerel.ucs.monitor.AbstractMessageMonitorRecord;
import com.sollerel.ucs.monitor.ErrorMessageMonitorRecord;

/**
 * CLI tool intended for sending error messages
 */
public class SendErrorCLI extends SendMessageCLI
{
  /**
   * Main entry point for CLI execution.
   * @param args command line arguments
   */
  public static void main(String args[])
  {
    int tmpExitCode = 0;
    // create processor
    SendErrorCLI tmpCLI = new SendErrorCLI();
    // execute CLI
    tmpExitCode = tmpCLI.run(args);
    // The value returned by run becomes the process exit status, so calling scripts can test
    // whether the send succeeded.
    System.exit(tmpExitCode);
  }

  @Override
  public AbstractMessageMonitorRecord createMonitorRecord(String inMessage, String inSubject, String inNoticeCD)
  {
    // Error records are built from the message text alone.
    return new ErrorMessageMonitorRecord(inMessage);
  }

  @Override
  protected INICommandExclusive createINICommandExclusive()
  {
    // Supplies the send-error command definition to the base class.
    return new INICommandSendError();
  }
}
