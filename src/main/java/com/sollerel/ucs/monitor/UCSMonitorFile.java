/*
 * Reads and writes monitor data files in which each line is one BSTRX record in Base64-extension
 * form. The reading constructor parses every line and picks the record class from item 0, the type
 * code. saveFile writes all held records into the owner's queue folder under a name built from the
 * current UTC time and the web gate ID, guarded by a lock file. getEncodeStrings gives every
 * record one shared file-creation time before encoding. saveRecord wraps a single record in a new
 * instance and saves it.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;
import com.sollerel.bridge.common.FileUtility;
import com.sollerel.bridge.common.UTCDate;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.LockFile;
import com.sollerel.ucs.common.PoolFolder;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class UCSMonitorFile {
	// テキスト文字列の文字コード
	public static final String ENCODING = "UTF-8";
	// 監視データファイル拡張子
	public static final String EXTENSION = ".ucsmonitor";
	public static final String EXTENSION_IGNORE = ".ucsmonitor_ignore";
	public static final String EXTENSION_EXCEPTION = ".ucsmonitor_exception";
	// 正規表現
	public static final String NORMAL_PATTERN = "^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor$";
	public static final String IGNORE_PATTERN = "^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor_ignore$";
	public static final String EXCEPTION_PATTERN = "^UTC[0-9]{14,14}_[0-9A-F]{32,32}\\.ucsmonitor_exception$";

	private INIAgentENV fINIAgentENV = INIAgentENV.getInstance();
	private List<AbstractUCSMonitorRecord> fRecordList;

	// コンストラクタ
	public UCSMonitorFile() {
		fRecordList = new ArrayList<AbstractUCSMonitorRecord>();
	}

	public UCSMonitorFile(String inFilePath) throws IOException {
		fRecordList = new ArrayList<AbstractUCSMonitorRecord>();

		// テキストファイルを一行ごとの配列で取得
		String[] encodeStrings = FileUtility.readBOMFile(inFilePath, ENCODING);
		// パース
		for (String encodedString : encodeStrings) {
			BSTRX tmpBSTRX = new BSTRX(encodedString, BSTRX.StringStyle.Base64Extension);
			// Item 0 of every line is the record type code; for example, a line whose item 0 is
			// "310" becomes a ProcessMonitorRecord.
			int recTypeCode = Integer.parseInt(tmpBSTRX.getItems()[0]);
			switch (recTypeCode) {
			case ServiceMonitorRecord.RECTYPECODE:
				fRecordList.add(new ServiceMonitorRecord(tmpBSTRX));
				break;
			case CPUBusyMonitorRecord.RECTYPECODE:
				fRecordList.add(new CPUBusyMonitorRecord(tmpBSTRX));
				break;
			case PhysicalMemoryMonitorRecord.RECTYPECODE:
				fRecordList.add(new PhysicalMemoryMonitorRecord(tmpBSTRX));
				break;
			case VirtualMemoryMonitorRecord.RECTYPECODE:
				fRecordList.add(new VirtualMemoryMonitorRecord(tmpBSTRX));
				break;
			case DiskSpaceMonitorRecord.RECTYPECODE:
				fRecordList.add(new DiskSpaceMonitorRecord(tmpBSTRX));
				break;
			case DiskBusyMonitorRecord.RECTYPECODE:
				fRecordList.add(new DiskBusyMonitorRecord(tmpBSTRX));
				break;
			case NetworkMonitorRecord.RECTYPECODE:
				fRecordList.add(new NetworkMonitorRecord(tmpBSTRX));
				break;
			case ProcessMonitorRecord.RECTYPECODE:
				fRecordList.add(new ProcessMonitorRecord(tmpBSTRX));
				break;
			case TextLogMonitorRecord.RECTYPECODE:
				fRecordList.add(new TextLogMonitorRecord(tmpBSTRX));
				break;
			case ErrorMessageMonitorRecord.RECTYPECODE:
				fRecordList.add(new ErrorMessageMonitorRecord(tmpBSTRX));
				break;
			case WarningMessageMonitorRecord.RECTYPECODE:
				fRecordList.add(new WarningMessageMonitorRecord(tmpBSTRX));
				break;
			case InformationMessageMonitorRecord.RECTYPECODE:
				fRecordList.add(new InformationMessageMonitorRecord(tmpBSTRX));
				break;
			case OperationMonitorRecord.RECTYPECODE:
				fRecordList.add(new OperationMonitorRecord(tmpBSTRX));
				break;
			case CustomWatch0MonitorRecord.RECTYPECODE:
				fRecordList.add(new CustomWatch0MonitorRecord(tmpBSTRX));
				break;
			case CustomWatch1MonitorRecord.RECTYPECODE:
				fRecordList.add(new CustomWatch1MonitorRecord(tmpBSTRX));
				break;
			default:
				// An unknown type code stops the whole read with an IOException that names the
				// code and the file path.
				throw new IOException("Invalid MonitorRecType : " + recTypeCode + " : " + inFilePath);
			}
		}
	}

	// public method

	/// <summary>
	/// ファイルモニターレコードインスタンスの配列をファイルとして保存する。
	/// </summary>
	public SaveResult saveFile() {
		String outFileName = "";
		String tmpOwnerCD = fINIAgentENV.getOwnerCD();
		// When records exist, the first record's owner code replaces the agent default, so every
		// record in the list goes to that owner's queue folder.
		if (fRecordList.size() > 0) {
			tmpOwnerCD = fRecordList.get(0).getOwnerCD();
		}
		String tmpQueueFolder = PoolFolder.getQueueFolderPath(tmpOwnerCD);

		// The loop only repeats when the lock is not obtained; each pass rebuilds the name from
		// the current UTC time.
		while (true) {
			//ファイル名のチェック
			outFileName = "UTC" + UTCDate.getNowUTCDateString() + "_" + fINIAgentENV.getWebGateID() + EXTENSION;
			// The lock is keyed on the bare file name and owner code, not on the full queue path.
			LockFile lock = new LockFile(new File(outFileName), tmpOwnerCD);
			boolean lockReleaseResult = true;
			try {
				if (lock.createLockFile(false)) {
					File f = new File(tmpQueueFolder, outFileName);
					FileUtility.writeFile(f, ENCODING, this.getEncodeStrings(), true);
				} else {
					// ロックを取得できなければ別のファイル名で再試行する
					continue;
				}
			} catch (IOException e) {
				// Write failures reach callers as an unchecked RuntimeException, after the finally
				// block has released the lock.
				throw new RuntimeException(e);
			} finally {
				lockReleaseResult = lock.release();
			}
			// Reached only after a successful write; the record count is the list size at that
			// moment.
			return new SaveResult(outFileName, fRecordList.size(), lockReleaseResult);
		}

	}

	/// <summary>
	/// 全レコードのエンコード文字列を配列で返す
	/// </summary>
	public String[] getEncodeStrings() {
		List<String> encodeStrings = new ArrayList<String>();
		// One timestamp is taken before the loop, so every record in one save shares the same
		// file-creation time.
		String nowDateTime = UTCDate.getNowUTCDateStringMill();
		for(AbstractUCSMonitorRecord record : fRecordList) {
			record .setFileCreateDate(nowDateTime);
			encodeStrings.add(record.getEncodeString());
		}
		return encodeStrings.toArray(new String[fRecordList.size()]);
	}

	public void addRecord(AbstractUCSMonitorRecord inRecord) {
		fRecordList.add(inRecord);
	}

	public int getSize() {
		return fRecordList.size();
	}

	public List<AbstractUCSMonitorRecord> getRecordList() {
		// The live list is returned, so changes made through it affect later saves and encodes.
		return fRecordList;
	}

	// static method
	// 1件だけの監視記録を保存するメソッド
	public static SaveResult saveRecord(AbstractUCSMonitorRecord inRecord) {
		UCSMonitorFile tmpMonitorFile = new UCSMonitorFile();
		tmpMonitorFile.addRecord(inRecord);

		return tmpMonitorFile.saveFile();
	}

	// 内部クラス
	public class SaveResult {
		private String m_SaveFilename;
		private int m_RecordCount;
		private boolean m_LockFileReleaseResult;

		// コンストラクタ
		private SaveResult(String inSaveFilename, int inRecordCount, boolean inLockFileReleaseResult) {
			this.m_SaveFilename = inSaveFilename;
			this.m_RecordCount = inRecordCount;
			this.m_LockFileReleaseResult = inLockFileReleaseResult;
		}

		// プロパティ
		public String getSaveFileName() {
			return this.m_SaveFilename;
		}

		public int getRecordCount() {
			return this.m_RecordCount;
		}

		public boolean getLockFileReleaseResult() {
			return this.m_LockFileReleaseResult;
		}
	}
}
