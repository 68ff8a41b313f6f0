/*
 * Gathers identifying details of the running host and writes them into the instance settings held
 * by INIInstanceENV, choosing one of two paths by the agent node type. The plain path reads the
 * boot time from /proc/stat and builds a node-information string from host name, addresses, MAC
 * addresses and interface names. It keeps the stored instance ID unless shouldUpdateNodeInstanceID
 * finds a reason to issue a new GUID. The Amazon path fetches the instance ID over HTTP with
 * retries, caches it, and derives the instance ID as an uppercase MD5 hex of node ID plus that ID.
 * The boot time is read once at construction and reused by later calls.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.ConvertMethod;
import com.sollerel.bridge.common.GUID;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.INIInstanceConditionENV;
import com.sollerel.ucs.common.INIInstanceConditionENV_Amazon;
import com.sollerel.ucs.common.INIInstanceENV;
import com.sollerel.ucs.common.InvalidConditionException;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.resource.LogResource;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * システム上にあるインスタンス識別情報を収集するクラス
 * 
 */
public class NodeInstanceParameter
{
  /**
   * Settings singletons; iniInstance is written and saved by both update paths, while the other
   * three are only read here.
   */
  private INIInstanceENV iniInstance = INIInstanceENV.getInstance();
  private INIAgentENV iniAgent = INIAgentENV.getInstance();
  private INIInstanceConditionENV iniCondition = INIInstanceConditionENV.getInstance();
  private INIInstanceConditionENV_Amazon iniCondition_amazon = INIInstanceConditionENV_Amazon.getInstance();

  /**
   * Stays null until the first successful fetch, after which getAmazonInstanceID returns it
   * without another request.
   */
  private String fAmazonInstanceID = null;
  /**
   * Boot time in seconds since 1970, read once in the constructor; any failure in that read makes
   * construction itself fail.
   */
  private final long fSystemUpTime;

  /**
   * コンストラクタ
   */
  public NodeInstanceParameter()
  {
    fSystemUpTime = getLastSystemUpTime();
  }

  /**
   * インスタンス情報モーダルを更新する
   */
  public void updateInstanceENV()
  {
    // Type 110 takes the plain path and 111 the Amazon path; any other value leaves the stored
    // settings untouched.
    if (iniAgent.getAgentNodeType() == 110)
    {
      updateInstanceENVinLinux();
    }
    else if (iniAgent.getAgentNodeType() == 111)
    {
      updateInstanceENVinLinuxAmazon();
    }
  }

  /**
   * インスタンス情報モーダルを更新する(Amazon用)
   */
  public void updateInstanceENVinLinuxAmazon()
  {
    String tmpNodeID = iniAgent.getNodeID();
    String tmpAmazonInstanceID = this.getAmazonInstanceID();

    iniInstance.setNodeID(tmpNodeID);
    // This path records no boot time and no node information, storing 0 and an empty string over
    // any values left by the plain path.
    iniInstance.setLastSystemUpTime(0);
    iniInstance.setNodeInformation("");

    iniInstance.setAmazonInstanceID(tmpAmazonInstanceID);
    // The instance ID depends only on node ID and fetched ID, so the same pair always yields the
    // same ID.
    iniInstance.setNodeInstanceID(getNodeInstanceID(tmpNodeID, tmpAmazonInstanceID));
    iniInstance.setNodeInstanceName(getNodeInstanceName(iniCondition_amazon.getNodeInstanceNamePattern()));
    iniInstance.save();
  }

  /**
   * インスタンス情報モーダルを更新する
   */
  public void updateInstanceENVinLinux()
  {
    // Node information is computed first because shouldUpdateNodeInstanceID compares it, and the
    // agent node ID, against the values still stored before they are overwritten below.
    String nodeInformation = getNodeInformation(iniCondition.getNodeInformationCode());

    if (this.shouldUpdateNodeInstanceID(nodeInformation))
    {
      // Without a reason to renew, the previously stored instance ID is kept as is.
      iniInstance.setNodeInstanceID(GUID.getGUID());
    }

    iniInstance.setNodeID(iniAgent.getNodeID());
    iniInstance.setLastSystemUpTime(fSystemUpTime);
    iniInstance.setAmazonInstanceID("");
    iniInstance.setNodeInstanceName(getNodeInstanceName(iniCondition.getNodeInstanceNamePattern()));
    iniInstance.setNodeInformation(nodeInformation);

    iniInstance.save();
  }

