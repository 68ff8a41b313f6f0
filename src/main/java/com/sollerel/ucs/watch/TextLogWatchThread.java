/*
 * Supervises text-log watching. Each cycle it registers target INI files newly found on disk, and
 * adds or drops the lb4agentd kicker definition depending on whether that service exists. It also
 * drops definitions whose INI file has gone and offers each remaining instance that is not running
 * to a shared queue. controlWorkerThreads then resizes a pool of worker threads that all read that
 * one queue. controlWorkerThreads and stopRequest synchronize on this object, so the worker list
 * does not change while stop requests are sent.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.EnvironmentInfo;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.common.AbstractWorkerQueueInstance;
import com.sollerel.ucs.common.InvalidConditionException;
import com.sollerel.ucs.resource.LogResource;
import com.sollerel.ucs.watch.textlog.INITextLogWatch;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_LB4AgentSRV;
import com.sollerel.ucs.watch.textlog.INITextLogWatch_Target;
import com.sollerel.ucs.watch.textlog.TextLogWatchQueue;
import com.sollerel.ucs.watch.textlog.TextLogWatchQueueInstance;
import com.sollerel.ucs.watch.textlog.TextLogWatchWorkerThread;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * テキストログ監視を行うクラスです。<br>
 * ucswatchdサービスによって実行されます。
 */
public class TextLogWatchThread extends AbstractUCSThread
{
    /** ログ出力クラス */
    private static final Logger log4j = Logger.getLogger("watchd");

    /** テキストログ監視のキュー */
    private TextLogWatchQueue m_Queue;

    /**
     * INIFile ⇔ TextLogWatchQueueInstanceのマップ
     */
    private HashMap<String, TextLogWatchQueueInstance> m_INIFileMap;

    /** テキストログ監視の共通定義INIファイル */
    private INITextLogWatch m_INITextLogWatch;

    /**
     * 実行中のワーカースレッド一覧
     */
    private List<TextLogWatchWorkerThread> m_WorkerList;

    /**
     * コンストラクタ
     * 
     * @param intervalSeconds       監視間隔
     * @param intervalSeconds_Error エラー時の警告発報間隔
     * @param errorThreshold        エラーを報告するエラー回数閾値
     * @param reportRecovery        エラーリカバー時に通知するかどうか
     */
    public TextLogWatchThread(int intervalSeconds, int intervalSeconds_Error, int errorThreshold, boolean reportRecovery)
    {
        super(intervalSeconds, intervalSeconds_Error, errorThreshold, reportRecovery);

        super.setName("TextLogWatch");

        this.m_Queue = new TextLogWatchQueue();

        // Keyed by file name; lasts across cycles so each definition keeps its queue instance and
        // status. Removal uses getINIFileName(), so that name must equal the key used when it was
        // added.
        this.m_INIFileMap = new HashMap<String, TextLogWatchQueueInstance>();

        this.m_INITextLogWatch = INITextLogWatch.getInstance();
        this.m_INITextLogWatch.check();

        // Changed only inside controlWorkerThreads; also read by stopRequest, writeAliveLog and
        // shutdown.
        this.m_WorkerList = new ArrayList<TextLogWatchWorkerThread>();
    }

    /**
     * スレッド開始メッセージを出力します。
     */
    public void writeStartLog()
    {
        log4j.info(LogResource.getMessage("msgWatch801", new String[0]));
    }

    /**
     * スレッド停止時メッセージを出力します。
     */
    public void writeStopLog()
    {
        log4j.info(LogResource.getMessage("msgWatch802", new String[0]));
    }

    protected void writeAliveLog()
    {
        StringBuffer tmpMessage = new StringBuffer(this.getDefaultAliveMessage());
        tmpMessage.append(" Count of Worker Threads=");
        tmpMessage.append(this.m_WorkerList.size());

        log4j.info(tmpMessage);
    }

