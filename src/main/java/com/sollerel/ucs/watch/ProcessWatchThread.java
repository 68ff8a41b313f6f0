/*
 * Periodically counts running processes that match configured targets and writes count records to
 * a monitor file. Each cycle reloads the settings if they changed and runs the configured list
 * command once. It counts matching lines per target by exact process name and optional
 * command-line regex. A target is recorded when first seen, when its count changes, or once the
 * output interval has passed since its last record. The per-target history map lives across cycles
 * and is pruned of targets no longer configured, and a static countProcess gives the same count on
 * demand.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.monitor.ProcessMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * プロセスの起動プロセス数を監視する<br>
 * なお、予期しない例外が発生した場合はサービスを停止させる
 * 
 */
public class ProcessWatchThread extends AbstractUCSThread
{
  /*
   * log4jロガー
   */
  private final static Logger log4j = Logger.getLogger("watchd");
  /**
   * check() runs once at construction, while reload() in every cycle picks up edits to the
   * settings file.
   */
  private INIProcessWatch iniProcess;
  /**
   * Kept between cycles; each entry holds the count and time of the last record, and that time
   * drives the periodic re-record.
   */
  protected Map<String, ProcessWatchHistory> watchHistory = new TreeMap<String, ProcessWatchHistory>();

  public ProcessWatchThread(final int inIntervalSeconds, final int inIntervalSeconds_Error,
      final int inThresholdErrorCount, final boolean inIsToRecover)
  {
    super(inIntervalSeconds, inIntervalSeconds_Error, inThresholdErrorCount, inIsToRecover);
    super.setName("ProcessWatch");

    iniProcess = INIProcessWatch.getInstance();
    iniProcess.check();
  }

  @Override
  public void watch()
  {
    try
    {
      // 設定ファイルの動的読み込み
      if (iniProcess.reload())
      {
        log4j.info(LogResource.getMessage("msg2000", "UCSProcessWatch.ini"));
      }

      UCSMonitorFile monitorFile = new UCSMonitorFile();
      this.getProcessStatus(monitorFile);

      // A file is saved only when at least one record was added, so a cycle with no changes and no
      // due targets writes nothing.
      if (monitorFile.getSize() > 0)
      {
        UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();

        log4j.debug(LogResource.getMessage("msgWatch203", String.valueOf(saveResult.getRecordCount()),
            saveResult.getSaveFileName()));

        if (!saveResult.getLockFileReleaseResult())
        {
          log4j.warn(LogResource.getMessage("msg992", saveResult.getSaveFileName()));
        }
      }

      this.refreshHistoryMap();
    }
    catch (final Throwable e)
    {
      // Any Throwable escaping the cycle is logged and the watch service is then stopped by name.
      log4j.error(LogResource.getMessage("msg999", UserException.getExceptionMessage(e)));

      // サービスを強制的に停止する
      ProcessCall.executeCommand(new String[]
        { "service", "ucswatchd", "stop" });
    }
  }

  public void writeStartLog()
  {
    log4j.info(LogResource.getMessage("msgWatch201"));
  }

  public void writeStopLog()
  {
    log4j.info(LogResource.getMessage("msgWatch202"));
  }

