/*
 * Carries an operation request, a function code plus a variable list of string arguments, and
 * converts it to and from a BSTRX. The arguments are packed into a nested BSTRX whose plain string
 * fills a single item, so the outer record has two own items whatever the argument count.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

import java.util.Arrays;

public class OperationMonitorRecord extends AbstractUCSMonitorRecord{

	/**
	 * オペレーション監視用レコードタイプ
	 */
	public static final int RECTYPECODE = 2001;
	
	/**
	 * 変更通知
	 */
	public static final int FUNC_CD_CHANGE_NOTIFICATION = 100;
	
	
	/**
	 * [BSTRX0] 機能コード
	 */
	private int fFunctionCD;

	/**
	 * [BSTRX1] 引数 [BSTRX]
	 */
	private String[] fArguments;

	
	/**
	 * オペレーション監視用レコード
	 * @param inFunctionCD 機能コード
	 * @param inArguments 引数
	 */
	public OperationMonitorRecord(int inFunctionCD, String... inArguments) {
		super(RECTYPECODE);
		this.fFunctionCD = inFunctionCD;
		// Copying the varargs array keeps later changes to the caller's array out of this record;
		// a call with no arguments stores an empty array, and a null array throws
		// NullPointerException.
		this.fArguments = Arrays.copyOf(inArguments, inArguments.length);	//防御コピー
	}
	
	/**
	 * オペレーション監視用レコード
	 * @param inBSTRX BSTRX
	 */
	public OperationMonitorRecord(BSTRX inBSTRX) {
		this.setEncodeString(inBSTRX);
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	public String getEncodeString() {

		//=========================================
		//BSTRX文字列に変換
		//=========================================
		BSTRX tmpBSTRX = new BSTRX(this.getItemCount());
		
		//親クラスのパラメータを取得
		super.getParameter(tmpBSTRX);
		
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 0, String.valueOf(this.fFunctionCD));
		// The nested BSTRX is sized to the argument count, so zero arguments give an empty nested
		// list.
		BSTRX tmpBSTRX2 = new BSTRX(this.fArguments.length);
		tmpBSTRX2.setItems(this.fArguments);
		tmpBSTRX.getItemList().set(this.getBaseItemCount() + 1, tmpBSTRX2.getPlain());  //引数はBSTRXのプレーン文字列として1項目に格納
		
		return tmpBSTRX.getBase64Extension();
		
	}

	/**
	 * { @inheritDoc }
	 */
	@Override
	public void setEncodeString(BSTRX inBSTRX) {
		//親クラスのset
		super.setParameter(inBSTRX);
		
		//**********************************************
		//BSTRXの0番目以降を読み取ってパラメータ設定
		//**********************************************
		
		this.fFunctionCD	= Integer.parseInt(inBSTRX.getItems()[this.getBaseItemCount() + 0]);
		BSTRX tmpBSTRX = new BSTRX();
		// Reverses the packing in getEncodeString: the plain string item is parsed back into the
		// argument array.
		tmpBSTRX.setPlain(inBSTRX.getItems()[this.getBaseItemCount() + 1]);
		this.fArguments = tmpBSTRX.getItems();
	}

	
	/**
	 * 全アイテムの数を取得する
	 * @return アイテムの数
	 */
	@Override
	public int getItemCount() {
		return super.getBaseItemCount() + 2;  //親クラスのBSTRXの数 + 自分のBSTRXの数
	}

	
}
