/*
 * Holds one process-watch entry (process name, module path, a count and a display name) and
 * converts it to and from a BSTRX item list. The base record's items fill the first
 * getBaseItemCount() slots, and this class's four fields follow them. getEncodeString writes the
 * fields in a fixed order, setEncodeString reads them back by the same offsets, and getItemCount
 * gives the total. All three must change together.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

public class ProcessMonitorRecord extends AbstractUCSMonitorRecord {
	public static final int RECTYPECODE = 310;

	// パターン文字列での指定はサポートしない。(e.g.名称が含まれる場合監視)
	private String fProcessName;
	private String fModulePath;
	private int fProcessNum;
	private String fDisplayName;

	// コンストラクタ
	public ProcessMonitorRecord(String inDisplayName, String inProcessName, int inProcessNum) {
		super(RECTYPECODE);
		fProcessName = inProcessName;
		// This constructor always leaves the module path empty; only decoding can give it another
		// value.
		fModulePath = "";
		fProcessNum = inProcessNum;
		fDisplayName = inDisplayName;
	}

	/**
	 * All state, including the base values, is filled by setEncodeString from the decoded items.
	 */
	public ProcessMonitorRecord(BSTRX inBSTRX) {
		this.setEncodeString(inBSTRX);
	}

	// プロパティ
	@Override
	public String getEncodeString() {
		BSTRX tmpBSTRX = new BSTRX(this.getItemCount());
		// 親クラスらエンコードパラメータ作成
		super.getParameter(tmpBSTRX);
		// クラス独自のエンコードパラメータ作成
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, this.fProcessName);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, this.fModulePath);
		// The count is written as decimal text and read back with Integer.parseInt, so a
		// non-numeric item makes decoding throw NumberFormatException.
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 2, String.valueOf(fProcessNum));
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 3, this.fDisplayName);
		return tmpBSTRX.getBase64Extension();
	}

	@Override
	public void setEncodeString(BSTRX inBSTRX) {
		// 親クラスへの値セット
		super.setParameter(inBSTRX);
		// クラス独自のエンコードパラメータの所得
		this.fProcessName = inBSTRX.getItems()[this.getBaseItemCount() + 0];
		this.fModulePath = inBSTRX.getItems()[this.getBaseItemCount() + 1];
		this.fProcessNum = Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 2]);

		// A shorter list without the display-name item falls back to the process name. For
		// example, with base count N and only N+3 items, N+3 < N+4, so the display name becomes
		// the process name.
		if((inBSTRX.getItems().length) < this.getItemCount()) {
			this.fDisplayName = this.fProcessName;
		} else {
			this.fDisplayName = inBSTRX.getItems()[this.getBaseItemCount() + 3];
		}
	}

	public String getProcessName() {
		return this.fProcessName;
	}

	public String getModulePath() {
		return this.fModulePath;
	}

	public int getProcessNum() {
		return this.fProcessNum;
	}

	public String getDisplayName() {
		return this.fDisplayName;
	}

	@Override
	public int getItemCount() {
		return this.getBaseItemCount() + 4;
	}
}
