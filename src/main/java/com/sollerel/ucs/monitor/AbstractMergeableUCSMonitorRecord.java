/*
 * Adds a watcher status to monitor records that subclasses know how to merge. The status reads as
 * good only after setWatcherStatus(true). The typed constructor starts it at unknown.
 */
package com.sollerel.ucs.monitor;

/**
 * マージ可能なモニター情報
 */
public abstract class AbstractMergeableUCSMonitorRecord extends AbstractUCSMonitorRecord
{
	public final static int WATCHERSTATUS_GOOD = 100;
	public final static int WATCHERSTATUS_ERROR = 500;
	public final static int WATCHERSTATUS_UNKNOWN = 900;

	/**
	 * After the default constructor this stays 0, which matches no constant, so
	 * isWatcherStatusGood returns false.
	 */
	protected int fWatcherStatus;

	// デフォルトコンストラクタ
	public AbstractMergeableUCSMonitorRecord()
	{
	}

	// コンストラクタ
	public AbstractMergeableUCSMonitorRecord(int inRecTypeCode)
	{
		super(inRecTypeCode);

		fWatcherStatus = WATCHERSTATUS_UNKNOWN;
	}

	/**
	 * 情報をマージする
	 * 
	 * @param inRecord
	 *            自身と等しいレコードタイプのMergeableUCSMonitorRecord
	 */
	public abstract void merge(AbstractMergeableUCSMonitorRecord inRecord);

	/** ステータスを取得する */
	public boolean isWatcherStatusGood()
	{
		if (fWatcherStatus == WATCHERSTATUS_GOOD)
		{
			return true;
		}
		return false; // WATCHERSTATUS_ERROR, WATCHERSTATUS_UNKNOWN
	}

	/** ステータスを設定する */
	public void setWatcherStatus(boolean isGood)
	{
		// A false argument records an error, so this method cannot put the status back to unknown.
		if (isGood)
		{
			fWatcherStatus = WATCHERSTATUS_GOOD;
		}
		else
		{
			fWatcherStatus = WATCHERSTATUS_ERROR;
		}
	}

	public int getWatcherStatus()
	{
		return fWatcherStatus;
	}
}
