/*
 * Holds one service-watch entry (service name, display name and status code) and converts it to
 * and from a BSTRX item list. The three own items sit after the base record's getBaseItemCount()
 * items. Encoding and decoding use the same offsets, and getItemCount reports base plus 3. The
 * status constants give the codes callers may store in the status field.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

public class ServiceMonitorRecord extends AbstractUCSMonitorRecord {
	public static final int RECTYPECODE = 300;
	// サービスの状態を表す定数
	public static final int SERVICE_RUNNING = 10; // 実行中
	public static final int SERVICE_STOPPED = 20; // 停止中
	public static final int SERVICE_PAUSED = 30; // 一時停止中
	public static final int SERVICE_STARTPENDING = 110; // 開始保留中
	public static final int SERVICE_STOPPENDING = 120; // 停止保留中
	public static final int SERVICE_CONTINUEPENDING = 210; // 続行保留中
	public static final int SERVICE_PAUSEPENDING = 310; // 一時停止保留中
	public static final int SERVICE_UNKNOWN = 9999; // 不明

	// パターン文字列での指定はサポートしない。(e.g.名称が含まれる場合監視)
	private String fServiceName;
	private String fServiceDisplayName;
	private int fServiceStatusCode;

	// コンストラクタ
	public ServiceMonitorRecord(String inServiceName, int inServiceStatusCode) {
		super(RECTYPECODE);
		this.fServiceName = inServiceName;
		// The display name starts equal to the service name; only a decoded list can make the two
		// differ.
		this.fServiceDisplayName = inServiceName;
		this.fServiceStatusCode = inServiceStatusCode;
	}

	/**
	 * Every field is set from the decoded items through setEncodeString.
	 */
	public ServiceMonitorRecord(BSTRX inBSTRX) {
		this.setEncodeString(inBSTRX);
	}

	// プロパティ
	@Override
	public String getEncodeString() {
		BSTRX tmpBSTRX = new BSTRX(this.getItemCount());
		// 親クラスらエンコードパラメータ作成
		super.getParameter(tmpBSTRX);
		// クラス独自のエンコードパラメータ作成
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, this.fServiceName);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, this.fServiceDisplayName);
		// The status code is stored as decimal text and parsed back with Integer.parseInt when
		// decoding.
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 2, String.valueOf(this.fServiceStatusCode));
		return tmpBSTRX.getBase64Extension();
	}

	@Override
	public void setEncodeString(BSTRX inBSTRX) {
		// 親クラスへの値セット
		super.setParameter(inBSTRX);
		// クラス独自のエンコードパラメータの所得
		this.fServiceName = inBSTRX.getItems()[this.getBaseItemCount() + 0];
		this.fServiceDisplayName = inBSTRX.getItems()[this.getBaseItemCount() + 1];
		// There is no length check here, so the list must hold all getBaseItemCount()+3 items. A
		// shorter array makes the index past its end throw ArrayIndexOutOfBoundsException.
		this.fServiceStatusCode = Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 2]);
	}

	public String getServiceName() {
		return this.fServiceName;
	}

	public String getServiceDisplayName() {
		return this.fServiceDisplayName;
	}

	public int getServiceStatusCode() {
		return this.fServiceStatusCode;
	}

	@Override
	public int getItemCount() {
		return this.getBaseItemCount() + 3;
	}
}
