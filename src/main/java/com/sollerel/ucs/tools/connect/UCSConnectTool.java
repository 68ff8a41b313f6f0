/*
 * Command-line check that loads the agent environment, calls hello2 on a UCSWebGate2Client, and
 * reports the result as a ConfigResource message plus an exit code: 8 for an invalid environment,
 * 0 on success, 1 on IOException, 16 on any other exception.
 */
package com.sollerel.ucs.tools.connect;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;

import java.io.IOException;

public class UCSConnectTool
{
  public static void main(String[] args)
  {
    INIAgentENV env = INIAgentENV.getInstance();
    try
    {
      if (!env.isValid())
      {
        System.out.println(ConfigResource.getMessage("msgUCSConnectTool001", new String[0]));
        
        System.exit(8);
      }
      UCSWebGate2Client client = new UCSWebGate2Client();
      
      // An IOException here is reported against the WebGate FQDN, while other exceptions fall to
      // the generic handler.
      client.hello2();
      
      System.out.println(ConfigResource.getMessage("msgUCSConnectTool201", new String[] { env.getWebGateFQDN() }));
      
      System.exit(0);
    }
    catch (IOException e)
    {
      System.out.println(ConfigResource.getMessage("msgUCSConnectTool901", new String[] { env.getWebGateFQDN() }));
      
      // The exception detail goes to stderr, unlike the summary line on stdout.
      System.err.println(UserException.getExceptionMessage(e));
      
      System.exit(1);
    }
    catch (Exception e)
    {
      System.out.println(ConfigResource.getMessage("msgUCSConnectTool991", new String[] { UserException.getExceptionMessage(e) }));
      
      System.exit(16);
    }
  }
}
