/*
 * Periodically compares the INI upload number reported by the web gate with the locally saved one
 * and, only when they differ, downloads the INI content and applies it. A failure while checking
 * or downloading is logged and the thread keeps running, so the next cycle retries. Applying runs
 * in a fixed order: suspend the starter's service check, stop the watch and condition services,
 * replace the files, restart the services, resume the check, then send the cloud setting. Any
 * exception in that phase stops the agent service itself. The upload number stored in INIDefineUp
 * decides whether a cycle does any work.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.ProcessUtility;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.resource.LogResource;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;
import com.sollerel.ucs.rest.webgate2.json.GetDefineNumbersResponse;
import com.sollerel.ucs.rest.webgate2.json.GetINIFileResponse;

/**
 * INIファイルに変更があれば最新ファイルを取得し適用する.
 */
public class UpdateINIFileThread extends AbstractAgentThread {
	/**
	 * 生成者.
	 * @param inBaseStarter ベース起動プログラムインスタンス
	 * @param inIntervalSeconds 定期実行間隔
	 */
	public UpdateINIFileThread(AgentSRVStarter inBaseStarter, int inIntervalSeconds) {
		// このスレッドのinfoログは定期実行の開始、停止のみなので「空スリープ」による定期実行にしない
		super(inIntervalSeconds, inIntervalSeconds, 10, false);
		super.setName("UpdateINIFile");
		// Agentサービスの設定
		iniAgentSRV = INIAgentSRV.getInstance();
		// <UpdateINIFileUpdateNumber> 情報
		iniDefine = INIDefineUp.getInstance();
		baseStarter = inBaseStarter;
	}

