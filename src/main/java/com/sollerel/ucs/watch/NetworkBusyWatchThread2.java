/*
 * Reads receive and transmit byte counters for one network interface by running a configured
 * command and parsing its text output, overriding the command and parsing hooks of
 * NetworkBusyWatchThread. getWatchCommand builds the command line. getRXTXBytes finds the RX and
 * TX header rows and the position of the "bytes" column in each. getBytesFromIpCommandResult then
 * reads that column from the line below each header.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CheckMethod;

import java.util.List;

public class NetworkBusyWatchThread2 extends NetworkBusyWatchThread
{
  public NetworkBusyWatchThread2(int inIntervalSeconds, int inIntervalSeconds_Error, int inThresholdErrorCount,
      boolean inIsToRecover)
  {
    super(inIntervalSeconds, inIntervalSeconds_Error, inThresholdErrorCount, inIsToRecover);
  }

  @Override
  protected String getWatchCommand(final String inNICName)
  {
    // Every {nic} placeholder in the trimmed template is replaced by the interface name, so a
    // template ending in {nic} with eth0 gives a command ending in eth0.
    return iniNetwork.getIpCommand().trim().replace("{nic}", inNICName);
  }

  @Override
  protected long[] getRXTXBytes(final List<String> inCommandResult) throws InvalidResultException
  {
    int tmpRXRow = -1;
    int tmpTXRow = -1;
    int tmpRXColumn = -1;
    int tmpTXColumn = -1;

    CommandResultChecker.checkKeywordExists(inCommandResult, "RX:", 1);
    CommandResultChecker.checkKeywordExists(inCommandResult, "TX:", 1);

    // A later header line overwrites an earlier one, so if RX: appears twice the last occurrence
    // wins.
    for (int rowIndex = 0; rowIndex < inCommandResult.size(); rowIndex++)
    {
      String tmpValue = inCommandResult.get(rowIndex).trim();

      if (tmpValue.startsWith("RX:"))
      {
        // The counters sit on the line after the header, hence rowIndex + 1; the header tokens
        // after "RX:" give column positions, e.g. "RX: bytes packets errors" yields column 0 for
        // bytes.
        tmpRXRow = rowIndex + 1;
        // RX:の直後に不定数スペースがあるためtrim()をする
        String[] tmpArray = tmpValue.substring("RX:".length()).trim().split("\\s+");
        for (int columnIndex = 0; columnIndex < tmpArray.length; columnIndex++)
        {
          if (tmpArray[columnIndex].equals("bytes"))
          {
            tmpRXColumn = columnIndex;
            break;
          }
        }
      }
      else if (tmpValue.startsWith("TX:"))
      {
        tmpTXRow = rowIndex + 1;
        // TX:の直後に不定数スペースがあるためtrim()をする
        String[] tmpArray = tmpValue.substring("TX:".length()).trim().split("\\s+");
        for (int columnIndex = 0; columnIndex < tmpArray.length; columnIndex++)
        {
          if (tmpArray[columnIndex].equals("bytes"))
          {
            tmpTXColumn = columnIndex;
            break;
          }
        }
      }
    }

    // If a header had no "bytes" token its column stays -1 and the helper throws
    // InvalidResultException instead of reading.
    long tmpRXBytes = getBytesFromIpCommandResult(inCommandResult, tmpRXRow, tmpRXColumn);
    long tmpTXBytes = getBytesFromIpCommandResult(inCommandResult, tmpTXRow, tmpTXColumn);

    return new long[]
      { tmpRXBytes, tmpTXBytes };
  }

  private long getBytesFromIpCommandResult(final List<String> inCommandResult, final int inRow, final int inColumn)
      throws InvalidResultException
  {
    // 対象の列が読み取れていない場合は例外
    if (inColumn < 0)
    {
      throw new InvalidResultException();
    }

    // The value line is split the same way as the header, so with column 0 and value line "  1234
    // 10  0" the token read is "1234".
    String tmpValue = inCommandResult.get(inRow).trim().split("\\s+")[inColumn];
    if (!CheckMethod.isLong(tmpValue))
    {
      throw new InvalidResultException();
    }

    // Non-numeric or negative counters are rejected, so callers only ever get values of zero or
    // more.
    long tmpResult = Long.valueOf(tmpValue);
    // 取得値が0未満の場合は例外
    if (tmpResult < 0)
    {
      throw new InvalidResultException();
    }

    return tmpResult;
  }
}
