/*
 * Represents one owner code's work unit for the monitor-file check queue. The constructor resolves
 * its queue, temp and trash folders from PoolFolder once, and the instance carries mutable delay
 * state. MonitorFileCheckThread keeps one instance per owner and offers that same object to the
 * queue each round, so the delay flag and next-time values set by whoever processes it carry over
 * to later rounds.
 */
package com.sollerel.ucs.agent;

import com.sollerel.ucs.common.AbstractWorkerQueueInstance;
import com.sollerel.ucs.common.PoolFolder;

import java.io.File;

/**
 * MonitorFileCheckQueueInstanceクラス<br>
 */
public class MonitorFileCheckQueueInstance extends AbstractWorkerQueueInstance {

	// キューに登録する処理対象ユニット
	private File m_QueueFolder;
	private File m_TempFolder;
	private File m_TrashFolder;
	private String m_OwnerCD;

	// キューインスタンス間の情報共有
	private boolean m_IsDelayError;
	/**
	 * Set through the public setters by code that processes the instance; this class only stores
	 * them.
	 */
	private long m_NextDelayCheckTime;
	private long m_NextDelayErrorPutTime;

	public MonitorFileCheckQueueInstance(String inOwnerCD) {
		this.m_OwnerCD = inOwnerCD;

		// The folder paths are fixed at construction from the owner code, and the path getters
		// return File.getAbsolutePath of these objects rather than asking PoolFolder again.
		this.m_QueueFolder = new File(PoolFolder.getQueueFolderPath(m_OwnerCD));
		this.m_TempFolder = new File(PoolFolder.getTempFolderPath(m_OwnerCD));
		this.m_TrashFolder = new File(PoolFolder.getTrashFolderPath(m_OwnerCD));

		// The delay state starts cleared, with both next-time values at 0, until processing code
		// sets them.
		this.m_IsDelayError = false;
		this.m_NextDelayCheckTime = 0;
		this.m_NextDelayErrorPutTime = 0;
	}

	/*----------------------------------------------------------------
	 * パブリックメソッドここから
	 *----------------------------------------------------------------
	 */
	public String getOwnerCD() {
		return this.m_OwnerCD;
	}

	/**
	 * キューフォルダパス取得
	 * @return QueueFolderPath
	 */
	public String getQueueFolderPath() {
		return this.m_QueueFolder.getAbsolutePath();
	}

	/**
	 * テンポラリーフォルダパス取得
	 * @return TempFolderPath
	 */
	public String getTempFolderPath() {
		return this.m_TempFolder.getAbsolutePath();
	}

	/**
	 * トラッシュフォルダパス取得
	 * @return TrashFolderPath
	 */
	public String getTrashFolderPath() {
		return this.m_TrashFolder.getAbsolutePath();
	}

	/**
	 * キューフォルダオブジェクト取得
	 * @return QueueFolderFile
	 */
	public File getQueueFolder() {
		return this.m_QueueFolder;
	}

	/**
	 * テンポラリーフォルダオブジェクト取得
	 * @return TempFolderFile
	 */
	public File getTempFolder() {
		return this.m_TempFolder;
	}

	/**
	 * トラッシュフォルダオブジェクト取得
	 * @return TrashFolderFile
	 */
	public File getTrashFolder() {
		return this.m_TrashFolder;
	}

	/**
	 * fIsDelayError取得
	 *
	 * @return fIsDelayError
	 */
	public boolean getIsDelayError() {
		return m_IsDelayError;
	}

	/**
	 * fIsDelayError設定
	 *
	 * @param value
	 */
	public void setIsDelayError(boolean value) {
		m_IsDelayError = value;
	}

	/**
	 * fNextDelayCheckTime取得
	 *
	 * @return fNextDelayCheckTime
	 */
	public long getNextDelayCheckTime() {
		return this.m_NextDelayCheckTime;
	}

	/**
	 * fNextDelayCheckTime設定
	 *
	 * @param value
	 */
	public void setNextDelayCheckTime(long value) {
		this.m_NextDelayCheckTime = value;
	}

	/**
	 * fNextDelayErrorPutTime取得
	 *
	 * @return fNextDelayErrorPutTime
	 */
	public long getNextDelayErrorPutTime() {
		return this.m_NextDelayErrorPutTime;
	}

	/**
	 * fNextDelayErrorPutTime設定
	 *
	 * @param value
	 */
	public void setNextDelayErrorPutTime(long value) {
		this.m_NextDelayErrorPutTime = value;
	}

	/*----------------------------------------------------------------
	 * パブリックメソッドここまで
	 *----------------------------------------------------------------
	 */
}
