/*
 * Holds the other-file cleanup settings from UCSConditionSRV_RemoveFile.ini: a delete interval and
 * a list of six-field CSV entries. The constructor loads the file and, if it does not exist, seeds
 * it from INIConditionSRV and saves it at once. Unlike INIConditionSRV it can be re-read with
 * reload and edited through addOtherFile and removeOtherFile, which change memory only until save
 * is called; checkOtherFileCSV classifies a single entry.
 */
package com.sollerel.ucs.condition;

import com.sollerel.bridge.common.CSV;
import com.sollerel.bridge.common.CheckMethod;
import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/*
 * IniFile(UCSConditionSRV_RemoveFile.ini)から読み取ったUCSCondition_RemoveFile固有のシステムプロパティ項目を保持する
 * 
 * プロパティの読み込みはコンストラクタとreload()で行う
 * プロパティの書き込みは、save() で行う
 * 妥当性チェックは、check()で行い、エラー時には指定のExceptionを投げる
 */
public class INIConditionSRV_RemoveFile {

	/**
	 * Result of checkOtherFileCSV: Valid_Disable marks an entry that is well-formed but whose
	 * third field is false.
	 */
	public static enum CheckResult {Invalid, Valid_Disable, Valid};
	
	/** INIFile */
	private INIFile fINIFile;

	/** インスタンス (本クラスはSingleton) */
	private static final INIConditionSRV_RemoveFile INSTANCE =
		new INIConditionSRV_RemoveFile();

	/** プロパティファイル名 */
	private final String FILE_NAME =
		"UCSConditionSRV_RemoveFile.ini";

	/** プロパティファイルパス */
	private final String FILE_PATH =
		INIConfig.getINIFileFolderPath();

	private final String KEYWORD_OTHERFILE_DELETE_INTERVAL_HOURS = "OtherFileDeleteIntervalHours";
	private final String KEYWORD_OTHERFILES = "OtherFiles";

	private final int DEFAULT_OTHERFILE_DELETE_INTERVAL_HOURS = 1;
	
	private int fOtherFileDeleteIntervalHours;
	
	private List<CSV> fOtherFiles = new ArrayList<CSV>();

	/**
	 * インスタンスを返す。
	 */
	public static INIConditionSRV_RemoveFile getInstance() {
		return INSTANCE;
	}

	/**
	 * コンストラクタ。<br>
	 * プロパティを読み込み、ファイルが存在しなければUCSConditionSRV.iniの値で作成する。
	 */
	private INIConditionSRV_RemoveFile() {
		// INIFileのインスタンス生成（読み込み）
		this.fINIFile = new INIFile(this.FILE_PATH, this.FILE_NAME, false);

		// Loading comes first so that createIfNotExists can replace the loaded values with
		// INIConditionSRV's when the file is absent.
		this.doLoad();
		
		this.createIfNotExists();
	}
	
	/**
	 * Reparses everything and returns true only when refresh reports true; otherwise the current
	 * values stay as they are.
	 */
	public boolean reload() {
		if(this.fINIFile.refresh()) {
			this.doLoad();
			return true;
		} else {
			return false;
		}
	}
	
	private void doLoad() {
		this.fOtherFileDeleteIntervalHours =
			this.fINIFile.getINIRecord(this.KEYWORD_OTHERFILE_DELETE_INTERVAL_HOURS).getIntSingleValue(this.DEFAULT_OTHERFILE_DELETE_INTERVAL_HOURS);
		
		String[] tmpOtherFiles =
				this.fINIFile.getINIRecord(this.KEYWORD_OTHERFILES).getParams();
		// Cleared first so that a reload replaces the entries instead of appending duplicates.
		this.fOtherFiles.clear();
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
		// OtherFileDeleteIntervalHours
		if (this.fOtherFileDeleteIntervalHours < 1) {
			throw new InvalidParameterException(this.FILE_NAME, this.KEYWORD_OTHERFILE_DELETE_INTERVAL_HOURS, String.valueOf(this.fOtherFileDeleteIntervalHours));
		}
	}