  /**
   * AmazonインスタンスIDを取得する<br>
   * Amazon Instance IDを取得できない場合は例外
   * 
   * @return AmazonインスタンスID
   */
  public String getAmazonInstanceID()
  {
    if (fAmazonInstanceID == null)
    {
      BufferedReader br = null;
      int tmpRetryCount = 0;
      String tmpAmazonInstanceID = "";

      while (true)
      {
        try
        {
          // Each attempt opens a fresh connection with the same limit for connecting and for
          // reading, and takes only the first response line as the ID.
          URL url = new URL(this.iniCondition_amazon.getURL2InstanceID());
          URLConnection connection = url.openConnection();
          connection.setReadTimeout(this.iniCondition_amazon.getHttpTimeoutMilliSeconds());
          connection.setConnectTimeout(this.iniCondition_amazon.getHttpTimeoutMilliSeconds());
          br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
          tmpAmazonInstanceID = br.readLine();
        }
        catch (Exception e)
        {
          // HTTPエラー時の例外は無視し、下の正常判定で対応する
          tmpRetryCount++;

          // リトライする場合はリトライする
          if (tmpRetryCount < iniCondition_amazon.getMaximumRetryCount())
          {
            try
            {
              // With a maximum retry count of 3, failures one and two sleep and retry; after the
              // third failure the count is 3, the loop falls through and the empty value is thrown
              // below. An interrupted sleep still retries.
              Thread.sleep(iniCondition_amazon.getRetryIntervalMilliseconds());
              // リトライするのでcontinue
              continue;
            }
            catch (InterruptedException ie)
            {
              // 無視してリトライする
              continue;
            }
          }
        }
        finally
        {
          if (br != null)
          {
            try
            {
              br.close();
            }
            catch (IOException e)
            {
            }
          }
        }

        // A null first line, as from an empty response, or an empty string counts as failure and
        // is thrown at once, without retrying.
        if (tmpAmazonInstanceID == null || tmpAmazonInstanceID.equals(""))
        {
          throw new InvalidConditionException(LogResource.getMessage("msgWatch910"));
        }
        else
        {
          // 正常に取得できたので抜ける
          this.fAmazonInstanceID = tmpAmazonInstanceID;
          break;
        }
      }
    }

    return this.fAmazonInstanceID;
  }

  /**
   * インスタンス名を取得する
   * 
   * @param inNameTypeString
   *          %ComputerName%<br>
   *          %OSBootTime_UTC%<br>
   *          %OSBootTime_Local%<br>
   *          %UCSBootTime_UTC%<br>
   *          %UCSBootTime_Local%<br>
   *          %AmazonInstanceID%
   * @return インスタンス名
   */
  public String getNodeInstanceName(final String inNameTypeString)
  {
    // The pattern must equal one of the keys exactly; any other value yields an empty name.
    if (inNameTypeString.equals("%ComputerName%"))
    {
      return ProcessUtility.HOSTNAME;
    }
    else if (inNameTypeString.equals("%OSBootTime_UTC%"))
    {
      // Boot time is in seconds and Date takes milliseconds, so 1000 becomes 1000000.
      Date tmpDate = new Date(fSystemUpTime * 1000);
      return UTCDate.Date2UTCDateString(tmpDate);
    }
    else if (inNameTypeString.equals("%OSBootTime_Local%"))
    {
      Date tmpDate = new Date(fSystemUpTime * 1000);
      return UTCDate.convertDate2DefaultDateString(tmpDate);
    }
    else if (inNameTypeString.equals("%UCSBootTime_UTC%"))
    {
      // Both UCS variants use the current time at the moment of the call.
      return UTCDate.getNowUTCDateStringMill();
    }
    else if (inNameTypeString.equals("%UCSBootTime_Local%"))
    {
      return UTCDate.getNowDefaultDateStringMill();
    }
    else if (inNameTypeString.equals("%AmazonInstanceID%"))
    {
      // This may trigger the HTTP fetch and can throw InvalidConditionException if no ID is
      // obtained.
      return this.getAmazonInstanceID();
    }
    return "";
  }

  /**
   * インスタンスIDを取得する
   * 
   * @param inNodeID
   *          nodeID
   * @param inAmazonInstanceID
   *          Amazon Instance ID
   * @return インスタンスID
   */
  public String getNodeInstanceID(final String inNodeID, final String inAmazonInstanceID)
  {
    // Node ID and fetched ID are joined with no separator before hashing, then the digest is
    // written as hex and uppercased.
    byte[] tmpMD5 = ConvertMethod.getMD5_UTF8(inNodeID + inAmazonInstanceID);
    return ConvertMethod.convertByte2HexString(tmpMD5).toUpperCase();
  }

  /**
   * 最後の再起動日時を取得する 注:btimeはUnixSystem起動時刻である、linux以外OSでは値が異なる可能性がある
   * 
   * @return 最後の再起動日時（1970/01/01からの秒数）
   */
  public long getLastSystemUpTime()
  {
    List<String> tmpCommandResult = ProcessCall.executeCommand_wait4Result(new String[]
      { "/bin/sh", "-c", "cat /proc/stat |grep btime" });
    // The first output line, e.g. "btime 1000", is split on whitespace and token 1 is taken,
    // giving 1000 seconds since 1970; empty output makes get(0) throw.
    String tmpBtime = tmpCommandResult.get(0).trim().split("\\s")[1];

    return Long.valueOf(tmpBtime);
  }

