/*
 * Polls the state of each configured service once per cycle and writes the states that are new,
 * changed or due again to a monitor file. watch reloads the INI settings and then has
 * getServiceStatus run each service's status command. For systemd services the output is cut down
 * to its judging line, and the text is mapped to a status code through getKeywordMapping and
 * checkCommandResult. The watchHistory map holds the last written code and time per service, so a
 * record is added only on first sight, on a change, or after the output interval. After saving,
 * refreshHistoryMap drops history for services no longer in the INI.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.monitor.ServiceMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * サービス監視を行うクラスです。
 * ucswatchdから実行されます。
 */
public class ServiceWatchThread extends AbstractUCSThread
{
    /** ログ出力クラス */
    private static final Logger log4j = Logger.getLogger("watchd");
    
    /**
     * Shared INI settings; service names, commands, keywords and the output interval are all read
     * from it on each cycle after watch calls reload().
     */
    private INIServiceWatch iniService;

    /**
     * サービス名ごとの監視履歴
     */
    protected Map<String, ServiceWatchHistory> watchHistory = new TreeMap<String, ServiceWatchHistory>();

    /**
     * コンストラクタ
     * 
     * @param intervalSeconds       監視間隔
     * @param intervalSeconds_Error エラー時の警告発報間隔
     * @param errorThreshold        エラーを報告するエラー回数閾値
     * @param reportRecovery        エラーリカバー時に通知するかどうか
     */
    public ServiceWatchThread(int intervalSeconds, int intervalSeconds_Error, int errorThreshold, boolean reportRecovery)
    {
        super(intervalSeconds, intervalSeconds_Error, errorThreshold, reportRecovery);

        super.setName("ServiceWatch");

        // check() runs once here, before the first cycle; later INI changes are picked up by
        // reload() in watch.
        this.iniService = INIServiceWatch.getInstance();
        this.iniService.check();
    }

    /**
     * サービス監視を行います。
     * ini読み込み、サービス状態を取得し、idlcファイルを出力する。
     */
    public void watch()
    {
        try
        {
            // iniファイルの変更チェックとリロード
            boolean tmpIniReload = iniService.reload();
            if (tmpIniReload)
            {
                log4j.info(LogResource.getMessage("msg2000", new String[]{"UCSServiceWatch.ini"}));
            }

            // サービスのステータス情報を要素に持つ
            UCSMonitorFile monitorFile = new UCSMonitorFile();
            // サービスのステータスを取得する
            // 取得したサービスの情報をmonitorFileに格納する
            this.getServiceStatus(monitorFile);

            // サービスの情報を格納したfileをidlcファイルとして出力する
            if (monitorFile.getSize() > 0)
            {
                // The file is saved only when at least one record was added, so a cycle where
                // every service is unchanged and not yet due writes nothing.
                UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();
                log4j.debug(LogResource.getMessage("msgWatch103", new String[]{
                        String.valueOf(saveResult.getRecordCount()), saveResult.getSaveFileName()}));
                // A failed lock-file release is only logged as a warning; the saved records stand
                // and the cycle goes on.
                if (!saveResult.getLockFileReleaseResult())
                {
                    log4j.warn(LogResource.getMessage("msg992", new String[]{saveResult.getSaveFileName()}));
                }
            }

            // Pruning runs after the status pass, so a service dropped by this cycle's reload was
            // not checked and its history is removed here.
            this.refreshHistoryMap();
        }
        catch (Throwable e)
        {
            // Failures outside the per-service handling in getServiceStatus end up here; the whole
            // ucswatchd service is asked to stop instead of retrying next cycle.
            log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));