	/**
	 * プロパティを保存する
	 */
	public void save() {
		// OtherFileDeleteIntervalHours
		this.fINIFile.getINIRecord(this.KEYWORD_OTHERFILE_DELETE_INTERVAL_HOURS).setSingleValue(String.valueOf(this.fOtherFileDeleteIntervalHours));

		// Converts each entry back to its string form, replacing all OtherFiles parameters with
		// the current list.
		List<String> tmpList = new ArrayList<String>();
		for(CSV tmpCSV : this.fOtherFiles) {
			tmpList.add(tmpCSV.getCSVString());
		}
		this.fINIFile.getINIRecord(this.KEYWORD_OTHERFILES).setParamList(tmpList);
		
		// 上記の値をFileに書き出し
		this.fINIFile.save("UCS Linux");
	}

	public boolean exists() {
		return this.fINIFile.getINIAttribute().getExists();
	}
	
	public void addOtherFile(String inDirPath, String inFileNameRegular, int inIntervalHour, boolean inDeleteSubDir, boolean inDeleteEmptyDir) {
		// Field order is directory, file name regex, flag, interval hours, delete-subdirectory
		// flag, delete-empty-directory flag; index 2 is always true here, so checkOtherFileCSV
		// never reports this entry as Valid_Disable.
		CSV tmpCSV = new CSV(new String[] {inDirPath,
				inFileNameRegular,
				String.valueOf(true),
				String.valueOf(inIntervalHour),
				String.valueOf(inDeleteSubDir),
				String.valueOf(inDeleteEmptyDir)});
		this.fOtherFiles.add(tmpCSV);
	}
	
	public CSV removeOtherFile(int index) {
		// Removes by position and returns the removed entry; an index outside the list throws
		// IndexOutOfBoundsException, and the file changes only after save.
		return this.fOtherFiles.remove(index);
	}

	public int getOtherFileDeleteIntervalHours() {
		return this.fOtherFileDeleteIntervalHours;
	}

	public List<CSV> getOtherFiles() {
		return this.fOtherFiles;
	}

	public void createIfNotExists() {
		if(!this.exists()) {
			INIConditionSRV tmpINIConditionSRV = INIConditionSRV.getInstance();
			
			this.fOtherFileDeleteIntervalHours = tmpINIConditionSRV.getOtherFileDeleteIntervalHours();
			// Assigns INIConditionSRV's list object itself, so from here on both singletons share
			// one list.
			this.fOtherFiles = tmpINIConditionSRV.getOtherFiles();
			
			// Writes the new file immediately, so the next start finds it and reads it instead of
			// copying again.
			this.save();
		}
	}
	
	public static CheckResult checkOtherFileCSV(CSV inCSV) {
		// Fewer than six fields or a blank directory is Invalid; fields after the sixth are
		// ignored.
		if (inCSV.getItems().length < 6) return CheckResult.Invalid;
		if (inCSV.getItems()[0].trim().length() == 0) return CheckResult.Invalid;
		
		try {
			// Compiled only to prove the regex is valid; the pattern is discarded.
			Pattern.compile(inCSV.getItems()[1]);
		} catch (PatternSyntaxException e) {
			return CheckResult.Invalid;
		}

		if (!CheckMethod.isBooleanString(inCSV.getItems()[2])) return CheckResult.Invalid;
		
		if (!CheckMethod.isInt(inCSV.getItems()[3])) return CheckResult.Invalid;
		// Reached only after isInt accepted the text; zero is allowed, negatives are Invalid.
		if (Integer.parseInt(inCSV.getItems()[3]) < 0) return CheckResult.Invalid;
		
		if (!CheckMethod.isBooleanString(inCSV.getItems()[4])) return CheckResult.Invalid;
		if (!CheckMethod.isBooleanString(inCSV.getItems()[5])) return CheckResult.Invalid;
		
		// Example: fields /data, .*\.tmp, false, 12, true, false pass every check and give
		// Valid_Disable; with true in the third field the result is Valid.
		if (!Boolean.parseBoolean(inCSV.getItems()[2])) {
			return CheckResult.Valid_Disable;
		} else {
			return CheckResult.Valid;
		}
	}
	
}
