/*
 * Measures receive and transmit throughput per network interface by reading byte counters from a
 * configured command, sleeping for the watch interval, reading them again and converting the
 * differences to bytes per second. watch() creates a monitor file, getNetworkStatus adds one
 * record per interface to it, and the file is saved only if it holds records. Interfaces come
 * either from the system (non-loopback interfaces that are up) or from the configured list.
 * Because the measurement itself sleeps, the parent's interval sleep is switched off at the start
 * of each cycle and switched on again only after a failed measurement. checkCommandResultFormat
 * runs the same command and parser once per interface to check that the output can be read.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.ProcessCall;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.common.AbstractUCSThread;
import com.sollerel.ucs.monitor.NetworkMonitorRecord;
import com.sollerel.ucs.monitor.UCSMonitorFile;
import com.sollerel.ucs.resource.LogResource;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeMap;

import org.apache.log4j.Logger;

/**
 * ネットワークビジー確認機能。<br>
 */
public class NetworkBusyWatchThread extends AbstractUCSThread {

	protected static final Logger log4j = Logger.getLogger("watchd");

	/** サイクル設定情報 */
	protected ININetworkBusyWatch iniNetwork;

	/**
	 * コンストラクタ。<br>
	 * スレッドの名称を「NetworkBusyWatch」に設定する。
	 * @param intervalSeconds 待ち時間（秒）
	 * @param intervalSeconds_Error 監視に失敗した際の待ち時間（秒）
	 * @param errorThreshold 監視失敗回数の閾値
	 * @param reportRecovery 復旧報告の有無
	 */
	public NetworkBusyWatchThread(int intervalSeconds, int intervalSeconds_Error,
			int errorThreshold, boolean reportRecovery) {
		super(intervalSeconds, intervalSeconds_Error, errorThreshold, reportRecovery);
		super.setName("NetworkBusyWatch");
		// The measurement's own sleep provides the wait between cycles, so the interval sleep
		// starts off.
		super.setSleepWithIntervalSeconds(false);
		iniNetwork = ININetworkBusyWatch.getInstance();
	}

