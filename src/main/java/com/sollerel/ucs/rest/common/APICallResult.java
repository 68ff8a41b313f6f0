/*
 * Captures one HTTP exchange from an HttpURLConnection into fields that are set only in the
 * constructor: status, reason message, URL, headers, the caller's request ID, and the response and
 * error bodies decoded as UTF-8. The package-private constructor does all reading up front,
 * pulling the normal body only on status 200 and the error stream in every case, so later getters
 * never touch the connection. The isHTTP_ methods compare the stored status with HttpURLConnection
 * constants, and toString renders everything as labeled sections for logging.
 */
package com.sollerel.ucs.rest.common;

import com.sollerel.bridge.common.ConvertMethod;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;
import java.util.Map;

/**
 * 各APIをcallした結果.
 * 各APIをcallした結果を保持するクラス。
 */
public class APICallResult {

	/** 行区切り子.  */
	private static final String LINE_SEPARATOR = System.getProperty("line.separator");

	// ----------------------------------------------------------
	//   内部変数の定義
	// ----------------------------------------------------------
	/** HTTPステータスコード  */
	private int m_HttpStatus;

	/** HTTPのコンテントのデータ.  */
	private String m_ContentString = null;

	/** HTTPのエラーコンテントのデータ */
	private String m_ErrorContentString = null;

	/** リクエストを送信したURL. */
	private String m_RequestURL = null;

	/** リクエストID. */
	private String m_RequestID = null;

	/** レスポンスのメッセージ. */
	private String m_ResponseMessage = null;

	/** レスポンスヘッダーのデータ. */
	private Map<String, List<String>> m_ResponseProperties = null;

	/**
	 * コンストラクタ.
	 *
	 * @param inHttpURLConnection HTTPコネクション
	 * @param inRequestID リクエストID
	 * @throws IOException 入出力で発生した例外
	 */
	APICallResult (HttpURLConnection inHttpURLConnection, final String inRequestID) throws IOException {
		// Holds whichever stream is currently open so the finally block can close it if reading
		// throws.
		InputStream tmpInputStream = null;
		try {

			m_RequestID = inRequestID;
			// getResponseCode sends the request if it has not been sent yet and may throw
			// IOException, in which case no object is created.
			m_HttpStatus = inHttpURLConnection.getResponseCode();
			m_ResponseMessage = inHttpURLConnection.getResponseMessage();
			m_RequestURL = inHttpURLConnection.getURL().toString();
			m_ResponseProperties = inHttpURLConnection.getHeaderFields();

			// On any status other than 200 the normal body is not read, and m_ContentString stays
			// null.
			if (isHTTP_OK()) {
				tmpInputStream = inHttpURLConnection.getInputStream();
				if (tmpInputStream != null) {
					m_ContentString = ConvertMethod.convertUTF8Byte2String(readAllOfInputStream(tmpInputStream));
					tmpInputStream.close();
				}
			}
			// The error stream is read whatever the status; HttpURLConnection returns null here
			// when there is no error body, which leaves m_ErrorContentString null.
			tmpInputStream = inHttpURLConnection.getErrorStream();
			if (tmpInputStream != null) {
				m_ErrorContentString = ConvertMethod.convertUTF8Byte2String(readAllOfInputStream(tmpInputStream));
				tmpInputStream.close();
			}
		} finally {
			// Covers an exception thrown after a stream was opened but before its own close call.
			if (tmpInputStream != null) {
				tmpInputStream.close();
			}
		}
	}

	/**
	 * レスポンスヘッダーの情報を返す.
	 *
	 * <pre>レスポンスヘッダーのキーにコロンと値を付け、文字列を返す</pre>
	 *
	 * @return レスポンスヘッダーの情報
	 */
	private String getResponseProperties () {
		StringBuffer tmpResult = new StringBuffer();

		for (String tmpKey : m_ResponseProperties.keySet()) {
			tmpResult.append(tmpKey);
			tmpResult.append(":");
			for (String tmpValue : getResponseProperty(tmpKey)) {
				tmpResult.append(tmpValue);
				tmpResult.append(",");
			}
			// Drops the trailing comma, so a Content-Type key with values text/html and
			// charset=UTF-8 becomes Content-Type:text/html,charset=UTF-8; with an empty value list
			// it removes the colon instead.
			tmpResult.setLength(tmpResult.length() - 1);
			tmpResult.append(LINE_SEPARATOR);
		}
		return tmpResult.toString();
	}

	/**
	 * レスポンスヘッダーの指定したキーの値を取得する.
	 *
	 * @param inKey 設定値を取得するキー
	 * @return レスポンスヘッダーの指定したキーの値
	 */
	public String[] getResponseProperty(final String inKey) {
		// A missing key gives an empty array rather than null, so callers can loop over the result
		// directly.
		if (!m_ResponseProperties.containsKey(inKey)) {
			return new String[0];
		}
		List<String> tmpValue = m_ResponseProperties.get(inKey);
		return tmpValue.toArray(new String[tmpValue.size()]);
	}

