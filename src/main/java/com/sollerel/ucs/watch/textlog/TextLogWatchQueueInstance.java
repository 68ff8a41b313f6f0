/*
 * Holds per-target state for a text log watch worker: the settings object, a sorted array of watch
 * target caches, a one-shot first-run flag and a list of files whose read errors were alerted.
 * reachNextAlertTime throttles repeat alerts per file path using the configured error interval,
 * and removeAlertFile drops a path so its next error alerts at once. A successful reloadINIFile
 * empties the caches and alert list and re-arms the first-run flag.
 */
package com.sollerel.ucs.watch.textlog;

import com.sollerel.ucs.common.AbstractWorkerQueueInstance;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class TextLogWatchQueueInstance extends AbstractWorkerQueueInstance
{
	/* INITTextLogWatch_Target	*/
	private INITextLogWatch_Target m_INIFile;
	
	private boolean m_1stTime;
	
	/* Watch Target Caches	*/	
	private WatchTargetCache[]      m_Caches;
	
	/* エラーアラートの送信時間を格納する	*/
	/**
	 * チェックしたディレクトリ＆対象ファイル名の組み合わせと、次回実行時間
	 */
	private class AlertFile
	{
		private String m_FilePath;
		private long   m_NextAlertTime;
		public AlertFile(String inFilePath)
		{
			m_FilePath = inFilePath;
			
			setNextAlertTime();
		}
		
		public String getFilePath()
		{
			return m_FilePath;
		}
		public long   getNextAlertTime()
		{
			return m_NextAlertTime;
		}
		
		/* 現在時刻をもとにして指定された間隔を足した時間をセット	*/
		public void setNextAlertTime()
		{
			setNextAlertTime(new Date().getTime());
		}
		
		public void setNextAlertTime(long inBaseTime)
		{
			// Minutes become milliseconds in long arithmetic; with an interval of 5 and base time
			// T, the next alert is due at T + 300000.
			m_NextAlertTime = inBaseTime + m_INIFile.getErrorIntervalMinutes()*60L*1000L;
		}
	}
	
	private List<AlertFile>     m_AlertFileList;
	
	/**
	 * Constructer
	 * 
	 *  
	 */
	public TextLogWatchQueueInstance(INITextLogWatch_Target inINIFile)
	{
		super();
		
		m_INIFile = inINIFile;
		
		m_AlertFileList = new ArrayList<AlertFile>();
		
		initialize();
	}

	/**
	 * Set params
	 */
	private void initialize()
	{
		m_Caches = new WatchTargetCache[0];
		m_AlertFileList.clear();
		
		m_1stTime = true;
	}
	
	public INITextLogWatch_Target getINIFile()
	{
		return m_INIFile;
	}
	
	/**
	 * TextLogWatch.iniをリロードし、成功したら各種パラメータを初期化
	 */
	public boolean reloadINIFile()
	{
		if (m_INIFile.reload())
		{
			initialize();
			return true;
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * ＜機能＞
	 * 初回起動かの判断を行う
	 * 
	 * 初回のみtrue
	 * 
	 * ＜補足＞
	 * 
	 * この関数は１回のみTrueが返る
	 */
	public boolean is1stTime()
	{
		// True only on the first call after construction or a successful reload, because the flag
		// is cleared on that call.
		if (m_1stTime)
		{
			m_1stTime = false;
			return true;
		}
		return false;
	}
	
	public WatchTargetCache getCache(WatchTargetCache inCurrent)
	{
		// binarySearch needs m_Caches sorted by the same ordering, which setCaches ensures; a
		// negative index means no equal cache exists.
		int tmpIndex = Arrays.binarySearch(m_Caches, inCurrent);
		if (tmpIndex < 0)
		{
			return null;
		}
		return m_Caches[tmpIndex];
	}
	public void setCaches(WatchTargetCache[] inCaches)
	{
		m_Caches = inCaches;
		// Sorts the caller's array in place, since m_Caches keeps the same reference.
		Arrays.sort(m_Caches);
	}
	
	/**
	 * ＜機能＞
	 * 指定したファイルの次回アラート送信時間をもとに、指定したファイルを処理して良いかどうかを判断する
	 * 
	 * この機能で条件を満たした場合はそのフラグをアラート送信しないフラグとしてセットされる
	 */
	public boolean reachNextAlertTime(String inReadErrorFilePath)
	{
		/* 登録済みのファイルが登録されているかをチェック	*/
		for (AlertFile tmpAlertFile : m_AlertFileList)
		{
			long tmpNow = new Date().getTime();
			/* 同じファイルの場合	*/
			if (inReadErrorFilePath.equals(tmpAlertFile.getFilePath()))
			{
				/* 次回実行時間を過ぎていた場合	*/
				if (tmpNow >= tmpAlertFile.getNextAlertTime())
				{
					// The interval restarts from now, not from the old deadline, so a file that
					// keeps failing alerts at most once per interval.
					tmpAlertFile.setNextAlertTime(tmpNow);
					return true;
				}
				
				/* 次回実行時間を過ぎていない場合	*/
				else
				{
					return false;
				}

			}
		}
		
		/* 未登録の場合	*/
		m_AlertFileList.add(new AlertFile(inReadErrorFilePath));
		return true;
	}
	
	/**
	 * 指定したファイルのアラート情報を削除する
	 */
	public boolean removeAlertFile(String inReadErrorFilePath)
	{
		// Iterating over a copy lets the list be changed inside the loop; only the first matching
		// entry is removed.
		for (AlertFile tmpAlertFile : m_AlertFileList.toArray(new AlertFile[0]))
		{
			/* 同じファイルの場合	*/
			if (inReadErrorFilePath.equals(tmpAlertFile.getFilePath()))
			{
				m_AlertFileList.remove(tmpAlertFile);
				return true;
			}
		}
		
		return false;
	}
}
