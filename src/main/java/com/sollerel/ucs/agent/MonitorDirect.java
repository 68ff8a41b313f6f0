/*
 * Sends the agent's start, stop and cloud-setting notices to WebGate immediately, each as a single
 * ErrorMessageMonitorRecord, and logs the outcome. Each public send method rereads
 * INILeadingNotification and sends only when its flag is on. sendMessage wraps the text,
 * doSendMonitor repeats the send while the result is Retry up to the count from
 * INIAgentENV_WebService, and doSendMonitor_Sub turns an IOException into Retry. A success writes
 * an info log, and each failure code that sendMessage recognizes writes an error log holding the
 * original message.
 */
package com.sollerel.ucs.agent;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.INIAgentENV_WebService;
import com.sollerel.ucs.common.INILeadingNotification;
import com.sollerel.ucs.monitor.AbstractUCSMonitorRecord;
import com.sollerel.ucs.monitor.ErrorMessageMonitorRecord;
import com.sollerel.ucs.resource.LogResource;

import java.io.IOException;

import org.apache.log4j.Logger;

/**
 * MonitorDirectクラス<br>
 * エージェントの起動・停止・クラウド設定取得のメッセージを即送信する<br>
 */
public class MonitorDirect {

	// Log4jインスタンス変数
	private Logger fLog4j;

	// MonitorSenderインスタンス変数
	private MonitorSender fMonitorSender;

	// INIインスタンス変数
	private INIAgentENV_WebService fINIAgentENV_WebService;
	private INILeadingNotification fINILeadingNotification;

	public MonitorDirect(Logger inLogger) {
		this.fLog4j = inLogger;
		this.fMonitorSender = new MonitorSender();
		this.fINIAgentENV_WebService = INIAgentENV_WebService.getInstance();
		this.fINILeadingNotification = INILeadingNotification.getInstance();
	}

	/**
	 * 各処理ごとに即送信＆送信結果出力を行う
	 */
	public void sendAgentStart() {
		// Refreshed on every call before the flag is read, rather than relying on values held
		// since construction.
		this.fINILeadingNotification.refresh();
		if (this.fINILeadingNotification.getUseServiceStart()) {
			boolean tmpReturn = this.sendMessage(LogResource.getMessage("msgAgent1000", new String[0]));
			if (tmpReturn) {
				this.fLog4j.info(LogResource.getMessage("msgAgent2000", new String[0]));
			}
		}
	}

	public void sendAgentStop() {
		this.fINILeadingNotification.refresh();
		if (this.fINILeadingNotification.getUseServiceStop()) {
			boolean tmpReturn = this.sendMessage(LogResource.getMessage("msgAgent1001", new String[0]));
			if (tmpReturn) {
				this.fLog4j.info(LogResource.getMessage("msgAgent2001", new String[0]));
			}
		}
	}

	public void sendCloudSetting() {
		this.fINILeadingNotification.refresh();
		if (this.fINILeadingNotification.getUseCloudSetting()) {
			boolean tmpReturn = this.sendMessage(LogResource.getMessage("msgAgent1002", new String[0]));
			if (tmpReturn) {
				this.fLog4j.info(LogResource.getMessage("msgAgent2002", new String[0]));
			}
		}
	}

	/**
	 * Returns true only for Complete. Retry, Ignore and SaveException each log a distinct error
	 * with the message, and any other code returns false without a log.
	 */
	public boolean sendMessage(String inMessage) {
		AbstractUCSMonitorRecord[] tmpRecords = {new ErrorMessageMonitorRecord(inMessage)};
		MonitorSender.WebGateResultCode tmpResult = this.doSendMonitor(tmpRecords);
		if (tmpResult == MonitorSender.WebGateResultCode.Complete) {
			return true;
		} else if (tmpResult == MonitorSender.WebGateResultCode.Retry) {
			this.fLog4j.error(LogResource.getMessage("msgAgent7001", new String[]{inMessage}));
		} else if (tmpResult == MonitorSender.WebGateResultCode.Ignore) {
			this.fLog4j.error(LogResource.getMessage("msgAgent7002", new String[]{inMessage}));
		} else if (tmpResult == MonitorSender.WebGateResultCode.SaveException) {
			this.fLog4j.error(LogResource.getMessage("msgAgent7003", new String[]{inMessage}));
		}
		return false;
	}

	/**
	 * WebGateへのモニタ送信を行い、指定回数のリトライを考慮して送信結果を返す<br>
	 * （Retry以外が返ってくるまで送信する。指定回数でRetryのままだったらRetryで返す）<br>
	 * <br>
	 *
	 * @param inRecords モニタレコードの配列
	 * @return WebGate送信結果コード
	 */
	private MonitorSender.WebGateResultCode doSendMonitor(AbstractUCSMonitorRecord[] inRecords) {

		// 最初の送信を行う
		MonitorSender.WebGateResultCode tmpResult = this.doSendMonitor_Sub(inRecords);

		// 指定された回数を上限として送信をリトライする
		for (int i = 0; i < this.fINIAgentENV_WebService.getMonitorDirectRetryMaximumCount(); ++i) {

			// Retry以外の場合はループを終了
			if (tmpResult != MonitorSender.WebGateResultCode.Retry) {
				// The loop allows the retry count as extra sends after the first, so a count of 3
				// means at most 4 sends and 3 sleeps. A count of 0 or less leaves only the first
				// send, and any non-Retry result ends the loop early.
				break;
			}

			// リトライのログ出力
			this.fLog4j.error(LogResource.getMessage("msgAgent7000", new String[0]));

			// 指定されたリトライ間隔時間分スリープ
			try {
				// An interrupt during the wait is swallowed, and the next send still happens.
				Thread.sleep(this.fINIAgentENV_WebService.getMonitorDirectRetryWaitMilliSeconds());
			} catch (InterruptedException tmpException) {
				// 何もしない
			}

			// 送信を行う
			tmpResult = this.doSendMonitor_Sub(inRecords);
		}

		// 送信結果を返す
		return tmpResult;
	}

	/**
	 * WebGateへのモニタ送信を行い送信結果を返す
	 *
	 * @param inRecords モニタレコードの配列
	 * @return WebGate送信結果コード
	 */
	private MonitorSender.WebGateResultCode doSendMonitor_Sub(AbstractUCSMonitorRecord[] inRecords) {
		try {
			// 送信を行う
			MonitorSender.MonitorSendResult tmpMonitorSendResult = this.fMonitorSender.send(inRecords);
			return tmpMonitorSendResult.getWebGateResult();

		} catch (IOException tmpException) {
			// 送信例外時はRetryを返す
			this.fLog4j.error(LogResource.getMessage("msgAgent7004", new String[]{UserException
					.getExceptionMessage(tmpException)}));
			// Mapping IOException to Retry sends a failed connection through the same retry loop
			// as a Retry answer from WebGate.
			return MonitorSender.WebGateResultCode.Retry;
		}
	}
}