	@Override
	public void watch() {
		// Stays null unless the download succeeds; the second try block is reached only when the
		// first one neither returned nor threw.
		GetINIFileResponse tmpGetINIFileResponse = null;

		try {
			// 最初に UpdateNumber(INI FileUpload Number)の確認
			GetDefineNumbersResponse tmpGetDefineNumbersResponse = (new UCSWebGate2Client()).getDefineNumbers();
			// 更新が有れば getINIFile実行
			if (tmpGetDefineNumbersResponse.getOutINIFileUploadNumber() == iniDefine.getINIFileUploadNumber()) return;

			// INIFileをUCS.WebGateから受取る
			tmpGetINIFileResponse = (new UCSWebGate2Client()).getINIFile();
		} catch(Throwable ex) {
			// 例外発生時はログを出力して戻り、自身は停止しない
			log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(ex)}));
			// Returning instead of rethrowing keeps this periodic thread alive, so the next
			// interval repeats the number check.
			return;
		}

		// A non-zero result skips the whole apply phase and saves no number, so the same download
		// is attempted again next cycle.
		try {
			// 正常時のみUCS.WebGateから受取ったINIFileの内容から、各種INIFileと Upload 番号を保存
			if (tmpGetINIFileResponse.getGetINIFileResult() == 0) {
				// UCSServiceチェックスレッドを休止する
				baseStarter.suspendUCSServiceCheck();

				// 他のサービスを停止する.
				this.stopOtherService();

				// UCSServiceへの監視設定ファイルを更新する
				this.updateSettings(tmpGetINIFileResponse);

				// 他のサービスを開始する.
				this.startOtherService();

				// UCSServiceチェックスレッドを休止解除する
				baseStarter.restartUCSServiceCheck();

				// CloudSubSystemに接続を試み、AgentのSettingを送信する
				baseStarter.getMonitorDirect().sendCloudSetting();
			}
		} catch(Throwable ex) {
			// 例外発生時には自身を終了する
			log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(ex)}));
			// サービス停止
			ProcessCall.executeCommand(new String[]{"service", "ucsagentd", "stop"});
		}
	}

	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgAgent301"));
	}
	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgAgent302"));
	}
	@Override
	protected void writeAliveLog() {
		log4j.info(this.getDefaultAliveMessage());
	}

	/**
	 * INIFileを保存し、UploadNumber(更新番号)を更新する.
	 * @param inGetINIFileResponse WebGateから受け取ったINIFile情報
	 * @throws Exception 処理失敗
	 */
	private void updateSettings(GetINIFileResponse inGetINIFileResponse) throws Exception {
		// ExportFile keeps the received text and performs the backup, expansion and restore of the
		// INI files on the disk.
		ExportFile tmpExportFile = new ExportFile(log4j);

		// テキストデータを保持する
		try {
			tmpExportFile.loadTextData(inGetINIFileResponse.getOutINIFileStrings().getString());
		} catch(Exception ex) {
			log4j.error(LogResource.getMessage("msgAgent311"));
			// Rethrown so that watch logs it and stops the agent service; nothing has been written
			// to disk at this point.
			throw ex;
		}

		// 既存のINIFileをバックアップする
		try {
			String tmpBackupFolderPath = tmpExportFile.backup();
			log4j.info(LogResource.getMessage("msgAgent304", new String[]{tmpBackupFolderPath}));
		} catch(Exception ex) {
			log4j.error(LogResource.getMessage("msgAgent312", new String[]{UserException.getExceptionMessage(ex)}));
			// Returns without expanding or saving the upload number, so the current files stay in
			// place and the number mismatch triggers a new attempt next cycle.
			return;
		}

		// INIFileを展開する
		try {
			// The upload number is saved only after the expansion succeeds; if expand throws, the
			// old number remains and the update is retried later.
			tmpExportFile.expand();
			// UploadNumberを保存する
			iniDefine.saveINIFileUploadNumber(inGetINIFileResponse.getOutUploadNumber());
			log4j.info(LogResource.getMessage("msgAgent303"));
		} catch(Exception ex) {
			log4j.error(LogResource.getMessage("msgAgent313", new String[]{UserException.getExceptionMessage(ex)}));
			// 既存のINIFileをリストアする
			try {
				// If the restore succeeds this method ends normally, so watch still restarts the
				// services on the restored files; a failed restore is rethrown and leads to the
				// agent service being stopped.
				tmpExportFile.restore();
				log4j.warn(LogResource.getMessage("msgAgent305"));
			} catch(Exception innerex) {
				log4j.error(LogResource.getMessage("msgAgent314"));
				throw innerex;
			}
		}
	}

	/**
	 * 他のUCSServiceを停止する.
	 */
	private void stopOtherService() {
		// 起動中のWatchServiceがあれば、停止する
		if (ProcessUtility.existsProcess("java.*-jar.*ucswatch.jar")) {
			// Each service is stopped only when a java -jar process matching its jar is found, so
			// an already stopped service is left alone.
			log4j.info(LogResource.getMessage("msgAgent006"));
			//停止スクリプトを実行する
			ProcessCall.executeCommand(new String[]{"service", "ucswatchd", "stop"});
		}
		// 起動中のConditionServiceがあれば、停止する
		if (ProcessUtility.existsProcess("java.*-jar.*ucscondition.jar")) {
			log4j.info(LogResource.getMessage("msgAgent008"));
			//停止スクリプトを実行する
			ProcessCall.executeCommand(new String[]{"service", "ucsconditiond", "stop"});
		}
	}
	/**
	 * 他のUCSServiceを開始する.
	 */
	private void startOtherService() {
		// This loop ends when ucsconditiond has been started or this thread is asked to stop. It
		// waits the configured interval between checks; a stop request interrupts the wait.
		while (isRunning()) {
			// WatchServiceが起動しているかチェック
			if (ProcessUtility.existsProcess("java.*-jar.*ucswatch.jar")) {
				// The condition service is started only when a process matching the watch jar
				// pattern is running under the PID reported for ucswatchd; otherwise the loop
				// sleeps and checks again.
				int watchSRV_PID = ProcessUtility.getProcessID("ucswatchd");
				// ServiceのPIDまでもが存在した場合のみ ucsconditionをstartする
				if (ProcessUtility.existsProcess("java.*-jar.*ucswatch.jar", watchSRV_PID)) {
					log4j.info(LogResource.getMessage("msgAgent007"));
					ProcessCall.executeCommand(new String[]{"service", "ucsconditiond", "start"});
					return;
				}
				// OSのPIDでの登録が完了するまで待機
				try { Thread.sleep(iniAgentSRV.getWatchServiceWaitIntervalSeconds() * 1000); } catch (InterruptedException ex) { /* 無視 */ }
			} else {
				// 停止されたので再起動
				log4j.info(LogResource.getMessage("msgAgent005"));
				//ucswatchサービスを実行する
				ProcessCall.executeCommand(new String[]{"service", "ucswatchd", "start"});
				// OSのPIDでの登録が完了するまで待機
				try { Thread.sleep(iniAgentSRV.getWatchServiceWaitIntervalSeconds() * 1000); } catch (InterruptedException ex) { /* 無視 */ }
			}
		}
	}

	/**
	 * Supplies the wait in seconds between checks in startOtherService.
	 */
	private INIAgentSRV iniAgentSRV;
	/**
	 * Holds the last applied upload number that watch compares against.
	 */
	private INIDefineUp iniDefine;
	/**
	 * Used to suspend and resume the service check and to reach the cloud connection.
	 */
	private AgentSRVStarter baseStarter;
}
