/*
 * Periodically scans the pool root folder and turns each subdirectory, named by an owner code,
 * into a MonitorFileCheckQueueInstance kept in a map. It then offers every known instance to the
 * shared MonitorFileCheckQueue and sleeps for the given interval. This class only adds map entries
 * and never removes them, so the same instance for each owner is reused on every scan. Any
 * Throwable in a round is logged, and the whole service is stopped with the system command
 * "service ucsagentd stop".
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.PoolFolder;
import com.sollerel.ucs.resource.LogResource;

import java.io.File;
import java.util.HashMap;

/**
 * MonitorFileCheckThreadクラス<br>
 */
public class MonitorFileCheckThread extends AbstractAgentThread {

	private File m_PoolFolder;
	private HashMap<String,MonitorFileCheckQueueInstance> m_TargetOwnerMap;
	private int m_WatchIntervalMilliseconds;
	private MonitorFileCheckQueue m_Queue;

	public MonitorFileCheckThread(int inIntervalMilliSeconds, MonitorFileCheckQueue inQueue) {
		super.setName("MonitorFileCheck");
		// watch does its own sleeping through sleepThread at the end of each round, using the
		// millisecond interval given here.
		super.setSleepWithIntervalSeconds(false);

		this.m_WatchIntervalMilliseconds = inIntervalMilliSeconds;
		this.m_Queue = inQueue;
		this.m_PoolFolder = new File(PoolFolder.getRootFolderPath());
		this.m_TargetOwnerMap = new HashMap<String, MonitorFileCheckQueueInstance>();
	}

	/*----------------------------------------------------------------
	 * メソッドここから
	 *----------------------------------------------------------------
	 */
	@Override
	public void watch() {

		try {
			// 全体をtry-catch(Throwable)し、例外発生時はサービスを停止する

			/*
			 * プールフォルダ存在チェック<br>
			 * <br>
			 * まだ存在しない場合は、ユニットフォルダも無いのでここで終了<br>
			 */
			if (this.m_PoolFolder.exists() == false) {
				// Returning here skips the sleep at the end of watch; no owner folders can exist
				// yet.
				return ;
			}

			// ユニットフォルダリスト作成、ループ
			for (File tmpOwnerDirectory : FileUtility.listFilesAndDirectories(this.m_PoolFolder)) {

				// 対象ユニットマップへの追加処理中のサービス停止対応
				if (this.isRunning() == false) {
					// Checked for each entry so that a stop request ends a long scan without
					// waiting for every folder.
					break;
				}

				// ディレクトリでない場合は、無視して次へ
				if (tmpOwnerDirectory.isDirectory() == false) {
					// Only directories count as owners; plain files in the pool root are ignored.
					continue;
				}

				// ユニットコード作成
				String tmpOwnerCD = tmpOwnerDirectory.getName();

				// 未登録のユニットは対象ユニットへ追加
				if (this.m_TargetOwnerMap.containsKey(tmpOwnerCD) == false) {

					// 対象ユニットマップへ追加
					this.m_TargetOwnerMap.put(tmpOwnerCD, new MonitorFileCheckQueueInstance(tmpOwnerCD));
					log4j.info(LogResource.getMessage("msgAgent106", new String[]{tmpOwnerCD}));
				}
			}

			// 対象ユニットリストからキューインスタンスを取得
			for (MonitorFileCheckQueueInstance tmpQueueInstance : this.m_TargetOwnerMap.values()) {

				// キューへの登録処理中のサービス停止対応
				if (this.isRunning() == false) {
					break;
				}

				log4j.debug("Seek Enqueue Instance:" + tmpQueueInstance.getOwnerCD() + "/"
						+ tmpQueueInstance.getStatus().toString());

				// キューに追加できた場合はログ出力
				if (this.m_Queue.enqueue(tmpQueueInstance)) {
					log4j.debug("Enqueue:" + tmpQueueInstance.getOwnerCD());
				}
			}

			// 次にユニットのキューフォルダをウォッチするまでスリープ
			this.sleepThread(this.m_WatchIntervalMilliseconds);

			return ;

		} catch (Throwable tmpException) {

			// 例外発生時はサービスごと停止する
			log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(tmpException)}));

			// Stops the whole agent service through the OS, not just this thread.
			String[] tmpCommand = {"service", "ucsagentd", "stop"};
			ProcessCall.executeCommand(tmpCommand);
		}
	}

	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgAgent101", new String[0]));
	}

	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgAgent102", new String[0]));
	}

	protected void writeAliveLog() {
		log4j.info(super.getDefaultAliveMessage());
	}

	/*----------------------------------------------------------------
	 * メソッドここまで
	 *----------------------------------------------------------------
	 */
}