  /**
   * プロセスの起動状況をファイル出力する
   * 
   * @param monitorFile
   *          出力先のモニターファイル
   */
  protected void getProcessStatus(UCSMonitorFile monitorFile) throws Exception
  {
    List<String> watchCommandResult = null;
    String watchCommand = this.iniProcess.getWatchCommand().trim();

    try
    {
      // The command is split on runs of whitespace, so no argument can contain a space and quotes
      // do not group words.
      watchCommandResult = ProcessCall.executeCommand_wait4Result(watchCommand.split("\\s+"));
      if (log4j.isDebugEnabled())
      {
        log4j.debug("Process Watching Command Result of \"" + watchCommand + "\"");
        for (String tmpCommandResult : watchCommandResult)
        {
          log4j.debug("\t" + tmpCommandResult);
        }
      }

      // Output is validated before counting; a failed check skips all counting and watchComplete
      // and goes straight to the error report.
      CommandResultChecker.checkExists(watchCommandResult);
      CommandResultChecker.checkColumnLength(watchCommandResult, 2, 0, watchCommandResult.size());

      // UCSProcessWatch.iniで設定されたすべてのプロセスについて、watchコマンドの実行結果に設定値が含まれるか調査する
      for (INIProcessWatch.WatchTargetProcess tmpProcess : this.iniProcess.getProcesses())
      {
        int tmpProcessCount = countProcess(tmpProcess, watchCommandResult);
        // First sight logs and records the count; later cycles record only on a count change or
        // once the interval is due. Otherwise continue skips both the record and the history
        // update, so the timer keeps running.
        ProcessWatchHistory tmpHistory = this.watchHistory.get(tmpProcess.getDisplayName());
        if (tmpHistory == null)
        {
          // 以前の値がまだ取得されていないプロセスの場合
          tmpHistory = new ProcessWatchHistory(tmpProcessCount);
          this.watchHistory.put(tmpProcess.getDisplayName(), tmpHistory);
          log4j.info(LogResource.getMessage("msgWatch211", tmpProcess.getDisplayName(), String
              .valueOf(tmpProcessCount)));
        }
        else
        {
          // 以前の値が既に取得されているプロセスの場合
          if (tmpHistory.countChanged(tmpProcessCount))
          {
            log4j.info(LogResource.getMessage("msgWatch212", tmpProcess.getDisplayName(), String
                .valueOf(tmpHistory.getLastProcessCount()), String.valueOf(tmpProcessCount)));
          }
          else if (tmpHistory.reachedToOutputTime())
          {
            log4j.debug(LogResource.getMessage("msgWatch214", tmpProcess.getDisplayName()));
          }
          else
          {
            continue;
          }
        }

        ProcessMonitorRecord pmr = new ProcessMonitorRecord(tmpProcess.getDisplayName(), tmpProcess.getProcessName(),
            tmpProcessCount);
        monitorFile.addRecord(pmr);

        // Updating resets the timer, so with a 300-second interval and a steady count a target is
        // recorded again at the first cycle on or after each 300-second mark.
        tmpHistory.update(tmpProcessCount);
      }

      this.watchComplete();
    }
    catch (final Exception e)
    {
      // watchCommandResult is still null here if the command itself threw.
      this.reportCommandError(watchCommand, watchCommandResult);
    }
  }

  /**
   * 監視対象外になったプロセスを履歴マップから削除する
   */
  private void refreshHistoryMap()
  {
    // Names are gathered first and removed in a second loop, since removing from a TreeMap while
    // iterating its keySet would throw ConcurrentModificationException.
    List<String> tmpRemoveList = new ArrayList<String>();

    for (String tmpDisplayName : this.watchHistory.keySet())
    {
      if (!this.iniProcess.contains(tmpDisplayName))
      {
        // 今は監視対象ではないプロセス
        tmpRemoveList.add(tmpDisplayName);
      }
    }

    for (String tmpDisplayName : tmpRemoveList)
    {
      this.watchHistory.remove(tmpDisplayName);
      log4j.info(LogResource.getMessage("msgWatch213", tmpDisplayName));
    }
  }

  /**
   * プロセスを起動件数を得る
   * 
   * @param inProcess
   *          該当プロセス
   * @param inCommandResult
   *          watchコマンドの実行結果
   * @return プロセスの起動件数
   */
  private static int countProcess(INIProcessWatch.WatchTargetProcess inProcess, List<String> inCommandResult)
  {
    int tmpResult = 0;

    // プロセスを起動件数の取得
    for (String tmpLine : inCommandResult)
    {
      // 先頭列をプロセス名、残りをコマンドラインとして扱う
      String[] tmpCommandResult = tmpLine.trim().split("\\s+");
      String tmpName = tmpCommandResult[0].trim();
      String tmpCommandLine = tmpLine.substring(tmpName.length()).trim();

      // プロセス名と設定値が完全一致した場合で、かつ正規表現が空かコマンドラインが正規表現に一致した場合に、カウントする
      if (tmpName.equals(inProcess.getProcessName()))
      {
        if (inProcess.getCommandLineRegularExpression().length() == 0
            || CheckMethod.checkRegularExpression(tmpCommandLine, inProcess.getCommandLineRegularExpression(), false))
        {
          tmpResult++;
        }
      }
    }

    return tmpResult;
  }

