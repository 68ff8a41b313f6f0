/*
 * Loads the condition service settings from UCSConditionSRV.ini in the INI folder into one eagerly
 * created instance. The private constructor opens the file and calls doLoad once, passing each
 * key's documented initial value to getIntSingleValue as its default; nothing in this class
 * reloads the values later. check enforces the ranges and throws InvalidParameterException on the
 * first bad key, and save writes the six numeric keys back. The OtherFiles list and its interval
 * are read here but neither checked nor saved; INIConditionSRV_RemoveFile takes them over when its
 * own file does not exist.
 */
package com.sollerel.ucs.condition;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;

/*
 * IniFile(UCSConditionSRV.ini)から読み取ったUCSCondition固有のシステムプロパティ項目を保持する
 * 
 * プロパティの読み込みはコンストラクタのみ
 * プロパティの書き込みは、save() で行う
 * 各プロパティはGetterでのみ取得することが可能
 * 妥当性チェックは、check()でのみ行い、エラー時には指定のExceptionを投げる
 */
public final class INIConditionSRV {

	/** INIFile */
	private INIFile fINIFile;

	/** インスタンス (本クラスはSingleton) */
	private static final INIConditionSRV INSTANCE =
		new INIConditionSRV();

	/** プロパティファイル名 */
	private final String FILE_NAME =
		"UCSConditionSRV.ini";

	/** プロパティファイルパス */
	private final String FILE_PATH =
		INIConfig.getINIFileFolderPath();

	/**
	 * サービス開始時にこのキーに設定された秒数だけWaitします。<br>
	 * Type : Integer<br>
	 * Initial : 30
	 */
	private int fStartWaitSeconds;

	/**
	 * 作業が終ったデータ、例外発生したデータが保存されるMonitorFileを消す間隔を設定します（単位:時間）。<br>
	 * Initial : 1
	 */
	private int fMonitorFileDeleteIntervalHours;

	/**
	 * TrashフォルダのMonitorFileのうち、ファイル更新日時からこのキーの時間以上経過したものを削除します。<br>
	 * 0の場合、経過時間に関わらず削除します。<br>
	 * Initial : 6
	 */
	private int fMonitorFileKeepLimitHours;

	/**
	 * Queueフォルダにある例外動作のMonitorFileのうち、ファイル更新日時からこのキーの時間以上経過したものを削除します。<br>
	 * UCSConditionでは、この時間より古い例外動作のMonitorFileは例外動作という情報を失います。<br>
	 * Initial : 240
	 */
	private int fExceptionMonitorFileKeepLimitHours;

	/**
	 * UCSのログファイルを消す間隔を設定します（単位:時間）。<br>
	 * Initial : 24
	 */
	private int fUCSLogFileDeleteIntervalHours;

	/**
	 * ファイル更新日からこのキーに指定した日数以上経過したUCSログファイルを消していきます。<br>
	 * Initial : 5
	 */
	private int fUCSLogFileKeepLimitDays;
	
	/**
	 * Read from OtherFileDeleteIntervalHours with default 1;
	 * INIConditionSRV_RemoveFile.createIfNotExists copies it, and its range check is done in that
	 * class.
	 */
	private int fOtherFileDeleteIntervalHours;
	
	/**
	 * One CSV per OtherFiles parameter line, in file order; an empty parameter array leaves the
	 * list empty.
	 */
	private List<CSV> fOtherFiles = new ArrayList<CSV>();

	/**
	 * インスタンスを返す。
	 */
	public static INIConditionSRV getInstance() {
		// The instance is built during class initialization, so the first call reads the file, and
		// a failure while doing so reaches the caller as ExceptionInInitializerError.
		return INIConditionSRV.INSTANCE;
	}

	/**
	 * コンストラクタ。<br>
	 * プロパティの読み込みはこのメソッドにて実装する。
	 */
	private INIConditionSRV() {
		// INIFileのインスタンス生成（読み込み）
		this.fINIFile = new INIFile(this.FILE_PATH, this.FILE_NAME, false);

		// Values are read only here, so edits to the file take effect at the next process start.
		this.doLoad();
	}

	private void doLoad() {
		this.fStartWaitSeconds =
			this.fINIFile.getINIRecord("ServiceStartWaitSeconds").getIntSingleValue(30);

		this.fMonitorFileDeleteIntervalHours =
			this.fINIFile.getINIRecord("MonitorFileDeleteIntervalHours").getIntSingleValue(1);

		this.fMonitorFileKeepLimitHours =
			this.fINIFile.getINIRecord("MonitorFileKeepLimitHours").getIntSingleValue(6);

		this.fExceptionMonitorFileKeepLimitHours =
			this.fINIFile.getINIRecord("ExceptionMonitorFileKeepLimitHours").getIntSingleValue(240);

		this.fUCSLogFileDeleteIntervalHours =
			this.fINIFile.getINIRecord("UCSLogFileDeleteIntervalHours").getIntSingleValue(24);

		this.fUCSLogFileKeepLimitDays =
			this.fINIFile.getINIRecord("UCSLogFileKeepLimitDays").getIntSingleValue(5);
		
		this.fOtherFileDeleteIntervalHours =
			this.fINIFile.getINIRecord("OtherFileDeleteIntervalHours").getIntSingleValue(1);

		// Each line becomes a CSV through setCSVString; no field is validated here.
		String[] tmpOtherFiles =
				this.fINIFile.getINIRecord("OtherFiles").getParams();
		for (String line : tmpOtherFiles) {
			CSV tmpCSV = new CSV();
			tmpCSV.setCSVString(line);
			this.fOtherFiles.add(tmpCSV);
		}
	}

