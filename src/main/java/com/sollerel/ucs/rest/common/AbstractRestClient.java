package com.sollerel.ucs.rest.common;

import com.sollerel.ucs.common.INIAgentENV_WebService;
import com.sollerel.ucs.resource.INIResource;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * RESTクライアントの抽象クラス.
 * RESTクライアントの抽象クラスとした実装しています。
 * serviceパッケージ配下のRESTクライアントクラスはこのクラスを継承します。
 *
 */
public abstract class AbstractRestClient {

	/**
	 * リクエストの種別を表す列挙型.
	 */
	public enum RequestMethod {
		/** GETリクエスト */
		GET,
		/** POSTリクエスト */
		POST
	}

	/** 接続のタイムアウト時間 */
	private int m_TimeoutMilliseconds;

	/** 読み込みのタイムアウト時間 */
	private int m_ReadTimeoutMilliseconds;

	/** 暗号化通信アルゴリズム */
	private String m_SSL_Algorithm;

	/** UserAgentの出力値 */
	private String m_UserAgent;

	/** リクエストID */
	private String m_RequestID = "";

	/**
	 * タイムアウト時間をミリ秒で返す.<br>
	 * コネクションのタイムアウトのみ
	 *
	 * @return タイムアウト時間
	 */
	protected int getConnectionTimeoutMilliseconds() {
		return m_TimeoutMilliseconds;
	}
	/**
	 * タイムアウト時間をミリ秒で設定する.<br>
	 * コネクションのタイムアウトのみ
	 * @param inTimeoutMilliseconds タイムアウト時間（ミリ秒）
	 */
	protected void setConnectionTimeoutMilliseconds(final int inTimeoutMilliseconds) {
		this.m_TimeoutMilliseconds = inTimeoutMilliseconds;
	}

	/**
	 * 読み込みのタイムアウト値を返す.
	 * @return 読み込みのタイムアウト値
	 */
	protected int getReadTimeoutMilliseconds() {
		return m_ReadTimeoutMilliseconds;
	}

	/**
	 * 読み込みのタイムアウト値を設定する.
	 * @param inReadTimeoutMilliseconds 読み込みのタイムアウト値
	 */
	protected void setReadTimeoutMilliseconds(final int inReadTimeoutMilliseconds) {
		this.m_ReadTimeoutMilliseconds = inReadTimeoutMilliseconds;
	}

	/**
	 * SSLアルゴリズムを返す.
	 * @return SSLアルゴリズム
	 */
	protected String getSSLAlgorithm() {
		return m_SSL_Algorithm;
	}

	/**
	 * SSLアルゴリズムを設定する.
	 * @param inSSLAlgorithm SSLアルゴリズム
	 */
	protected void setSSLAlgorithm(final String inSSLAlgorithm) {
		this.m_SSL_Algorithm = inSSLAlgorithm;
	}

	/**
	 * ユーザーエージェントの文字列を返す.
	 * @return USER_AGENTの出力文字列
	 */
	protected String getUserAgent() {
		return m_UserAgent;
	}

	/**
	 * ユーザーエージェントの文字列を設定する.
	 * @param inUserAgent USER_AGENTの出力文字列
	 */
	protected void setUserAgent(final String inUserAgent) {
		m_UserAgent = inUserAgent;
	}

	/**
	 * リクエストIDを取得する.
	 * @return リクエストID
	 */
	protected String getRequestID() {
		// Empty string until setRequestID is called, not null.
		return m_RequestID;
	}

	/**
	 * リクエストIDを設定する.
	 * @param inRequestID リクエストID
	 */
	protected void setRequestID(final String inRequestID) {
		m_RequestID = inRequestID;
	}