	/**
	 * 指定されたNICの使用状況を監視する。
	 */
	@Override
	public void watch() {

			// The flag is reset every cycle because a failed cycle sets it to true.
			super.setSleepWithIntervalSeconds(false);
			
			try {

				UCSMonitorFile monitorFile = new UCSMonitorFile();
				getNetworkStatus(monitorFile);

				// A cycle that produced no records writes no file. If a failure occurs partway
				// through the second loop, the records already added are still saved.
				if (monitorFile.getSize() > 0) {
					UCSMonitorFile.SaveResult saveResult = monitorFile.saveFile();
					log4j.debug(LogResource.getMessage("msgWatch703", new String[]{String.valueOf(saveResult.getRecordCount()),saveResult.getSaveFileName()}));
					if (!saveResult.getLockFileReleaseResult()) {
						log4j.warn(LogResource.getMessage("msg992", new String[]{saveResult.getSaveFileName()}));
					}
				}

			} catch (Throwable e) {
				log4j.error(LogResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)}));
				// A Throwable escaping getNetworkStatus stops the whole ucswatchd service and
				// clears the running flag.
				ProcessCall.executeCommand(new String[]{"service","ucswatchd","stop"});
				setRunning(false);
			}
		
	}

	/**
	 * ネットワーク使用率監視開始時ログを出力
	 */
	@Override
	public void writeStartLog() {
		log4j.info(LogResource.getMessage("msgWatch701", new String[]{}));
	}

	/**
	 * ネットワーク使用率監視停止時ログを出力
	 */
	@Override
	public void writeStopLog() {
		log4j.info(LogResource.getMessage("msgWatch702", new String[]{}));
	}

	/**
	 * ネットワーク使用状況の取得を行う。
	 * @param monitorFile ネットワーク監視のリストファイル
	 * @throws Exception NIC名一覧の取得に失敗した場合
	 */
	protected void getNetworkStatus(UCSMonitorFile monitorFile) throws Exception {
		
		// Manual mode with no configured names stops the thread without reporting an error.
		// Automatic mode that finds no interfaces still sleeps and calls watchComplete.
		if (!iniNetwork.isAutomatic() && iniNetwork.getNICNames().size() == 0) {
			setRunning(false);
			return;
		}

		// This one timestamp stamps every record and also starts the elapsed time, which therefore
		// includes the run time of the first loop's commands.
		String startTime = UTCDate.getNowUTCDateStringMill();

		List<String> nicNames = getNICNames();
		TreeMap<String, NetworkStatus> tmpStatus = new TreeMap<String, NetworkStatus>();

		List<String> result = null;
		String command = "";
		try {

			/* nic毎にrx,txbytesを取得 */
			for (String nicName: nicNames) {
				command = getWatchCommand(nicName);
				result = ProcessCall.executeCommand_wait4Result(command.split("\\s+"));
				
				long[] resultBytes = getRXTXBytes(result);

				NetworkStatus tmpNetworkStatus = new NetworkStatus();
				tmpNetworkStatus.beforeRXBytes = resultBytes[0];
				tmpNetworkStatus.beforeTXBytes = resultBytes[1];

				// The template's {nic} is replaced with the interface name; "ethtool {nic}" with
				// eth0 becomes "ethtool eth0".
				command = iniNetwork.getEthtoolCommand().trim().replace("{nic}", nicName);
				result = ProcessCall.executeCommand_wait4Result(command.split("\\s+"));
				tmpNetworkStatus.networkWidth = getSpeedFromETHTOOL(result);

				tmpStatus.put(nicName, tmpNetworkStatus);

			}

			// The wait between the two counter readings is the watch interval in milliseconds.
			this.sleepThread(getWatchIntervalMilliseconds());

			/* 単位算出用 */
			String endTime = UTCDate.getNowUTCDateStringMill();
			long timeDiff = UTCDate.getDifference(startTime, endTime, Calendar.MILLISECOND);

			NetworkStatus tmpNetworkStatus;
			long rxbytesTmpDiff;
			long txbytesTmpDiff;
			
			/* 待機後のrx,txbytesを取得 */
			for (String nicName: nicNames) {
				command = getWatchCommand(nicName);
				result = ProcessCall.executeCommand_wait4Result(command.split("\\s+"));
				
				long [] resultBytes = getRXTXBytes(result);

				// The entry always exists, because both loops walk the same nicNames list.
				tmpNetworkStatus = tmpStatus.get(nicName);
				tmpNetworkStatus.afterRXBytes = resultBytes[0];
				tmpNetworkStatus.afterTXBytes = resultBytes[1];

				rxbytesTmpDiff = tmpNetworkStatus.afterRXBytes - tmpNetworkStatus.beforeRXBytes;
				txbytesTmpDiff = tmpNetworkStatus.afterTXBytes - tmpNetworkStatus.beforeTXBytes;

				/* rx,txbytesがオーバーフローした場合の対応 */
				// A counter that wrapped or was reset counts again from zero, so the bytes since
				// then are its new value.
				if (rxbytesTmpDiff < 0) {
					rxbytesTmpDiff = tmpNetworkStatus.afterRXBytes;
				}
				if (txbytesTmpDiff < 0) {
					txbytesTmpDiff = tmpNetworkStatus.afterTXBytes;
				}

				// Rates are bytes per second: 5,000,000 bytes over a timeDiff of 10,000 ms gives
				// 500,000. The width is the Mb/s value times 1024*1024, so 1000 becomes
				// 1,048,576,000.
				NetworkMonitorRecord nmr = new NetworkMonitorRecord(startTime, nicName, tmpNetworkStatus.networkWidth*1024*1024, rxbytesTmpDiff*1000 /timeDiff, txbytesTmpDiff*1000/timeDiff);
				monitorFile.addRecord(nmr);
			}

			// 監視成功時処理
			watchComplete();
			
		} catch (RuntimeException re) {
			// The exception message replaces any collected output as the text that is reported,
			// for example when a token index is missing during parsing.
			result = new ArrayList<String>();
			result.add(re.getMessage());
			reportCommandError(command, result);
			super.setSleepWithIntervalSeconds(true);
		} catch (Exception e) {
			// The last command attempted and its output are reported; result is null if that
			// command produced no output list.
			reportCommandError(command, result);
			super.setSleepWithIntervalSeconds(true);
		}

	}

	/**
	 * NIC名の一覧を取得する。<br>
	 * 自動取得の場合、Loopbackや停止中のNICは除外される。
	 * @return nicNames NIC名一覧
	 * @throws Exception NIC一覧の取得に失敗した場合
	 */
	protected List<String> getNICNames() throws Exception  {

		if (iniNetwork.isAutomatic()) {

			List<String> nicNames = new ArrayList<String>();
			Enumeration<NetworkInterface> enuIfs = NetworkInterface.getNetworkInterfaces();
			
			while (enuIfs.hasMoreElements()) {
				NetworkInterface nic = enuIfs.nextElement();
				// Loopback interfaces and interfaces that are down are skipped, so they get no
				// record.
				if (!nic.isLoopback() && nic.isUp()) {
					nicNames.add(nic.getName());
				}
			}

			return nicNames;

		} else {
			return iniNetwork.getNICNames();
		}

	}

	/**
	 * RX bytes, TX bytesの測定結果を配列にまとめて返す。
	 * @param result ネットワーク使用率取得必要情報が含まれるリスト
	 * @return 現在のRX,TX bytes が格納された配列
	 * @throws InvalidResultException 必要な項目が取得できない場合
	 */
	protected long[] getRXTXBytes(List<String> result) throws InvalidResultException {

		CommandResultChecker.checkKeywordExists(result, "RX bytes:", 1);
		CommandResultChecker.checkKeywordExists(result, "TX bytes:", 1);

		long[] rxtxBytes = new long[2];
		String[] resultArray;

		for (String line: result) {
			// Only the first line that contains both labels is parsed. For "RX bytes:1234 (1.2 KB)
			// TX bytes:5678 (5.6 KB)", token 1 is "bytes:1234" and token 5 is "bytes:5678", so any
			// other layout shifts the indices.
			if ((line.contains("RX bytes:")) && (line.contains("TX bytes:"))) {
				resultArray = line.trim().split("\\s+");

				// 項目:値 形式でない場合は設定ミス
				if(!CheckMethod.isLong(resultArray[1].split(":")[1])) {
					throw new InvalidResultException();
				}

				// 項目:値 形式でない場合は設定ミス
				if(!CheckMethod.isLong(resultArray[5].split(":")[1])) {
					throw new InvalidResultException();
				}

				rxtxBytes[0] = Long.valueOf(resultArray[1].split(":")[1]);
				rxtxBytes[1] = Long.valueOf(resultArray[5].split(":")[1]);

				// 負の値の場合
				if ((rxtxBytes[0] < 0) || (rxtxBytes[1] < 0)) {
					throw new InvalidResultException();
				}
				
				return rxtxBytes;
			}
		}
		// Labels that appear only on separate lines reach this point and are rejected.
		throw new InvalidResultException();

	}

	/**
	 * ネットワーク幅の測定結果を取得する。<br>
	 * 「Speed:」の行が見つからなければ0を返す。
	 * @param result ネットワーク使用率取得必要情報が含まれるリスト
	 * @return 現在のネットワーク幅
	 * @throws InvalidResultException 結果が無い場合、または値が不正な場合
	 */
	protected long getSpeedFromETHTOOL(List<String> result) throws InvalidResultException {

		CommandResultChecker.checkExists(result);

		String[] resultArray;

		for (String line: result) {
			if (line.contains("Speed:")) {
				resultArray = line.trim().split("\\s+");

				// "Speed: 1000Mb/s" yields "1000"; a value such as "Unknown!" fails the number
				// check and throws.
				String value = resultArray[1].replaceFirst("Mb/s", "");

				// 数値でない場合は設定ミス
				if(!CheckMethod.isLong(value)) {
					throw new InvalidResultException();
				}

				// 負の値の場合
				if (Long.valueOf(value) < 0) {
					throw new InvalidResultException();
				}

				return Long.valueOf(value);
			}
		}

		// Output without a Speed line gives a width of 0 instead of an error.
		return 0;
	}

	protected String getWatchCommand(String inNICName) {
		// The configured ifconfig template is trimmed, and {nic} is replaced with the interface
		// name.
		return iniNetwork.getIfconfigCommand().trim().replace("{nic}", inNICName);
	}
	
	/**
	 * The result is true only if every interface's output parses, and also when there are no
	 * interfaces; any exception gives false.
	 */
	public boolean checkCommandResultFormat() {
		// コマンド結果がフォーマットに合っているかを確認
		try {
			List<String> tmpNICNameList = getNICNames();
			for (String tmpNICName : tmpNICNameList) {
				String tmpCommand = getWatchCommand(tmpNICName);
				List<String> tmpCommandResult = ProcessCall.executeCommand_wait4Result(tmpCommand.split("\\s+"));
				getRXTXBytes(tmpCommandResult);
			}
		} catch (Exception ex) {
			return false;
		}
		return true;
	}

	/**
	 * ネットワーク情報構造体クラス。<br>
	 * ネットワーク使用率監視時に使用するネットワーク使用状況を定義する。
	 */
	protected class NetworkStatus {

		/* 測定開始時の受信byte数 */
		public long beforeRXBytes = 0;

		/* 測定開始時の送信byte数 */
		public long beforeTXBytes = 0;

		/* 測定終了時の受信byte数 */
		public long afterRXBytes = 0;

		/* 測定終了時の送信byte数 */
		public long afterTXBytes = 0;

		/* ネットワーク幅 */
		public long networkWidth = 0;

	}

}
