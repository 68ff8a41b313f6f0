package com.sollerel.ucs.resource;

/**
 * 製品のバージョン情報クラス.
 */
public class UCSVersion {

	/** メジャー. */
	private static final int s_Major 	= 1;

	/** マイナー. */
	private static final int s_Minor 	= 19;

	/** ビルド番号. */
	private static final int s_Build 	= 0;

	/** リビジョン. */
	private static final int s_Revision = 0;

	/**
	 * 連結文字なしの製品のバージョン情報を返す.
	 *
	 * <pre>
	 * 連結したバージョン情報の出力形式は、以下の通り。
	 *   【例】バージョン2.00.00.04の場合：02000004
	 * </pre>
	 *
	 * @return 連結文字なしの製品のバージョン情報
	 */
	public static String getVersionFixString() {
		StringBuffer tmpResult = new StringBuffer();
		buildVersionFixString(s_Major, tmpResult);
		buildVersionFixString(s_Minor, tmpResult);
		buildVersionFixString(s_Build, tmpResult);
		buildVersionFixString(s_Revision, tmpResult);

		return tmpResult.toString();
	}

	/**
	 * メジャー、マイナー、ビルド番号を連結した連結文字なしの製品のバージョン情報を返す.
	 *
	 * <pre>
	 * 連結したバージョン情報の出力形式は、以下の通り。
	 *   【例】バージョン2.00.00.04の場合：020000
	 * </pre>
	 *
	 * @return メジャー、マイナー、ビルド番号を連結した連結文字なしの製品のバージョン情報
	 */
	public static String getVersionFixString6() {
		StringBuffer tmpResult = new StringBuffer();
		buildVersionFixString(s_Major, tmpResult);
		buildVersionFixString(s_Minor, tmpResult);
		buildVersionFixString(s_Build, tmpResult);

		return tmpResult.toString();
	}

	/**
	 * 連結文字なしの製品のバージョン情報を返す.
	 *
	 * <pre>
	 * バージョン情報の出力形式は、以下の通り。
	 *   【例】バージョン1.16.00.06の場合：1160006
	 * </pre>
	 *
	 * @return 連結文字なしの製品のバージョン情報
	 */
	public static int getVersionInt() {
		// The leading zero is lost in the number: "01190000" becomes 1190000.
		return Integer.parseInt(getVersionFixString());
	}

	/**
	 * 製品のバージョン情報を返す.
	 *
	 * <pre>
	 * バージョン情報の出力形式は、以下の通り。
	 *   【例】
	 *   バージョン1.16.00.06の場合：01.16.00.06
	 *   バージョン1.16.01.00の場合：01.16.01.00
	 * </pre>
	 *
	 * @return 製品のバージョン情報
	 */
	public static String getVersionString() {
		StringBuffer tmpResult = new StringBuffer();
		buildVersionFixString(s_Major, tmpResult);
		tmpResult.append(".");
		buildVersionFixString(s_Minor, tmpResult);
		tmpResult.append(".");
		buildVersionFixString(s_Build, tmpResult);
		tmpResult.append(".");
		buildVersionFixString(s_Revision, tmpResult);

		return tmpResult.toString();

	}

	/**
	 * 製品のフルバージョン情報を返す.(ex. Version01.16.00.06)
	 * @return ソフトウェアのフルバージョン情報
	 */
	public static String getVersionFullString() {
		StringBuffer tmpResult = new StringBuffer();
		tmpResult.append("Version");
		tmpResult.append(getVersionString());
		return tmpResult.toString();
	}

	/**
	 * バージョン文字列を生成する.
	 * <pre>
	 * バージョンに付与するプリフィックスを設定する。
	 *
	 *   値が１桁の場合は 2文字になるように '0' が付与され、
	 *   値が２桁以上の場合はプリフィックス無しで出力する。
	 *
	 *   [Example]
	 *   1 -> 01
	 * </pre>
	 * @param inVersion バージョン.
	 * @param inBuffer  バージョン文字列を構築するためのバッファ.
	 */
	private static void buildVersionFixString(final int inVersion, final StringBuffer inBuffer) {
		// Only values below 10 are padded, so every part is exactly two characters only while it
		// stays in 0..99; 100 would print "100" and shift the fixed offsets used elsewhere.
		if (inVersion < 10) {
			inBuffer.append("0");
		}
		inBuffer.append(inVersion);
	}

	/**
	 * 製品のバージョン情報を返す.
	 *
	 * <pre>
	 * バージョン情報に"0"連結しない出力形式は、以下の通り。
	 *   【例】バージョン1.00.00.17の場合：1.0.0.17
	 * </pre>
	 *
	 * @return 製品のバージョン情報
	 */
	public static String getVersionStringZeroSuppress() {
		StringBuffer tmpResult = new StringBuffer();
		tmpResult.append(s_Major);
		tmpResult.append(".");
		tmpResult.append(s_Minor);
		tmpResult.append(".");
		tmpResult.append(s_Build);
		tmpResult.append(".");
		tmpResult.append(s_Revision);
		return tmpResult.toString();
	}

	/**
	 * 引数に項目数を指定すると連結文字なしのバージョン文字列を先頭からその項目数分返す.
	 * <pre>
	 *【入力と出力の例】
	 *     入力：なし
	 *     出力：01190000（※デフォルトは全てを返す）
	 *
	 *     入力：3
	 *     出力：011900（※先頭から3項目（6桁）まで返す）
	 *
	 *     入力：-1
	 *     出力：01190000（※全て返す）
	 *
	 *     入力：a
	 *     出力：なし（※終了コード1で終了する）
	 *
	 * </pre>
	 *
	 * @param args 1つ目に項目数を文字列で設定する（1と2と3のみサポート、他は全てを返す）
	 */
	public static void main(final String[] args) {
		// The length cuts below assume each part is two characters: 1 gives "01", 2 gives "0119",
		// 3 gives "011900". Any other integer, such as 0, -1 or 4, prints the full "01190000".
		StringBuffer tmpBuffer = new StringBuffer(getVersionFixString());
		if (args.length > 0) {
			try {
				int tmpArg0 = Integer.parseInt(args[0]);
				if (tmpArg0 == 1) {
					tmpBuffer.setLength(tmpArg0 * 2);	// 01
				} else if (tmpArg0 == 2) {
					tmpBuffer.setLength(tmpArg0 * 2);	// 0119
				} else if (tmpArg0 == 3) {
					tmpBuffer.setLength(tmpArg0 * 2);	// 011900
				}
			} catch (Throwable th) {
				// 数値に変換できない場合などは異常終了
				System.exit(1);
			}
		}
		System.out.println(tmpBuffer.toString());
		// Exit code 0 on success; a non-numeric argument exits with 1 instead.
		System.exit(0);
	}

}