  /**
   * コマンドラインから指定されたプロセス名のプロセスを起動件数を得る
   * 
   * @param inDisplayName
   *          表示名
   * @param inProcessName
   *          プロセス名
   * @param inCommandLineRegular
   *          コマンドラインの正規表現
   * @return プロセスの起動件数
   */
  public static int countProcess(String inDisplayName, String inProcessName, String inCommandLineRegular)
  {
    // Runs the command afresh on each call and touches neither the history map nor a monitor file;
    // the display name plays no part in the count.
    INIProcessWatch tmpINIFile = INIProcessWatch.getInstance();
    List<String> tmpCommandResult = ProcessCall.executeCommand_wait4Result(tmpINIFile.getWatchCommand().trim()
        .split("\\s+"));

    try
    {
      CommandResultChecker.checkExists(tmpCommandResult);
      CommandResultChecker.checkColumnLength(tmpCommandResult, 2, 0, tmpCommandResult.size());

      // WatchTargetProcess is an inner class of INIProcessWatch, so the temporary target is
      // created through the settings instance.
      return countProcess(tmpINIFile.new WatchTargetProcess(inDisplayName, inProcessName, inCommandLineRegular),
          tmpCommandResult);
    }
    catch (InvalidResultException ex)
    {
      // Validation failures become unchecked exceptions, so callers need no throws clause.
      throw new RuntimeException(ex);
    }
  }

  /**
   * プロセスの起動数の履歴構造体
   * 
   */
  protected class ProcessWatchHistory
  {
    /**
     * Count and time, in milliseconds since 1970, of the last record for one target.
     */
    private int fProcessCount;
    private long fWatchTime;

    /**
     * コンストラクタ
     * 
     * @param inProcessCount
     *          プロセスの起動数
     */
    public ProcessWatchHistory(int inProcessCount)
    {
      this.fProcessCount = inProcessCount;
      this.fWatchTime = new Date().getTime();
    }

    /**
     * プロセスの起動数を取得する
     * 
     * @return プロセスの起動数
     */
    public int getLastProcessCount()
    {
      return this.fProcessCount;
    }

    /**
     * プロセスの数に変化があったかどうかを取得する
     * 
     * @param inProcessCount
     *          プロセスの起動数
     * @return trueの場合は変化がある
     */
    public boolean countChanged(int inProcessCount)
    {
      if (this.fProcessCount == inProcessCount)
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    /**
     * 以前のアクセス時から一定時間経った場合はtrueを返す
     * 
     * @return trueの場合は一定時間経っている
     */
    public boolean reachedToOutputTime()
    {
      long tmpNowTime = new Date().getTime();

      // Elapsed milliseconds are compared with the interval seconds times 1000, e.g. 300 s gives
      // 300000 ms, and reaching it exactly counts as due. Being an inner class, it reads the
      // enclosing thread's settings, so a reloaded interval applies at once.
      if ((tmpNowTime - fWatchTime) < (iniProcess.getProcessMonitorIntervalSeconds() * 1000))
      {
        return false;
      }
      else
      {
        return true;
      }
    }

    /**
     * プロセス起動数履歴を更新する
     * 
     * @param inProcessCount
     *          プロセスの起動数
     */
    public void update(int inProcessCount)
    {
      this.fProcessCount = inProcessCount;
      this.fWatchTime = new Date().getTime();
    }
  }
}