	/**
	 * プロパティの設定内容のバリデーションチェックを行う。
	 *
	 * @exception InvalidParameterException バリデーションエラー
	 */
	public void check() throws InvalidParameterException {

		// ServiceStartWaitSeconds
		if (this.fStartWaitSeconds < 0) {
			// Zero is allowed and makes init's wait end at once.
			throw new InvalidParameterException(this.FILE_NAME, "ServiceStartWaitSeconds", String.valueOf(this.fStartWaitSeconds));
		}

		// MonitorFileDeleteIntervalHours
		if (this.fMonitorFileDeleteIntervalHours < 1) {
			// Intervals must be at least 1 hour because they become Timer periods, and Timer
			// rejects a period of zero.
			throw new InvalidParameterException(this.FILE_NAME, "MonitorFileDeleteIntervalHours", String.valueOf(this.fMonitorFileDeleteIntervalHours));
		}

		// MonitorFileKeepLimitHours
		if (this.fMonitorFileKeepLimitHours < 0) {
			// Zero passes, so MonitorFileDeleteTask then deletes any matching Trash file modified
			// before the sweep began.
			throw new InvalidParameterException(this.FILE_NAME, "MonitorFileKeepLimitHours", String.valueOf(this.fMonitorFileKeepLimitHours));
		}
		
		// ExceptionMonitorFileKeepLimitHours
		if (this.fExceptionMonitorFileKeepLimitHours < 0) {
			// Zero passes, so Queue files with the exception or ignore suffix are deleted
			// regardless of age.
			throw new InvalidParameterException(this.FILE_NAME, "ExceptionMonitorFileKeepLimitHours", String.valueOf(this.fExceptionMonitorFileKeepLimitHours));
		}
		
		// UCSLogFileDeleteIntervalHours
		if (this.fUCSLogFileDeleteIntervalHours < 1) {
			// Same lower bound as the monitor interval; 24 makes LogFileDeleteTask run once a day.
			throw new InvalidParameterException(this.FILE_NAME, "UCSLogFileDeleteIntervalHours", String.valueOf(this.fUCSLogFileDeleteIntervalHours));
		}

		// UCSLogFileKeepLimitDays
		if (this.fUCSLogFileKeepLimitDays < 0) {
			// Zero passes, so every matching log file modified before the sweep is deleted.
			throw new InvalidParameterException(this.FILE_NAME, "UCSLogFileKeepLimitDays", String.valueOf(this.fUCSLogFileKeepLimitDays));
		}

	}

	/**
	 * プロパティを保存する
	 */
	public void save() {

		// ServiceStartWaitSeconds
		this.fINIFile.getINIRecord("ServiceStartWaitSeconds").setSingleValue(String.valueOf(this.fStartWaitSeconds));

		// MonitorFileDeleteIntervalHours
		this.fINIFile.getINIRecord("MonitorFileDeleteIntervalHours").setSingleValue(String.valueOf(this.fMonitorFileDeleteIntervalHours));

		// MonitorFileKeepLimitHours
		this.fINIFile.getINIRecord("MonitorFileKeepLimitHours").setSingleValue(String.valueOf(this.fMonitorFileKeepLimitHours));

		// ExceptionMonitorFileKeepLimitHours
		this.fINIFile.getINIRecord("ExceptionMonitorFileKeepLimitHours").setSingleValue(String.valueOf(this.fExceptionMonitorFileKeepLimitHours));

		// UCSLogFileDeleteIntervalHours
		this.fINIFile.getINIRecord("UCSLogFileDeleteIntervalHours").setSingleValue(String.valueOf(this.fUCSLogFileDeleteIntervalHours));

		// UCSLogFileKeepLimitDays
		this.fINIFile.getINIRecord("UCSLogFileKeepLimitDays").setSingleValue(String.valueOf(this.fUCSLogFileKeepLimitDays));

		// 上記の値をFileに書き出し
		this.fINIFile.save("UCS Linux");

	}

	public int getStartWaitSeconds() {
		return this.fStartWaitSeconds;
	}

	public int getMonitorFileDeleteIntervalHours() {
		return this.fMonitorFileDeleteIntervalHours;
	}

	public int getMonitorFileKeepLimitHours() {
		return this.fMonitorFileKeepLimitHours;
	}

	public int getExceptionMonitorFileKeepLimitHours() {
		return this.fExceptionMonitorFileKeepLimitHours;
	}

	public int getUCSLogFileDeleteIntervalHours() {
		return this.fUCSLogFileDeleteIntervalHours;
	}

	public int getUCSLogFileKeepLimitDays() {
		return this.fUCSLogFileKeepLimitDays;
	}

	/**
	 * Package-private, read when seeding UCSConditionSRV_RemoveFile.ini.
	 */
	int getOtherFileDeleteIntervalHours() {
		return fOtherFileDeleteIntervalHours;
	}

	/**
	 * Returns the list object itself, not a copy, so changes through the result also change this
	 * instance's list.
	 */
	List<CSV> getOtherFiles() {
		return fOtherFiles;
	}
	
}