  /**
   * ノード識別情報を収集する
   *
   * @param inNodeInformationCode
   *          (ホスト名/IPアドレス/MACアドレス/デバイス名)
   * @return ノード識別情報
   * @throws InvalidConditionException
   */
  public String getNodeInformation(final String inNodeInformationCode)
  {
    // The code string is read by position: characters 0 to 3 switch on host name, IP addresses,
    // MAC addresses and interface names. For example, "1010" gives /host followed by the MAC of
    // each active interface, every item prefixed with "/".
    StringBuffer tmpNodeInfo = new StringBuffer();

    if (inNodeInformationCode.charAt(0) == '1')
    {
      tmpNodeInfo.append("/" + ProcessUtility.HOSTNAME);
    }

    try
    {
      final Enumeration<NetworkInterface> enuIfs = NetworkInterface.getNetworkInterfaces();
      // Items are appended interface by interface in enumeration order, so the host name, if
      // enabled, is always first.
      while (enuIfs.hasMoreElements())
      {
        final NetworkInterface nic = enuIfs.nextElement();

        // loopbackと非稼働状態のNICは除外する
        if (nic.isLoopback() || !nic.isUp())
        {
          continue;
        }

        if (inNodeInformationCode.charAt(1) == '1')
        {
          // NICがIPを複数持っていた場合は、すべてを格納する
          final Enumeration<InetAddress> enumAddress = nic.getInetAddresses();
          while (enumAddress.hasMoreElements())
          {
            final InetAddress address = enumAddress.nextElement();
            tmpNodeInfo.append("/" + address.getHostAddress());
          }
        }

        if (inNodeInformationCode.charAt(2) == '1')
        {
          final byte[] byteAddress = nic.getHardwareAddress();
          final StringBuffer tmpHWAddress = new StringBuffer();

          // HWアドレスが取得できない場合は除外する
          if (byteAddress != null)
          {
            for (final byte b : byteAddress)
            {
              // Each byte becomes two uppercase hex digits plus a colon, and the trailing colon is
              // then removed, giving e.g. 00:1A:2B:3C:4D:5E.
              tmpHWAddress.append(String.format("%02X", b));
              tmpHWAddress.append(":");
            }
            tmpHWAddress.deleteCharAt(tmpHWAddress.length() - 1);
            tmpNodeInfo.append("/" + tmpHWAddress.toString());
          }
        }

        if (inNodeInformationCode.charAt(3) == '1')
        {
          tmpNodeInfo.append("/" + nic.getName());
        }
      }
    }
    catch (SocketException e)
    {
      // A failure to list interfaces becomes InvalidConditionException, which neither update
      // method catches.
      throw new InvalidConditionException(LogResource.getMessage("msgWatch911"));
    }

    // The joined string is wrapped as the single item of a BSTRX and returned via
    // getBase64Extension; that result is what gets stored and compared.
    BSTRX tmpBSTRX = new BSTRX();
    tmpBSTRX.setItems(new String[]
      { tmpNodeInfo.toString() });

    return tmpBSTRX.getBase64Extension();
  }

  /**
   * 以下の条件を満たしている場合はインスタンスIDを更新する<br>
   * １．ノードインスタンス情報ファイルが存在しない<br>
   * ２．ノードインスタンス情報ファイルに登録されたインスタンスIDがフォーマット異常である<br>
   * ３．ノードインスタンス情報ファイルに登録されたノードIDと、エージェント設定のノードIDが一致しない<br>
   * ４．【INSTANCE_IDロックフラグ】が無効で、かつUpTimeを取得して以下の条件を満たす<br>
   * 　　１．現在のUpTimeとノードインスタンス情報ファイルに登録されているUpTimeの差が【UPTIME差異判定周期】より大きい<br>
   * 　　２．ノードインスタンス情報ファイルに登録された識別情報と現在の識別情報が異なる
   * 
   * @param inCurrentNodeInformation
   *          イベント発生時の識別情報
   * @return trueの場合はインスタンスIDを更新する
   */
  private boolean shouldUpdateNodeInstanceID(final String inCurrentNodeInformation)
  {
    // No settings file means no stored values to trust, so a new ID is issued.
    File f = new File(INIConfig.getINIFileFolderPath(), "UCSInstanceENV.ini");
    if (!f.isFile())
    {
      return true;
    }

    // The stored ID must be exactly 32 uppercase hex characters; lowercase letters, hyphens or any
    // other length trigger renewal.
    if (!this.iniInstance.getNodeInstanceID().matches("[0-9A-F]{32,32}"))
    {
      return true;
    }

    if (!this.iniInstance.getNodeID().equals(iniAgent.getNodeID()))
    {
      return true;
    }

    // With the lock on, boot time and node information are never considered. Otherwise both must
    // hold: e.g. stored boot 1000, current 5000 and limit 3600 give 4000 > 3600, and only then
    // does a differing node-information string cause renewal.
    if (!iniCondition.isInstanceIDLock())
    {
      if (this.fSystemUpTime - this.iniInstance.getLastSystemUpTime() > this.iniCondition
          .getSystemUpTimeCheckSeconds())
      {
        if (!this.iniInstance.getNodeInformation().equals(inCurrentNodeInformation))
        {
          return true;
        }
      }
    }

    return false;
  }
}