    /**
     * テキストログ監視の周期処理です。 - 監視対象が増えている場合は新規定義を取り込みます。 - 監視対象がなくなった定義を削除します。 - 監視対象をキューに登録します。 -
     * 実行中の監視対象は登録しません。 - 取り込んだ監視対象ごとに、キューに登録します。 - TextLogWatchWorkerThreadを監督します。
     */
    @Override
    public void watch()
    {
        try
        {
            for (File tmpFile : INITextLogWatch_Target.getFiles())
            {
                // A stop request ends registration early; the later loop also checks isRunning,
                // and controlWorkerThreads then starts no new workers.
                if (!this.isRunning())
                {
                    break;
                }

                // initファイルが初登録なら
                if (!this.m_INIFileMap.containsKey(tmpFile.getName()))
                {
                    INITextLogWatch_Target tmpINIFile = new INITextLogWatch_Target(tmpFile.getName());
                    log4j.info(LogResource.getMessage("msgWatch811", new String[]{tmpINIFile.getINIFileName()}));

                    this.m_INIFileMap.put(tmpFile.getName(), new TextLogWatchQueueInstance(tmpINIFile));
                }
            }

            // lb4agentdサービスがインストールされていればServiceKickerの定義を登録する
            boolean tmpLB4AgentSRVInstalled = EnvironmentInfo.existService("lb4agentd");
            // The kicker definition is keyed by its own file name, so it is added at most once
            // while it stays in the map.
            if (tmpLB4AgentSRVInstalled && (!this.m_INIFileMap.containsKey(INITextLogWatch_LB4AgentSRV.getFileName())))
            {
                this.m_INIFileMap.put(INITextLogWatch_LB4AgentSRV.getFileName(),
                        new TextLogWatchQueueInstance(new INITextLogWatch_LB4AgentSRV())
                );
                log4j.info(LogResource.getMessage("msgWatch8001", new String[0]));
            }

            // 見つかったINIファイル定義分繰り返す
            for (TextLogWatchQueueInstance tmpQueueInstance : this.m_INIFileMap.values()
                    .toArray(new TextLogWatchQueueInstance[0]))
            {
                if (!this.isRunning())
                {
                    break;
                }

                // kicker関係の場合は手動で管理を行う
                if (tmpQueueInstance.getINIFile().getTargetType() == INITextLogWatch_Target.TargetType.Kicker)
                {
                    // Kicker definitions skip the file-exists check and are removed only when
                    // lb4agentd is no longer installed.
                    if (!tmpLB4AgentSRVInstalled)
                    {
                        this.m_INIFileMap.remove(tmpQueueInstance.getINIFile().getINIFileName());
                        log4j.info(LogResource.getMessage("msgWatch8002", new String[0]));

                        continue;
                    }
                }
                // INIファイルが存在しなくなっていれば定義を削除する
                else if (!tmpQueueInstance.getINIFile().exists())
                {
                    this.m_INIFileMap.remove(tmpQueueInstance.getINIFile().getINIFileName());
                    log4j.info(LogResource.getMessage("msgWatch812", new String[]{
                            tmpQueueInstance.getINIFile().getINIFileName()
                    }));

                    continue;
                }

                log4j.debug("Seek Enqueue Instance:" + tmpQueueInstance.getINIFile().getINIFileName() + "/"
                        + tmpQueueInstance.getStatus().toString());

                // 実行中なら警告
                if (tmpQueueInstance.getStatus() == AbstractWorkerQueueInstance.StatusType.Running)
                {
                    log4j.warn(LogResource.getMessage("msgWatch810", new String[]{
                            tmpQueueInstance.getINIFile().getINIFileName()
                    }));
                }
                // キューに登録可能なら
                else if (this.m_Queue.enqueue(tmpQueueInstance))
                {
                    // enqueue can decline an instance; a false result is ignored and the instance
                    // is offered again next cycle.
                    log4j.debug("Enqueue:" + tmpQueueInstance.getINIFile().getINIFileName());
                }
            }

            this.controlWorkerThreads();
        }
        catch (InvalidConditionException e)
        {
            // This exception is only logged and the thread keeps cycling, unlike the Throwable
            // branch, which stops the service and clears the running flag.
            log4j.error(e.getMessage());
        }
        catch (Throwable e)
        {
            log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));

            ProcessCall.executeCommand(new String[]{"service", "ucswatchd", "stop"});

            this.setRunning(false);
            return;
        }
    }

    @Override
    public synchronized void stopRequest()
    {
        // Workers are asked to stop before this thread's own stop request. Both run under the
        // lock that controlWorkerThreads holds, so no worker is added or removed meanwhile.
        for (TextLogWatchWorkerThread tmpWorker : this.m_WorkerList)
        {
            tmpWorker.stopRequest();
        }

        super.stopRequest();
    }

    /**
     * Waits for each worker still in m_WorkerList. Workers removed earlier by controlWorkerThreads
     * are not joined, and an interrupt ends the wait with no further action.
     */
    public void shutdown()
    {
        try
        {
            for (TextLogWatchWorkerThread tmpWorker : this.m_WorkerList)
            {
                tmpWorker.join();
            }
        }
        catch (InterruptedException e)
        {
        }
    }

    private synchronized void controlWorkerThreads()
    {
        // The target count is 0 with no definitions, 1 when definitions exist but none is valid,
        // and otherwise the valid count capped by the INI maximum. For example, 3 valid with a
        // maximum of 4 gives 3, and 6 valid gives 4.
        int tmpThreadCount = 0;
        if (this.m_INIFileMap.size() > 0)
        {
            tmpThreadCount = 1;
        }

        int tmpValidINIFileCount = this.getValidINIFileCount();
        if (tmpValidINIFileCount >= 1)
        {
            if (tmpValidINIFileCount < this.m_INITextLogWatch.getMaxWorkerThreadCount())
            {
                tmpThreadCount = tmpValidINIFileCount;
            }
            else
            {
                tmpThreadCount = this.m_INITextLogWatch.getMaxWorkerThreadCount();
            }
        }

        if (tmpThreadCount == this.m_WorkerList.size())
        {
            return;
        }
        else if (tmpThreadCount < this.m_WorkerList.size())
        {
            while (tmpThreadCount < this.m_WorkerList.size())
            {
                // Surplus workers are taken from the end of the list and asked to stop without
                // being joined.
                TextLogWatchWorkerThread tmpWorker = this.m_WorkerList.remove(this.m_WorkerList.size() - 1);
                tmpWorker.stopRequest();
            }
        }
        else
        {
            while (tmpThreadCount > this.m_WorkerList.size())
            {
                // Growth halts as soon as isRunning is false, so no worker is started after a stop
                // request.
                if (!this.isRunning())
                {
                    break;
                }

                TextLogWatchWorkerThread tmpWorker = new TextLogWatchWorkerThread(this.m_Queue);
                tmpWorker.start();

                this.m_WorkerList.add(tmpWorker);
            }
        }
    }

    private int getValidINIFileCount()
    {
        int tmpResult = 0;
        for (TextLogWatchQueueInstance tmpQueueInstance : this.m_INIFileMap.values())
        {
            // Only definitions whose INI file exists, has no error and is enabled count toward the
            // pool size.
            if (!tmpQueueInstance.getINIFile().exists())
            {
                continue;
            }

            if (tmpQueueInstance.getINIFile().isError())
            {
                continue;
            }

            if (!tmpQueueInstance.getINIFile().isEnabled())
            {
                continue;
            }

            tmpResult++;
        }

        return tmpResult;
    }
}
