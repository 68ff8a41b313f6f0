/*
 * Carries a display message along with the owner, node and instance it was noticed on, plus a
 * setting code and subject. It serialises them as seven items after the base record items.
 * Decoding accepts shorter item arrays: missing notice owner fields fall back to this record's
 * own, and missing instance, code and subject become empty. shrinkData lets INIMonitorData shorten
 * the message body and subject.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

/**
 * メッセージを表示するためのモニター情報
 */
public abstract class AbstractMessageMonitorRecord extends AbstractUCSMonitorRecord
{
	private String fMessage;

	private String fNoticeOwnerID;
	private String fNoticeOwnerCD;
	private String fNoticeNodeID;
	private String fNoticeInstanceID;
	private String fNoticeCD; // 設定のCD
	private String fSubject; // 設定の件名

	// コンストラクタ
	public AbstractMessageMonitorRecord(int inRecTypeCode, String inMessage)
	{
		this(inRecTypeCode, inMessage, "", "");
	}

	public AbstractMessageMonitorRecord(int inRecTypeCode, String inMessage, String inSubject, String inNoticeCD)
	{

		super(inRecTypeCode);

		fMessage = inMessage;
		// The notice fields copy owner and node from the superclass as they stand right after
		// super(inRecTypeCode), so they name where the message came from.
		fNoticeOwnerID = super.getOwnerID();
		fNoticeOwnerCD = super.getOwnerCD();
		fNoticeNodeID = super.getNodeID();
		fNoticeInstanceID = super.getNodeInstanceID();
		fNoticeCD = inNoticeCD;
		fSubject = inSubject;
	}

	public AbstractMessageMonitorRecord(int inRecTypeCode, String inMessage, String inSubject, String inNoticeCD,
			String inOwnerID, String inOwnerCD, String inNodeID)
	{

		this(inRecTypeCode, inMessage, inSubject, inNoticeCD);

		// These assignments run after this(...) has copied the notice fields. The notice owner and
		// node keep the superclass values, while the record itself moves to the given owner and
		// node with no instance.
		fOwnerID = inOwnerID;
		fOwnerCD = inOwnerCD;
		fNodeID = inNodeID;
		fNodeInstanceID = "";
		fNodeInstanceName = "";
	}

	public AbstractMessageMonitorRecord(BSTRX inBSTRX)
	{
		// Decoding goes through the overridable setEncodeString, so a subclass override runs
		// during construction.
		setEncodeString(inBSTRX);
	}

	// 表示用文字列の生成
	@Override
	public String getEncodeString()
	{
		BSTRX tmpBSTRX = new BSTRX(getItemCount());

		super.getParameter(tmpBSTRX);

		// Message and notice fields take offsets 0 to 6 after the base items, the same offsets
		// setEncodeString reads and getItemCount counts.
		tmpBSTRX.getItemList().set(getBaseItemCount(), fMessage);
		tmpBSTRX.getItemList().set(getBaseItemCount() + 1, fNoticeOwnerID);
		tmpBSTRX.getItemList().set(getBaseItemCount() + 2, fNoticeOwnerCD);
		tmpBSTRX.getItemList().set(getBaseItemCount() + 3, fNoticeNodeID);
		tmpBSTRX.getItemList().set(getBaseItemCount() + 4, fNoticeInstanceID);
		tmpBSTRX.getItemList().set(getBaseItemCount() + 5, fNoticeCD);
		tmpBSTRX.getItemList().set(getBaseItemCount() + 6, fSubject);

		return tmpBSTRX.getBase64Extension();
	}

	// 表示用文字列からの設定
	@Override
	public void setEncodeString(BSTRX inBSTRX)
	{
		super.setParameter(inBSTRX);

		fMessage = inBSTRX.getItems()[getBaseItemCount() + 0];

		// Shorter encodings are accepted. With base count N and exactly N+4 items, the owner
		// fields are read. The instance ID becomes empty because it needs N+5 items, and the code
		// and subject become empty because they need N+7.
		if (inBSTRX.getItems().length < getBaseItemCount() + 4)
		{
			// 項目が足りない場合は、Owner情報はこのレコードのものと同じ
			fNoticeOwnerID = getOwnerID();
			fNoticeOwnerCD = getOwnerCD();
			fNoticeNodeID = getNodeID();
		}
		else
		{
			fNoticeOwnerID = inBSTRX.getItems()[getBaseItemCount() + 1];
			fNoticeOwnerCD = inBSTRX.getItems()[getBaseItemCount() + 2];
			fNoticeNodeID = inBSTRX.getItems()[getBaseItemCount() + 3];
		}

		if (inBSTRX.getItems().length < getBaseItemCount() + 5)
		{
			// 項目が足りない場合は、インスタンスIDは空
			fNoticeInstanceID = "";
		}
		else
		{
			fNoticeInstanceID = inBSTRX.getItems()[getBaseItemCount() + 4];
		}

		if (inBSTRX.getItems().length < getBaseItemCount() + 7)
		{
			// 項目が足りない場合は、Subject、CDは空
			fNoticeCD = "";
			fSubject = "";
		}
		else
		{
			fNoticeCD = inBSTRX.getItems()[getBaseItemCount() + 5];
			fSubject = inBSTRX.getItems()[getBaseItemCount() + 6];
		}
	}

	public String getMessage()
	{
		return fMessage;
	}

	public String getNoticeOwnerID()
	{
		return fNoticeOwnerID;
	}

	public String getNoticeOwnerCD()
	{
		return fNoticeOwnerCD;
	}

	public String getNoticeNodeID()
	{
		return fNoticeNodeID;
	}

	public String getNoticeInstanceID()
	{
		return fNoticeInstanceID;
	}

	public String getNoticeCD()
	{
		return fNoticeCD;
	}

	public String getSubject()
	{
		return fSubject;
	}

	// ノードとの紐付きを削除する
	public void changeOwnerLevel()
	{
		// Only the record's own node link is cleared; the notice node and instance fields keep
		// their values.
		fNodeID = "";
		fNodeInstanceID = "";
		fNodeInstanceName = "";
	}

	@Override
	public int getItemCount()
	{
		return getBaseItemCount() + 7;
	}

	@Override
	public void shrinkData(INIMonitorData inINIMonitorData)
	{
		fMessage = inINIMonitorData.getShrinkMessageBody(fMessage);
		fSubject = inINIMonitorData.getShrinkMessageSubject(fSubject);
	}
}