	/**
	 * 入力ストリームの読み取り.
	 *
	 * @param inInputStream 入力ストリーム
	 * @return 読み込んだストリームの配列
	 * @throws IOException 入出力例外
	 */
	private byte[] readAllOfInputStream (InputStream inInputStream) throws IOException
	{
		// Reads in chunks of up to 102400 bytes and grows the result by allocating a new array per
		// chunk and copying both parts; a 250000-byte body read in full chunks arrives as 102400,
		// 102400 and 45200 bytes, giving arrays of 102400, 204800 and 250000 bytes.
		final int tmpReadRequestSize = 100*1024;
		byte[] tmpReadBuffer = new byte[tmpReadRequestSize];
		byte[] tmpResult = new byte[0];

		// A null stream yields an empty array, not null.
		if (inInputStream == null) {
			return tmpResult;
		}

		while (true) {
			// ストリームの最後に達したら、-1が返ってくる。
			// readの第3引数に渡したByte配列のサイズ以内の読み込み量でデータが読み込まれることが仕様。
			int tmpReadSize = inInputStream.read(tmpReadBuffer, 0, tmpReadRequestSize);
			if (tmpReadSize < 0) {
				// ストリームの最後まで達した場合はbreakを行う。
				break;
			}

			byte[] tmpBytes = new byte[tmpResult.length + tmpReadSize];
			System.arraycopy(tmpResult, 0, tmpBytes, 0, tmpResult.length);
			System.arraycopy(tmpReadBuffer, 0, tmpBytes, tmpResult.length, tmpReadSize);
			tmpResult = tmpBytes;
		}

		return tmpResult;
	}

	/**
	 * HTTPステータスコードを返す.
	 *
	 * @return HTTPステータスコード
	 */
	public int getHttpStatus() {
		return m_HttpStatus;
	}

	/**
	 * レスポンスのメッセージを返す.
	 *
	 * @return レスポンスのメッセージ
	 */
	public String getResponseMessage() {
		return m_ResponseMessage;
	}

	/**
	 * コンテントのデータを返す.
	 *
	 * @return コンテントのデータ
	 */
	public String getContent() {
		return m_ContentString;
	}

	/**
	 * エラーコンテントのデータを返す.
	 *
	 * @return エラーコンテントのデータ
	 */
	public String getErrorContent() {
		return m_ErrorContentString;
	}

	/**
	 * リクエストURLを返す.
	 *
	 * @return リクエストURL
	 */
	public String getRequestURL() {
		return m_RequestURL;
	}

	/**
	 * HTTP_OKステータスか否か判定する.
	 *
	 * @return HTTP_OKの場合、true
	 */
	public boolean isHTTP_OK() {
		// Only exactly 200 counts, so 201 or 204 return false, and for those the constructor skips
		// the body.
		if (m_HttpStatus == HttpURLConnection.HTTP_OK) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP_BAD_REQUESTステータス(400)か否か判定する.
	 *
	 * @return HTTP_BAD_REQUESTの場合、true
	 */
	public boolean isHTTP_BAD_REQUEST() {
		if (m_HttpStatus == HttpURLConnection.HTTP_BAD_REQUEST) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP_UNAUTHORIZEDステータス(401)か否か判定する.
	 *
	 * @return HTTP_UNAUTHORIZEDの場合、true
	 */
	public boolean isHTTP_UNAUTHORIZED() {
		if (m_HttpStatus == HttpURLConnection.HTTP_UNAUTHORIZED) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP_FORBIDDENステータス(403)か否か判定する.
	 *
	 * @return HTTP_FORBIDDENの場合、true
	 */
	public boolean isHTTP_FORBIDDEN() {
		if (m_HttpStatus == HttpURLConnection.HTTP_FORBIDDEN) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP_NOT_FOUNDステータス(404)か否か判定する.
	 *
	 * @return HTTP_NOT_FOUNDの場合、true
	 */
	public boolean isHTTP_NOT_FOUND() {
		if (m_HttpStatus == HttpURLConnection.HTTP_NOT_FOUND) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP_INTERNAL_ERRORステータス(500)か否か判定する.
	 *
	 * @return HTTP_INTERNAL_ERRORの場合、true
	 */
	public boolean isHTTP_INTERNAL_ERROR() {
		if (m_HttpStatus == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			return true;
		}
		return false;
	}

	/**
	 * HTTP_UNAVAILABLEステータス(503)か否か判定する.
	 *
	 * @return HTTP_UNAVAILABLEの場合、true
	 */
	public boolean isHTTP_UNAVAILABLE() {
		if (m_HttpStatus == HttpURLConnection.HTTP_UNAVAILABLE) {
			return true;
		}
		return false;
	}

	/**
	 * 文字列出力を行う.
	 *
	 * @return 文字列
	 */
	@Override
	public String toString() {
		StringBuffer tmpResult = new StringBuffer();
		tmpResult.append("[Request URL]");
		tmpResult.append(LINE_SEPARATOR);
		// StringBuffer.append writes a null field as the text null, so [Content] shows null for
		// any non-200 response.
		tmpResult.append(m_RequestURL);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append("[Request ID]");
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(m_RequestID);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append("[Http Response Code]");
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(m_HttpStatus);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append("[Response Message]");
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(m_ResponseMessage);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append("[ResponseHeaders]");
		tmpResult.append(LINE_SEPARATOR);
		// Each header line already ends with LINE_SEPARATOR, so this adds a blank line before
		// [Content].
		tmpResult.append(getResponseProperties());
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append("[Content]");
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(m_ContentString);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append("[Error Content]");
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(m_ErrorContentString);
		tmpResult.append(LINE_SEPARATOR);
		tmpResult.append(LINE_SEPARATOR);

		return tmpResult.toString();
	}

}