	/**
	 * コンストラクタ.<br>
	 * タイムアウト値、SSLアルゴリズム、USER_AGENTのデフォルト値を設定する
	 */
	public AbstractRestClient() {

		// Defaults are read once per instance at construction. The setters below change only this
		// instance.
		INIAgentENV_WebService tmpINIAgentENV_WebService = INIAgentENV_WebService.getInstance();
		m_TimeoutMilliseconds = tmpINIAgentENV_WebService.getWebServiceTimeoutMilliseconds();
		m_ReadTimeoutMilliseconds = tmpINIAgentENV_WebService.getWebServiceReadTimeoutMilliseconds();
		m_SSL_Algorithm = tmpINIAgentENV_WebService.getSSLAlgorithm();
		// The user agent has its placeholders already resolved by INIResource.
		m_UserAgent = INIResource.getInstance().getUserAgent();
	}

	/**
	 * GET REST/HTTPリクエストを実行.
	 * @param inURLString URL
	 * @param inRequestHeaders リクエストヘッダー
	 * @throws IOException 入出力例外
	 * @return APIコール結果
	 */
	protected abstract APICallResult doGetRequest(final String inURLString, final RequestHeaders inRequestHeaders) throws IOException;

	/**
	 * POST REST/HTTPリクエストを実行.
	 * @param inURLString URL
	 * @param inRequestHeaders リクエストヘッダー
	 * @param inRequestContent リクエストのコンテントデータ
	 * @throws IOException 入出力例外
	 * @return APIコール結果
	 */
	protected abstract APICallResult doPostRequest(final String inURLString, final RequestHeaders inRequestHeaders, final RequestContent inRequestContent) throws IOException;

	/**
	 * URLストリングを作成する.
	 * @param inFQDN FQDN
	 * @param inPortNumber ポート番号
	 * @return URLストリング
	 */
	protected String getURLString(final String inFQDN, final int inPortNumber) {
		StringBuffer tmpURLString = new StringBuffer();
		if (inPortNumber == 80) {
			tmpURLString.append("http://");
			tmpURLString.append(inFQDN);
		} else if (inPortNumber == 443) {
			tmpURLString.append("https://");
			tmpURLString.append(inFQDN);
		} else {
			tmpURLString.append("http://");
			tmpURLString.append(inFQDN);
			tmpURLString.append(":");
			tmpURLString.append(inPortNumber);
		}

		return tmpURLString.toString();
	}

	/**
	 * URLストリングを作成する (URL階層用).
	 * @param inFQDN FQDN
	 * @param inPortNumber ポート番号
	 * @param inPathNames URL階層の配列
	 * @return URLストリング
	 */
	protected String getURLString(final String inFQDN, final int inPortNumber, final String... inPathNames) {
		StringBuffer tmpURLString = new StringBuffer(getURLString(inFQDN, inPortNumber));
		for (String tmpPathName : inPathNames) {
			tmpURLString.append("/");
			tmpURLString.append(tmpPathName);
		}

		return tmpURLString.toString();
	}

	/**
	 * プラットフォーム標準の相手先ホスト名の検証処理を行う HostnameVerifier を返す.
	 * @return プラットフォーム標準の HostnameVerifier
	 */
	protected HostnameVerifier getDefaultHostnameVerifier() {
		// Returns the platform default verifier unchanged; no host is accepted here beyond what
		// that default allows.
		return HttpsURLConnection.getDefaultHostnameVerifier();
	}

	/**
	 * プラットフォーム標準の相手先証明書の検証を行う TrustManager を返す.
	 * @return プラットフォーム標準の TrustManager
	 */
	protected TrustManager getDefaultTrustManager() {
		try {
			// Initializing with a null KeyStore makes the factory use the platform default trust
			// store. The cast selects the KeyStore overload of init.
			TrustManagerFactory tmpFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmpFactory.init((KeyStore) null);
			// Returns the first X509TrustManager found; any other kinds are skipped.
			for (TrustManager tmpTrustManager : tmpFactory.getTrustManagers()) {
				if (tmpTrustManager instanceof X509TrustManager) {
					return tmpTrustManager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wrapped in an unchecked exception so callers need no throws clause.
			throw new IllegalStateException(e);
		}
		// Reached only when the default factory offers no X509TrustManager.
		throw new IllegalStateException("X509TrustManager not found");
	}

}