            ProcessCall.executeCommand(new String[]{"service", "ucswatchd", "stop"});
            return;
        }
    }

    /**
     * スレッド開始メッセージを出力します。
     */
    public void writeStartLog()
    {
        log4j.info(LogResource.getMessage("msgWatch101", new String[0]));
    }

    /**
     * スレッド停止時メッセージを出力します。
     */
    public void writeStopLog()
    {
        log4j.info(LogResource.getMessage("msgWatch102", new String[0]));
    }

    /**
     * サービスのステータスを取得して、ServiceMonitorFileに格納します。
     * 
     * @param monitorFile
     * @throws Exception
     */
    protected void getServiceStatus(UCSMonitorFile monitorFile) throws Exception
    {
        // コマンドエラーがあったら通知
        boolean tmpErrorOccurred = false;

        // サービス名の数だけコマンドの実行をくり返す
        for (INIServiceWatch.WatchTargetService targetService : iniService.getServiceNames())
        {
            String command = this.getServiceWatchCommand(targetService);

            // Declared outside the try so the catch can hand reportCommandError whatever output
            // was obtained, or null if the command call itself threw.
            List<String> result = null;
            // Each service has its own try, so one failing command marks the cycle as erroneous
            // while the remaining services are still checked.
            try
            {
                // コマンドを実行して結果を取得する
                result = ProcessCall.executeCommand_wait4Result(command.split("\\s+"));
                // コマンド実行結果が存在するか
                CommandResultChecker.checkExists(result);

                // systemdサービスは結果が複数行になるので監視対象から判定行を取得する
                if (targetService.isSystemdService())
                {
                    // Output lines are trimmed and compared against the configured judging prefix.
                    // The first match replaces the whole list in place, so checkCommandResult sees
                    // only that line; for example, ten lines of output become one.
                    boolean tmpLineNotFound = true;

                    for (String tmpLine : result)
                    {
                        String tmpTrimedLine = tmpLine.trim();

                        if (tmpTrimedLine.startsWith(this.iniService.getSystemdServiceStatusJudgeLinePrefix()))
                        {
                            result.clear();
                            result.add(tmpTrimedLine);

                            tmpLineNotFound = false;

                            break;
                        }
                    }

                    // 存在しなかったら
                    if (tmpLineNotFound)
                    {
                        // Without a judging line no status can be derived; the exception sends
                        // this service to the catch below.
                        log4j.warn(LogResource.getMessage("msgWatch110", new String[]{targetService.getServiceName()}));
                        throw new InvalidResultException();
                    }
                }

                // コマンド実行結果のチェック
                int resultCode = this.checkCommandResult(targetService.getServiceName(), result);

                // watchHistoryの初期化
                ServiceWatchHistory tmpHistory = this.watchHistory.get(targetService.getServiceName());
                // On first sight the history starts with this code and a record is always written,
                // whatever the code is.
                if (tmpHistory == null)
                {
                    tmpHistory = new ServiceWatchHistory(resultCode);
                    this.watchHistory.put(targetService.getServiceName(), tmpHistory);

                    log4j.info(LogResource.getMessage("msgWatch111", new String[]{
                            targetService.getServiceName(), String.valueOf(resultCode)}));
                }
                // 前回取得状態と異なるか
                else if (tmpHistory.statusChanged(resultCode))
                {
                    // ステータス変化のログを出す
                    log4j.info(LogResource.getMessage("msgWatch112", new String[]{
                            targetService.getServiceName(), String.valueOf(tmpHistory.getLastStatus()), String.valueOf(resultCode)}));
                }
                // 異なっていなければ、一定時間おきにidlcを出力する仕様
                else if (tmpHistory.reachedToOutputTime())
                {
                    // An unchanged status is written again only once the INI output interval has
                    // passed since the last written record.
                    log4j.debug(LogResource.getMessage("msgWatch114", new String[]{targetService.getServiceName()}));
                }
                else
                {
                    // Skipping here also skips update(), so the timestamp keeps counting from the
                    // last written record and the next output is due one interval after it.
                    continue;
                }

                ServiceMonitorRecord tmpRecord = new ServiceMonitorRecord(targetService.getServiceName(), resultCode);
                monitorFile.addRecord(tmpRecord);
                tmpHistory.update(resultCode);
            }
            catch (Exception e)
            {
                // reportCommandError gets the command string and the output list, which is null
                // when the command call itself threw.
                this.reportCommandError(command, result);
                tmpErrorOccurred = true;
            }
        }

        // watchComplete() runs only when every service in this pass got through without an
        // exception; a single failure withholds it for the whole cycle.
        if (!tmpErrorOccurred)
        {
            this.watchComplete();
        }
    }

    /**
     * watchHistoryがinitファイルの内部と合致するかどうかを確認し、
     * 不一致なら情報をクリアします。
     */
    private void refreshHistoryMap()
    {
        // Names are collected first and removed in a second loop, because removing from the
        // TreeMap while iterating its keySet would throw ConcurrentModificationException.
        List<String> tmpRemoveList = new ArrayList<String>();
        for (String tmpServiceName : this.watchHistory.keySet())
        {
            if (this.iniService.containsService(tmpServiceName))
            {
                continue;
            }

            tmpRemoveList.add(tmpServiceName);
        }

        for (String tmpServiceName : tmpRemoveList)
        {
            this.watchHistory.remove(tmpServiceName);
            log4j.info(LogResource.getMessage("msgWatch113", new String[]{tmpServiceName}));
        }
    }

    /**
     * コマンド実行結果を評価して定義に沿ったステータスコードを返します。
     * 
     * @param serviceName serviceName
     * @param result      コマンドの実行結果
     * @return ステータスコード
     * @throws Exception
     */
    protected int checkCommandResult(String serviceName, List<String> result) throws Exception
    {
        // 結果マッピングを取得
        Map<String, Integer> keywordMapping = this.getKeywordMapping(serviceName);

        // 結果のキーワードでマッチングを行う
        for (String line : result)
        {
            log4j.debug(line);

            // Lines are tried in output order, and within each line the keywords are tried in
            // mapping insertion order, so service-specific INI keywords beat the defaults.
            // Matching is by plain substring, so a keyword that is part of a longer word also
            // matches.
            for (String keyword : keywordMapping.keySet())
            {
                if (line.contains(keyword))
                {
                    return keywordMapping.get(keyword);
                }
            }
        }
        // どのキーワードにも一致しなかった
        return ServiceMonitorRecord.SERVICE_UNKNOWN;
    }

    /**
     * キーワードマッピングを取得します。
     * initファイルの情報を優先する。なければデフォルトのキーワードを使用します。
     * 
     * @param serviceName serviceName
     * @return キーワードマッピング（キー＝キーワード　値＝コード）
     * @throws Exception
     */
    public Map<String, Integer> getKeywordMapping(String serviceName) throws Exception
    {
        // キーワードの登録順を保持する
        Map<String, Integer> keywordMapping = new LinkedHashMap<String, Integer>();

        // initファイルで取得したキーワードの格納状態
        boolean runningUpdated = false;
        // One flag per status code. A set flag means the INI gives this service at least one
        // keyword for that code, and then the default keywords for that code are left out
        // entirely.
        boolean stoppedUpdated = false;
        boolean pausedUpdated = false;
        boolean startpendingUpdated = false;
        boolean stoppendingUpdated = false;
        boolean pausependingUpdated = false;
        boolean continuependingUpdated = false;

        for (CSV csv : this.iniService.getServiceOriginalKeyWords())
        {
            // Each CSV row is read as service name, keyword, status code. A non-numeric or missing
            // item throws, which the per-service catch in getServiceStatus reports.
            if (csv.getItems()[0].equals(serviceName))
            {
                int statusCode = Integer.parseInt(csv.getItems()[2]);
                // A keyword repeated for the same service keeps its first position in the
                // LinkedHashMap but takes the later row's code.
                keywordMapping.put(csv.getItems()[1], statusCode);

                if (statusCode == ServiceMonitorRecord.SERVICE_RUNNING)
                {
                    runningUpdated = true;
                }
                else if (statusCode == ServiceMonitorRecord.SERVICE_STOPPED)
                {
                    stoppedUpdated = true;
                }
                else if (statusCode == ServiceMonitorRecord.SERVICE_PAUSED)
                {
                    pausedUpdated = true;
                }
                else if (statusCode == ServiceMonitorRecord.SERVICE_STARTPENDING)
                {
                    startpendingUpdated = true;
                }
                else if (statusCode == ServiceMonitorRecord.SERVICE_STOPPENDING)
                {
                    stoppendingUpdated = true;
                }
                else if (statusCode == ServiceMonitorRecord.SERVICE_PAUSEPENDING)
                {
                    pausependingUpdated = true;
                }
                else if (statusCode == ServiceMonitorRecord.SERVICE_CONTINUEPENDING)
                {
                    continuependingUpdated = true;
                }
            }
        }

        // Defaults fill only the codes the INI left unset, and a default keyword that is already
        // mapped keeps its code. For example, with only a custom running keyword, the default
        // running keywords are skipped while the default stopped keywords are appended after it.
        if (!runningUpdated)
        {
            for (String keyword : this.iniService.getRunningKeywords())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_RUNNING);
                }
            }
        }
        if (!stoppedUpdated)
        {
            for (String keyword : this.iniService.getStoppedKeywords())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_STOPPED);
                }
            }
        }
        if (!pausedUpdated)
        {
            for (String keyword : this.iniService.getPausedKeywords())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_PAUSED);
                }
            }
        }
        if (!startpendingUpdated)
        {
            for (String keyword : this.iniService.getStartPendingKeywords())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_STARTPENDING);
                }
            }
        }
        if (!stoppendingUpdated)
        {
            for (String keyword : this.iniService.getStopPendingKeywords())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_STOPPENDING);
                }
            }
        }
        if (!pausependingUpdated)
        {
            for (String keyword : this.iniService.getPausePendingKeywords())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_PAUSEPENDING);
                }
            }
        }
        if (!continuependingUpdated)
        {
            for (String keyword : this.iniService.getContinuePendingKeyword())
            {
                if (!keywordMapping.containsKey(keyword))
                {
                    keywordMapping.put(keyword, ServiceMonitorRecord.SERVICE_CONTINUEPENDING);
                }
            }
        }

        return keywordMapping;
    }

    /**
     * サービス監視のコマンドを取得します。
     * 
     * @param targetService 監視対象サービス
     * @return コマンド
     */
    protected String getServiceWatchCommand(INIServiceWatch.WatchTargetService targetService)
    {
        // Every {name} in the trimmed template becomes the service name; for example, a template
        // "check {name}" for sshd yields "check sshd", which is then split on whitespace into
        // arguments.
        if (targetService.isSystemdService())
        {
            return this.iniService.getWatchCommandSystemd().trim().replace("{name}", targetService.getServiceName());
        }

        return this.iniService.getWatchCommand().trim().replace("{name}", targetService.getServiceName());
    }

    /**
     * 前回のデータを保持するだけ
     */
    protected class ServiceWatchHistory
    {
        /** 取得時間(ms) */
        private long fWatchTime;
        /** サービスステータス */
        private int status;

        /**
         * コンストラクタ
         * 
         * @param statusCode サービスステータス
         */
        public ServiceWatchHistory(int statusCode)
        {
            // Creation time counts as the last output, so the first periodic rewrite is due one
            // interval after the service was first seen.
            this.fWatchTime = new Date().getTime();
            this.status = statusCode;
        }

        /**
         * 最終のステータスコードを返します。
         * 
         * @return ステータスコード
         */
        public int getLastStatus()
        {
            return this.status;
        }

        /**
         * 前回のステータスコードと比べて異なるかどうかを返します。
         * 
         * @param inStatusCode チェック対象のステータスコード
         * @return true=異なる / false=同じ
         */
        public boolean statusChanged(int inStatusCode)
        {
            if (this.status == inStatusCode)
            {
                return false;
            }

            return true;
        }

        /**
         * 前回の時刻から一定の経過時間を過ぎたかどうかを返します。
         * 
         * @return true=過ぎた / false=過ぎていない
         */
        public boolean reachedToOutputTime()
        {
            long tmpNowTime = new Date().getTime();
            // The interval is read from the INI on each call, so a reload also affects existing
            // histories. For example, 60 seconds gives 60000 ms, and a record written 59999 ms ago
            // is not yet due.
            if ((tmpNowTime - this.fWatchTime) < ServiceWatchThread.this.iniService.getServiceMonitorIntervalSeconds() * 1000)
            {
                return false;
            }

            return true;
        }

        /**
         * Called only after a record has been added, so fWatchTime marks the last output, not the
         * last check.
         */
        public void update(int statusCode)
        {
            this.fWatchTime = new Date().getTime();
            this.status = statusCode;
        }
    }
}
