/*
 * Keeps an in-memory copy of the threshold definition INI file and writes changes back to it under
 * a file lock. One instance loads every record in doLoad: an upload number and, for Node and
 * Owner, a define number, raw condition strings for each monitored item and raw TextLog except
 * strings. Every public getter first calls refresh, which takes the lock and reloads everything
 * when the file's last-modified time differs from the one recorded at the last load. The typed
 * condition arrays are parsed lazily from the raw strings and cached until the next reload. Each
 * save method locks, refreshes, and writes only when the caller's number differs from the stored
 * one.
 */
package com.sollerel.ucs.definition;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.LockFile;
import com.sollerel.ucs.monitor.AbstractMergeableUCSMonitorRecord;
import com.sollerel.ucs.monitor.CPUBusyMonitorRecord;
import com.sollerel.ucs.monitor.DiskBusyMonitorRecord;
import com.sollerel.ucs.monitor.DiskSpaceMonitorRecord;
import com.sollerel.ucs.monitor.PhysicalMemoryMonitorRecord;
import com.sollerel.ucs.monitor.VirtualMemoryMonitorRecord;

import java.io.File;

/**
 * ini-File: UCSDefineUp.ini 一般閾値定義ファイル操作クラス
 *
 */
public class INIDefineUp {

  /** ファイル名(*.ini) */
  private static final String FILE_NAME = "UCSDefineUp.ini";
  /** ファイルパス **/
  private static final String FILE_PATH = INIConfig.getINIFileFolderPath();
  /**
   * Built per instance before the constructor body runs, so doLoad can read its timestamp. It
   * depends on FILE_PATH, which is already set because FILE_PATH is declared above INSTANCE and
   * static fields initialize in textual order.
   */
  private final File FILE_OBJ = new File(FILE_PATH, FILE_NAME);  

  /** ファイルの更新を検出する為の最終更新日時 **/
  private long lastModified;
  
  /** INIファイル操作用クラス **/
  private INIFile fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);
  /** インスタンス(Singletonパターン) **/
  private static final INIDefineUp INSTANCE = new INIDefineUp();
  
  /** アップロード値(クライアントサーバ間のINIファイルのバージョン管理) **/
  private int fINIFileUploadNumber;
  
  ///////////////////////////////////////////////////////////////////////////
  ///// ノード関連(Node == 子サーバ)
  ///////////////////////////////////////////////////////////////////////////
  /**
   * Node定義番号
   * 閾値の変更時に利用
   */
  private int fDefineNumber_Node_ErrorCondition;
  /**
   * ErrorConditionリスト文字列表現
   */
  private String[] fECStrings_Node_CPUBusy;
  /**
   * Raw strings as read from the file or as passed to a save method. The typed arrays below are
   * built from these on demand, one element per string in the same order.
   */
  private String[] fECStrings_Node_DiskBusy;
  private String[] fECStrings_Node_DiskSpace;
  private String[] fECStrings_Node_PhysicalMemory;
  private String[] fECStrings_Node_VirtualMemory;
  private String[] fECStrings_Node_TextLog;
  /**
   * ErrorConditionリスト(ABEND,WARNINGは含まない)
   */
  private CPUBusyErrorCondition[] fEC_Node_CPUBusy; 
  /**
   * A null value means not parsed yet. doLoad clears each of these, and the matching getter parses
   * and caches it on first use after a load.
   */
  private DiskBusyErrorCondition[] fEC_Node_DiskBusy;
  private DiskSpaceErrorCondition[] fEC_Node_DiskSpace; 
  private PhysicalMemoryErrorCondition[] fEC_Node_PhysicalMemory; 
  private VirtualMemoryErrorCondition[] fEC_Node_VirtualMemory;
  private TextLogErrorCondition[] fEC_Node_TextLog; 
  /** Node定義番号 */
  private int fDefineNumber_Node_ErrorExcept;
  /**
   * ErrorExceptリスト(TEXT_LOGのABEND,WARNING) 文字列表現
   */
  private String[] fEExStrings_Node_TextLog;
  /**
   * ErrorExceptリスト(TEXT_LOGのABEND,WARNING)
   */
  private TextLogExceptCondition[] fEEx_Node_TextLog;

  
  ///////////////////////////////////////////////////////////////////////////
  ///// オーナー関連(Owner == 親サーバ)
  ///////////////////////////////////////////////////////////////////////////  
  /**
   * Owner定義番号
   * 閾値の変更時に利用
   */
  private int fDefineNumber_Owner_ErrorCondition;
  /**
   * ErrorConditionリスト文字列表現
   */
  private String[] fECStrings_Owner_CPUBusy;  
  /**
   * Owner counterparts of the Node string arrays, read from and written to keys that differ only
   * in the Owner part of the name.
   */
  private String[] fECStrings_Owner_DiskBusy;
  private String[] fECStrings_Owner_DiskSpace;
  private String[] fECStrings_Owner_PhysicalMemory;
  private String[] fECStrings_Owner_VirtualMemory;
  private String[] fECStrings_Owner_TextLog;
  /**
   * ErrorConditionリスト(ABEND,WARNINGは含まない)
   */
  private CPUBusyErrorCondition[] fEC_Owner_CPUBusy;  
  /**
   * Parsed Owner caches, cleared by doLoad and rebuilt by their getters exactly as the Node ones
   * are.
   */
  private DiskBusyErrorCondition[] fEC_Owner_DiskBusy;
  private DiskSpaceErrorCondition[] fEC_Owner_DiskSpace ;
  private PhysicalMemoryErrorCondition[] fEC_Owner_PhysicalMemory;
  private VirtualMemoryErrorCondition[] fEC_Owner_VirtualMemory;
  private TextLogErrorCondition[] fEC_Owner_TextLog;
  /** Owner定義番号 */
  private int fDefineNumber_Owner_ErrorExcept;
  /**
   * ErrorExceptリスト(TEXT_LOGのABEND,WARNING) 文字列表現
   */
  private String[] fEExStrings_Owner_TextLog;
  /**
   * ErrorExceptリスト(TEXT_LOGのABEND,WARNING)
   */  
  private TextLogExceptCondition[] fEEx_Owner_TextLog;

  // *------------------------------- constructor -------------------------------*

  /**
   * コンストラクタ 
   */
  private INIDefineUp() {
    // The first load reads the file directly without taking the lock; later reloads go through
    // refresh, which does lock.
    this.doLoad();
  }
  
  // *------------------------------- static public -------------------------------*

  /*
   * インスタンス(Singletonパターン) 
   */
  public static INIDefineUp getInstance() {
    // The instance is built eagerly, so the file has already been read once the class is
    // initialized.
    return INSTANCE;
  }

  // *------------------------------- private -------------------------------*

  /**
   * INIファイル読み込み処理 
   */
  private void doLoad(){
    // 1) アップロード値
    this.fINIFileUploadNumber = this.fINIFile.getINIRecord("INIFileUploadNumber").getIntSingleValue(-1); 
    ////////////////////////////////////////////////////////////////////
    // Node 関連
    ////////////////////////////////////////////////////////////////////            
    // 2)Node定義番号取得        
    this.fDefineNumber_Node_ErrorCondition = this.fINIFile.getINIRecord("DefineNumber_Node_ErrorCondition").getIntSingleValue(-1);
    // 3)各監視項目のErrorCondition定義
    this.fECStrings_Node_CPUBusy = this.fINIFile.getINIRecord("ErrorConditionStrings_Node_CPUBusy").getParams();
    // Each raw read is paired with clearing its parsed cache, so a reload never leaves a typed
    // array built from the previous file contents; the getters rebuild it from the new strings.
    this.fEC_Node_CPUBusy = null;
    this.fECStrings_Node_DiskBusy = this.fINIFile.getINIRecord("ErrorConditionStrings_Node_DiskBusy").getParams();
    this.fEC_Node_DiskBusy = null;
    this.fECStrings_Node_DiskSpace = this.fINIFile.getINIRecord("ErrorConditionStrings_Node_DiskSpace").getParams();
    this.fEC_Node_DiskSpace = null;
    this.fECStrings_Node_PhysicalMemory = this.fINIFile.getINIRecord("ErrorConditionStrings_Node_PhysicalMemory").getParams();
    this.fEC_Node_PhysicalMemory = null;
    this.fECStrings_Node_VirtualMemory = this.fINIFile.getINIRecord("ErrorConditionStrings_Node_VirtualMemory").getParams();
    this.fEC_Node_VirtualMemory = null;
    this.fECStrings_Node_TextLog = this.fINIFile.getINIRecord("ErrorConditionStrings_Node_TextLog").getParams();
    this.fEC_Node_TextLog = null;
    // 4)Node定義番号取得
    this.fDefineNumber_Node_ErrorExcept = this.fINIFile.getINIRecord("DefineNumber_Node_ErrorExcept").getIntSingleValue(-1);
    // 5)各監視項目のErrorExcept定義
    this.fEExStrings_Node_TextLog = this.fINIFile.getINIRecord("ErrorExceptStrings_Node_TextLog").getParams();
    // TextLog is the only item with an except list, for both Node and Owner.
    this.fEEx_Node_TextLog = null;
    ////////////////////////////////////////////////////////////////////
    // Owner 関連
    ////////////////////////////////////////////////////////////////////
    // 6)Owner定義番号取得        
    this.fDefineNumber_Owner_ErrorCondition = this.fINIFile.getINIRecord("DefineNumber_Owner_ErrorCondition").getIntSingleValue(-1);
    // 7)各監視項目のErrorCondition定義
    this.fECStrings_Owner_CPUBusy = this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_CPUBusy").getParams();
    this.fEC_Owner_CPUBusy = null;
    this.fECStrings_Owner_DiskBusy = this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_DiskBusy").getParams();
    this.fEC_Owner_DiskBusy = null;
    this.fECStrings_Owner_DiskSpace = this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_DiskSpace").getParams();
    this.fEC_Owner_DiskSpace = null;
    this.fECStrings_Owner_PhysicalMemory = this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_PhysicalMemory").getParams();
    this.fEC_Owner_PhysicalMemory = null;
    this.fECStrings_Owner_VirtualMemory = this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_VirtualMemory").getParams();
    this.fEC_Owner_VirtualMemory = null;
    this.fECStrings_Owner_TextLog = this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_TextLog").getParams();
    this.fEC_Owner_TextLog = null;
    // 8)Owner定義番号取得
    this.fDefineNumber_Owner_ErrorExcept = this.fINIFile.getINIRecord("DefineNumber_Owner_ErrorExcept").getIntSingleValue(-1);
    // 9)各監視項目のErrorExcept定義
    this.fEExStrings_Owner_TextLog = this.fINIFile.getINIRecord("ErrorExceptStrings_Owner_TextLog").getParams();
    // This clears the last cache. The timestamp taken right after becomes the baseline doRefresh
    // compares against; if the file is missing, File.lastModified returns 0, so the file appearing
    // later also counts as a change.
    this.fEEx_Owner_TextLog = null;
    // ファイルの更新を検出する為の最終更新日時
    this.lastModified = FILE_OBJ.lastModified();
  }
  
  /**
   * 閾値定義ファイル削除処理
   * この関数実行後はファイルがDisk上に無い為、getInstance()前に実行する事
   */
  public static void delete(){
    // Builds its own File because FILE_OBJ is an instance field. Like any static member call, this
    // first triggers class initialization if needed, which constructs INSTANCE and loads the file
    // before anything is removed.
    File tmpFile = new File(FILE_PATH, FILE_NAME);
    if(tmpFile.exists()){
      // No lock is taken here and the boolean result of File.delete is ignored. INSTANCE keeps
      // what it loaded, and its next refresh sees a timestamp of 0, which differs from the stored
      // one and so leads to a reload.
      tmpFile.delete();
    }
  }  
  
  /**
   * ファイルの更新を検出時にINIファイルを読み込み
   */
  public void refresh(){    
    // A new LockFile is made per call around the shared file. When createLockFile returns false
    // the reload is skipped and the cached values stay as they are.
    LockFile tmpLock = new LockFile(FILE_OBJ);
    try{
      if(tmpLock.createLockFile(true)){
        this.doRefresh();
      }
    }finally{
      // Released in finally on every path, including a failed acquire or an exception thrown while
      // loading.
      tmpLock.release();
    }
  }
  
  /**
   * ファイルの更新を検出時にINIファイルを読み込み - アクセス排他後の単純な処理
   */
  private void doRefresh(){
    // Any difference counts, not only a newer time, so a file replaced by one with an older
    // timestamp also reloads. Example: loaded when the file reported 1000, another process saves
    // and it reports 2000, so the next getter reloads and clears every parsed cache.
    if(this.lastModified != FILE_OBJ.lastModified()){
      // Replaced before doLoad so the records doLoad reads come from a newly constructed INIFile
      // rather than the one built at the previous load.
      this.fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);        
      this.doLoad();      
    }
  }  
  
  // *------------------------------- public set -------------------------------*  

  /**
   * アップロード値の保存変更処理
   * @param inUploadNumber アップロード値
   * @return true:変更あり false:変更なし
   */
  public boolean saveINIFileUploadNumber(int inUploadNumber){
    boolean isChanged;
    LockFile tmpLock = new LockFile(FILE_OBJ);
    try{
      if(tmpLock.createLockFile(true)){
        // Refreshing under the lock first makes the comparison below use the value currently on
        // disk, not one cached before another process wrote the file.
        this.doRefresh(); 
        
        // Equal values skip the write entirely, so the file timestamp is untouched and no reload
        // follows. fINIFileUploadNumber itself is never assigned here; the new value reaches it
        // when a later refresh sees the changed timestamp and reloads.
        if(inUploadNumber != this.fINIFileUploadNumber){
          this.fINIFile.getINIRecord("INIFileUploadNumber").setSingleValue(String.valueOf(inUploadNumber));        
          // lastModified is not updated after this write, which is what makes the next refresh
          // reload the file and pick up the saved number.
          this.fINIFile.save("UCS Linux");
          
          isChanged = true;
        }else{
          isChanged = false;
        }
      }else{
        // When the lock cannot be taken, nothing is written.
        isChanged = false;
      }
    }finally{
      tmpLock.release();
    }
    // false covers both an unchanged number and a lock that could not be taken, so the result
    // alone cannot tell these apart.
    return isChanged;  
  }
  
  /**
   * ErrorCondition定義保存 - Node(子サーバ)
   * @param inDefineNumber 定義番号
   * @param inECStrings_TextLog ErrorConditionリスト文字列表現
   * @param inECStrings_CPUBusy ErrorConditionリスト文字列表現
   * @param inECStrings_DiskBusy ErrorConditionリスト文字列表現
   * @param inECStrings_DiskSpace ErrorConditionリスト文字列表現
   * @param inECStrings_PhysicalMemory ErrorConditionリスト文字列表現
   * @param inECStrings_VirtualMemory ErrorConditionリスト文字列表現
   * @return true:保存 false:非保存(定義内容に変更なし) 
   */
  public boolean saveErrorCondition_Node(int inDefineNumber, 
                                         String[] inECStrings_TextLog,
                                         String[] inECStrings_CPUBusy,
                                         String[] inECStrings_DiskBusy,
                                         String[] inECStrings_DiskSpace,
                                         String[] inECStrings_PhysicalMemory, 
                                         String[] inECStrings_VirtualMemory){
    boolean isSaved;
    LockFile tmpLock = new LockFile(FILE_OBJ);
    try{
      if(tmpLock.createLockFile(true)){
        // Same lock-then-refresh order as saveINIFileUploadNumber, so the define number compared
        // below reflects the file as it is now.
        this.doRefresh(); 
        
        // Only the define number decides whether anything is written. With an unchanged number the
        // six string arrays are ignored even if their contents differ. Example: with 5 stored, a
        // call passing 5 and new CPU strings returns false and writes nothing, while a call
        // passing 6 writes all six lists.
        if(inDefineNumber != this.fDefineNumber_Node_ErrorCondition){
          this.fINIFile.getINIRecord("DefineNumber_Node_ErrorCondition").setSingleValue(String.valueOf(inDefineNumber));          
          this.fDefineNumber_Node_ErrorCondition = inDefineNumber;
          
          this.fINIFile.getINIRecord("ErrorConditionStrings_Node_CPUBusy").setParams(inECStrings_CPUBusy);
          // The caller's array reference is stored as is, so changing that array afterwards
          // changes this cached copy. The parsed fEC_ caches are not cleared here; the write
          // changes the file timestamp, so the next getter's refresh reloads and clears them.
          this.fECStrings_Node_CPUBusy = inECStrings_CPUBusy;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Node_DiskBusy").setParams(inECStrings_DiskBusy);
          this.fECStrings_Node_DiskBusy = inECStrings_DiskBusy;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Node_DiskSpace").setParams(inECStrings_DiskSpace);
          this.fECStrings_Node_DiskSpace = inECStrings_DiskSpace;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Node_PhysicalMemory").setParams(inECStrings_PhysicalMemory);
          this.fECStrings_Node_PhysicalMemory = inECStrings_PhysicalMemory;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Node_VirtualMemory").setParams(inECStrings_VirtualMemory);
          this.fECStrings_Node_VirtualMemory = inECStrings_VirtualMemory;
          // TextLog comes first in the parameter list but is written last; the record keys, not
          // the order, tie each array to its record.
          this.fINIFile.getINIRecord("ErrorConditionStrings_Node_TextLog").setParams(inECStrings_TextLog);
          this.fECStrings_Node_TextLog = inECStrings_TextLog;
          
          // One save call covers the define number and all six lists, so they reach the file
          // together.
          this.fINIFile.save("UCS Linux");
          
          isSaved = true;
        }else{
          isSaved = false;
        }
      }else{
        // When the lock cannot be taken, nothing is written.
        isSaved = false;
      }
    }finally{
      tmpLock.release();
    }
    return isSaved;
  }
   
  /**
   * ErrorCondition定義保存 - Owner(親サーバ)
   * @param inDefineNumber 定義番号
   * @param inECStrings_TextLog ErrorConditionリスト文字列表現
   * @param inECStrings_CPUBusy ErrorConditionリスト文字列表現
   * @param inECStrings_DiskBusy ErrorConditionリスト文字列表現
   * @param inECStrings_DiskSpace ErrorConditionリスト文字列表現
   * @param inECStrings_PhysicalMemory ErrorConditionリスト文字列表現
   * @param inECStrings_VirtualMemory ErrorConditionリスト文字列表現
   * @return true:保存 false:非保存(定義内容に変更なし)
   */
  public boolean saveErrorCondition_Owner(int inDefineNumber, 
                                          String[] inECStrings_TextLog,
                                          String[] inECStrings_CPUBusy,
                                          String[] inECStrings_DiskBusy,
                                          String[] inECStrings_DiskSpace,
                                          String[] inECStrings_PhysicalMemory, 
                                          String[] inECStrings_VirtualMemory){
    boolean isSaved;
    LockFile tmpLock = new LockFile(FILE_OBJ);
    try{
      if(tmpLock.createLockFile(true)){
        this.doRefresh(); 
        
        // Mirrors saveErrorCondition_Node with the Owner keys and fields. The Owner define number
        // is tracked separately, so a Node save neither suppresses nor triggers an Owner save.
        if(inDefineNumber != this.fDefineNumber_Owner_ErrorCondition){
          this.fINIFile.getINIRecord("DefineNumber_Owner_ErrorCondition").setSingleValue(String.valueOf(inDefineNumber));          
          this.fDefineNumber_Owner_ErrorCondition = inDefineNumber;
          
          this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_CPUBusy").setParams(inECStrings_CPUBusy);
          this.fECStrings_Owner_CPUBusy = inECStrings_CPUBusy;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_DiskBusy").setParams(inECStrings_DiskBusy);
          this.fECStrings_Owner_DiskBusy = inECStrings_DiskBusy;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_DiskSpace").setParams(inECStrings_DiskSpace);
          this.fECStrings_Owner_DiskSpace = inECStrings_DiskSpace;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_PhysicalMemory").setParams(inECStrings_PhysicalMemory);
          this.fECStrings_Owner_PhysicalMemory = inECStrings_PhysicalMemory;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_VirtualMemory").setParams(inECStrings_VirtualMemory);
          this.fECStrings_Owner_VirtualMemory = inECStrings_VirtualMemory;
          this.fINIFile.getINIRecord("ErrorConditionStrings_Owner_TextLog").setParams(inECStrings_TextLog);
          this.fECStrings_Owner_TextLog = inECStrings_TextLog;
          
          // As in the Node method, parsed Owner caches stay until the next refresh notices the new
          // timestamp.
          this.fINIFile.save("UCS Linux");
          
          isSaved = true;
        }else{
          isSaved = false;
        }
      }else{
        // The lock was not obtained and nothing was written.
        isSaved = false;
      }
    }finally{
      tmpLock.release();
    }
    return isSaved;
  }
  
  /**
   * ErrorExcept定義保存 - Node(子サーバ)
   * @param inDefineNumber 定義番号
   * @param inEExStrings_TextLog ErrorExceptリスト(TEXT_LOGのABEND,WARNING) 文字列表現
   * @return true:保存 false:非保存(定義内容に変更なし)
   */
  public boolean saveErrorExcept_Node(int inDefineNumber, String[] inEExStrings_TextLog){
    boolean isSaved;
    LockFile tmpLock = new LockFile(FILE_OBJ);
    try{
      if(tmpLock.createLockFile(true)){
        this.doRefresh(); 
        
        // Decided by the Node ErrorExcept number alone, independent of the ErrorCondition number;
        // an equal number means the except strings are not written.
        if(inDefineNumber != this.fDefineNumber_Node_ErrorExcept){
          this.fINIFile.getINIRecord("DefineNumber_Node_ErrorExcept").setSingleValue(String.valueOf(inDefineNumber));
          this.fDefineNumber_Node_ErrorExcept = inDefineNumber;          
          
          this.fINIFile.getINIRecord("ErrorExceptStrings_Node_TextLog").setParams(inEExStrings_TextLog);
          // The parsed fEEx_Node_TextLog cache is left as is; the reload triggered by the next
          // getter after this write clears it.
          this.fEExStrings_Node_TextLog = inEExStrings_TextLog;
          
          this.fINIFile.save("UCS Linux");
          
          isSaved = true;
        }else{
          isSaved = false;
        }
      }else{
        // The lock was not obtained and nothing was written.
        isSaved = false;
      }
    }finally{
      tmpLock.release();
    }
    return isSaved;
  }
  
  /**
   * ErrorExcept定義保存 - Owner(親サーバ)
   * @param inDefineNumber 定義番号
   * @param inEExStrings_TextLog ErrorExceptリスト(TEXT_LOGのABEND,WARNING) 文字列表現
   * @return true:保存 false:非保存(定義内容に変更なし)
   */
  public boolean saveErrorExcept_Owner(int inDefineNumber, String[] inEExStrings_TextLog){
    boolean isSaved;
    LockFile tmpLock = new LockFile(FILE_OBJ);
    try{
      if(tmpLock.createLockFile(true)){
        this.doRefresh(); 
        
        // Same rule, using the Owner ErrorExcept number and Owner keys.
        if(inDefineNumber != this.fDefineNumber_Owner_ErrorExcept){
          this.fINIFile.getINIRecord("DefineNumber_Owner_ErrorExcept").setSingleValue(String.valueOf(inDefineNumber));
          this.fDefineNumber_Owner_ErrorExcept = inDefineNumber;          
          
          this.fINIFile.getINIRecord("ErrorExceptStrings_Owner_TextLog").setParams(inEExStrings_TextLog);
          this.fEExStrings_Owner_TextLog = inEExStrings_TextLog;
          
          this.fINIFile.save("UCS Linux");
          
          isSaved = true;
        }else{
          isSaved = false;
        }
      }else{
        // The lock was not obtained and nothing was written.
        isSaved = false;
      }
    }finally{
      tmpLock.release();
    }
    return isSaved;
  }
  
  // *------------------------------- public get -------------------------------*

  /**
   * アップロード値取得
   */
  public int getINIFileUploadNumber(){
    // Each getter calls refresh first, so every read may take the lock and, after an outside
    // change, reload the whole file.
    this.refresh();
    return this.fINIFileUploadNumber;
  }
  
  /**
   * ErrorCondition定義番号 - Node用
   */
  public int getDefineNumber_Node_ErrorCondition(){
    this.refresh();
    return this.fDefineNumber_Node_ErrorCondition;
  }
  
  /**
   * ErrorCondition定義番号 - Owner用
   */
  public int getDefineNumber_Owner_ErrorCondition(){
      this.refresh();
    return this.fDefineNumber_Owner_ErrorCondition;
  }
  
  /**
   * ErrorExcept定義番号 - Node用
   */
  public int getDefineNumber_Node_ErrorExcept(){
    this.refresh();
    return this.fDefineNumber_Node_ErrorExcept;
  }
  
  /**
   * ErrorExcept定義番号 - Owner用
   */
  public int getDefineNumber_Owner_ErrorExcept(){
    this.refresh();
    return this.fDefineNumber_Owner_ErrorExcept;
  }
  
  /**
   * ErrorConditionリスト - CPUBusy(Node(子サーバ)用)
   */
  public CPUBusyErrorCondition[] getErrorConditions_Node_CPUBusy(){
    this.refresh();
    // A null cache means no parse since the last load. The parsed array is then kept, and the same
    // array object goes to every caller until a reload clears it, so a caller that modifies it
    // affects later readers.
    if(this.fEC_Node_CPUBusy == null){
      this.fEC_Node_CPUBusy = this.getEC_Node_CPUBusy();
    }
    return this.fEC_Node_CPUBusy;
  }
  
  /**
   * ErrorConditionリスト - DiskBusy(Node(子サーバ)用)
   */
  public DiskBusyErrorCondition[] getErrorConditions_Node_DiskBusy(){
    this.refresh();
    if(this.fEC_Node_DiskBusy == null){
      this.fEC_Node_DiskBusy = this.getEC_Node_DiskBusy();
    }
    return this.fEC_Node_DiskBusy;
  }
  
  /**
   * ErrorConditionリスト - DiskSpace(Node(子サーバ)用)
   */
  public DiskSpaceErrorCondition[] getErrorConditions_Node_DiskSpace(){
    this.refresh();
    if(this.fEC_Node_DiskSpace == null){
      this.fEC_Node_DiskSpace = this.getEC_Node_DiskSpace();
    }
    return this.fEC_Node_DiskSpace;
  }
  
  /**
   * ErrorConditionリスト - PhysicalMemory(Node(子サーバ)用)
   */
  public PhysicalMemoryErrorCondition[] getErrorConditions_Node_PhysicalMemory(){
    this.refresh();
    if(this.fEC_Node_PhysicalMemory == null){
      this.fEC_Node_PhysicalMemory = this.getEC_Node_PhysicalMemory();
    }
    return this.fEC_Node_PhysicalMemory;
  }
  
  /**
   * ErrorConditionリスト - VirtualMemory(Node(子サーバ)用)
   */
  public VirtualMemoryErrorCondition[] getErrorConditions_Node_VirtualMemory(){
    this.refresh();
    if(this.fEC_Node_VirtualMemory == null){
      this.fEC_Node_VirtualMemory = this.getEC_Node_VirtualMemory();
    }
    return this.fEC_Node_VirtualMemory;
  }
  
  /**
   * ErrorConditionリスト - TextLog(Node(子サーバ)用)
   */
  public TextLogErrorCondition[] getErrorConditions_Node_TextLog(){
    this.refresh();
    if(this.fEC_Node_TextLog == null){
      // TextLog conditions are reachable only through this getter and its Owner twin; the
      // record-type dispatch below has no TextLog case.
      this.fEC_Node_TextLog = this.getEC_Node_TextLog();
    }
    return this.fEC_Node_TextLog;
  }
  
  /**
   * ErrorConditionリスト - CPUBusy(Owner(親サーバ)用)
   */
  public CPUBusyErrorCondition[] getErrorConditions_Owner_CPUBusy(){
    this.refresh();
    if(this.fEC_Owner_CPUBusy == null){
      this.fEC_Owner_CPUBusy = this.getEC_Owner_CPUBusy();
    }
    return this.fEC_Owner_CPUBusy;
  }
  
  /**
   * ErrorConditionリスト - DiskBusy(Owner(親サーバ)用)
   */
  public DiskBusyErrorCondition[] getErrorConditions_Owner_DiskBusy(){
    this.refresh();
    if(this.fEC_Owner_DiskBusy == null){
      this.fEC_Owner_DiskBusy = this.getEC_Owner_DiskBusy();
    }
    return this.fEC_Owner_DiskBusy;
  }
  
  /**
   * ErrorConditionリスト - DiskSpace(Owner(親サーバ)用)
   */
  public DiskSpaceErrorCondition[] getErrorConditions_Owner_DiskSpace(){
    this.refresh();
    if(this.fEC_Owner_DiskSpace == null){
      this.fEC_Owner_DiskSpace = this.getEC_Owner_DiskSpace();
    }
    return this.fEC_Owner_DiskSpace;
  }
  
  /**
   * ErrorConditionリスト - PhysicalMemory(Owner(親サーバ)用)
   */
  public PhysicalMemoryErrorCondition[] getErrorConditions_Owner_PhysicalMemory(){
    this.refresh();
    if(this.fEC_Owner_PhysicalMemory == null){
      this.fEC_Owner_PhysicalMemory = this.getEC_Owner_PhysicalMemory();
    }
    return this.fEC_Owner_PhysicalMemory;
  }
  
  /**
   * ErrorConditionリスト - VirtualMemory(Owner(親サーバ)用)
   */
  public VirtualMemoryErrorCondition[] getErrorConditions_Owner_VirtualMemory(){
    this.refresh();
    if(this.fEC_Owner_VirtualMemory == null){
      this.fEC_Owner_VirtualMemory = this.getEC_Owner_VirtualMemory();
    }
    return this.fEC_Owner_VirtualMemory;
  }
  
  /**
   * ErrorConditionリスト - TextLog(Owner(親サーバ)用)
   */
  public TextLogErrorCondition[] getErrorConditions_Owner_TextLog(){
    this.refresh();
    if(this.fEC_Owner_TextLog == null){
      this.fEC_Owner_TextLog = this.getEC_Owner_TextLog();
    }
    return this.fEC_Owner_TextLog;
  }
  
  /**
   * ErrorExceptリスト - TextLog(Node(子サーバ)用)
   */
  public TextLogExceptCondition[] getErrorExcepts_Node_TextLog(){
    this.refresh();
    // Except conditions follow the same refresh-then-lazy-parse steps as the condition lists.
    if(this.fEEx_Node_TextLog == null){
      this.fEEx_Node_TextLog = this.getEEx_Node_TextLog();
    }
    return this.fEEx_Node_TextLog;
  }
  
  /**
   * ErrorExceptリスト - TextLog(Owner(親サーバ)用)
   */
  public TextLogExceptCondition[] getErrorExcepts_Owner_TextLog(){
    this.refresh();
    if(this.fEEx_Owner_TextLog == null){
      this.fEEx_Owner_TextLog = this.getEEx_Owner_TextLog();
    }
    return this.fEEx_Owner_TextLog;
  }

  /**
   * 汎用アクセスメソッド - ErrorConditionリスト( Node(子サーバ)用 ) 
   */
  public AbstractErrorCondition[] getErrorConditions_Node(AbstractMergeableUCSMonitorRecord inRecord){
    // レコード種別: 400=DiskSpace, 410=DiskBusy, 500=CPUBusy, 600=PhysicalMemory, 610=VirtualMemory
    switch(inRecord.getRecType()){
      // Each case delegates to the typed getter, so refresh and lazy parsing happen there; the
      // typed array is returned as AbstractErrorCondition[] through array covariance.
      case DiskSpaceMonitorRecord.RECTYPECODE : return this.getErrorConditions_Node_DiskSpace();
      case DiskBusyMonitorRecord.RECTYPECODE : return this.getErrorConditions_Node_DiskBusy();
      case CPUBusyMonitorRecord.RECTYPECODE : return this.getErrorConditions_Node_CPUBusy();
      case PhysicalMemoryMonitorRecord.RECTYPECODE : return this.getErrorConditions_Node_PhysicalMemory();
      case VirtualMemoryMonitorRecord.RECTYPECODE : return this.getErrorConditions_Node_VirtualMemory();
    }
    // Reached for any record type without a case, TextLog included, and yields a new empty array
    // rather than null, so callers can iterate the result without a check.
    return new AbstractErrorCondition[0];
  }

  /**
   * 汎用アクセスメソッド - ErrorConditionリスト ( Owner(親サーバ)用 ) 
   */
  public AbstractErrorCondition[] getErrorConditions_Owner(AbstractMergeableUCSMonitorRecord inRecord){
    // Same mapping as getErrorConditions_Node, reading the Owner lists instead.
    switch(inRecord.getRecType()){
      case DiskSpaceMonitorRecord.RECTYPECODE : return this.getErrorConditions_Owner_DiskSpace();
      case DiskBusyMonitorRecord.RECTYPECODE : return this.getErrorConditions_Owner_DiskBusy();
      case CPUBusyMonitorRecord.RECTYPECODE : return this.getErrorConditions_Owner_CPUBusy();
      case PhysicalMemoryMonitorRecord.RECTYPECODE : return this.getErrorConditions_Owner_PhysicalMemory();
      case VirtualMemoryMonitorRecord.RECTYPECODE : return this.getErrorConditions_Owner_VirtualMemory();
    }
    // Unmatched record types again yield a new empty array.
    return new AbstractErrorCondition[0];
  }  
  
  /**
   * ErrorConditionリスト(CPUBusy) (Node(子サーバ)用)
   */
  private CPUBusyErrorCondition[] getEC_Node_CPUBusy(){
    // Builds one condition per raw string, index for index, so three strings in the file give a
    // three-element array in file order, and an empty string list gives an empty array. Each call
    // parses afresh; the calling getter caches the result.
    CPUBusyErrorCondition[] tmpResult = new CPUBusyErrorCondition[this.fECStrings_Node_CPUBusy.length];
    for(int i=0; i < this.fECStrings_Node_CPUBusy.length; i++){
      tmpResult[i] = new CPUBusyErrorCondition(this.fECStrings_Node_CPUBusy[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(DiskBusy) (Node(子サーバ)用)
   */
  private DiskBusyErrorCondition[] getEC_Node_DiskBusy(){
    DiskBusyErrorCondition[] tmpResult = new DiskBusyErrorCondition[this.fECStrings_Node_DiskBusy.length];
    for(int i=0; i < this.fECStrings_Node_DiskBusy.length; i++){
      tmpResult[i] = new DiskBusyErrorCondition(this.fECStrings_Node_DiskBusy[i]);
    }
    return tmpResult; 
  }
  
  /**
   * ErrorConditionリスト(DiskSpace) (Node(子サーバ)用)
   */
  private DiskSpaceErrorCondition[] getEC_Node_DiskSpace(){
    DiskSpaceErrorCondition[] tmpResult = new DiskSpaceErrorCondition[this.fECStrings_Node_DiskSpace.length];
    for(int i=0; i < this.fECStrings_Node_DiskSpace.length; i++){
      tmpResult[i] = new DiskSpaceErrorCondition(this.fECStrings_Node_DiskSpace[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(PhysicalMemory) (Node(子サーバ)用)
   */
  private PhysicalMemoryErrorCondition[] getEC_Node_PhysicalMemory(){
    PhysicalMemoryErrorCondition[] tmpResult = new PhysicalMemoryErrorCondition[this.fECStrings_Node_PhysicalMemory.length];
    for(int i=0; i < this.fECStrings_Node_PhysicalMemory.length; i++){
      tmpResult[i] = new PhysicalMemoryErrorCondition(this.fECStrings_Node_PhysicalMemory[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(VirtualMemory) (Node(子サーバ)用)
   */
  private VirtualMemoryErrorCondition[] getEC_Node_VirtualMemory(){
    VirtualMemoryErrorCondition[] tmpResult = new VirtualMemoryErrorCondition[this.fECStrings_Node_VirtualMemory.length];
    for(int i=0; i < this.fECStrings_Node_VirtualMemory.length; i++){
      tmpResult[i] = new VirtualMemoryErrorCondition(this.fECStrings_Node_VirtualMemory[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(TextLog) (Node(子サーバ)用)
   */
  private TextLogErrorCondition[] getEC_Node_TextLog(){
    TextLogErrorCondition[] tmpResult = new TextLogErrorCondition[this.fECStrings_Node_TextLog.length];
    for(int i=0; i < this.fECStrings_Node_TextLog.length; i++){
      tmpResult[i] = new TextLogErrorCondition(this.fECStrings_Node_TextLog[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(CPUBusy) (Owner(親サーバ)用)
   */
  private CPUBusyErrorCondition[] getEC_Owner_CPUBusy(){
    // The Owner parsers differ from the Node ones only in the source array they read.
    CPUBusyErrorCondition[] tmpResult = new CPUBusyErrorCondition[this.fECStrings_Owner_CPUBusy.length];
    for(int i=0; i < this.fECStrings_Owner_CPUBusy.length; i++){
      tmpResult[i] = new CPUBusyErrorCondition(this.fECStrings_Owner_CPUBusy[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(DiskBusy) (Owner(親サーバ)用)
   */
  private DiskBusyErrorCondition[] getEC_Owner_DiskBusy(){
    DiskBusyErrorCondition[] tmpResult = new DiskBusyErrorCondition[this.fECStrings_Owner_DiskBusy.length];
    for(int i=0; i < this.fECStrings_Owner_DiskBusy.length; i++){
      tmpResult[i] = new DiskBusyErrorCondition(this.fECStrings_Owner_DiskBusy[i]);
    }
    return tmpResult; 
  }
  
  /**
   * ErrorConditionリスト(DiskSpace) (Owner(親サーバ)用)
   */
  private DiskSpaceErrorCondition[] getEC_Owner_DiskSpace(){
    DiskSpaceErrorCondition[] tmpResult = new DiskSpaceErrorCondition[this.fECStrings_Owner_DiskSpace.length];
    for(int i=0; i < this.fECStrings_Owner_DiskSpace.length; i++){
      tmpResult[i] = new DiskSpaceErrorCondition(this.fECStrings_Owner_DiskSpace[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(PhysicalMemory) (Owner(親サーバ)用)
   */
  private PhysicalMemoryErrorCondition[] getEC_Owner_PhysicalMemory(){
    PhysicalMemoryErrorCondition[] tmpResult = new PhysicalMemoryErrorCondition[this.fECStrings_Owner_PhysicalMemory.length];
    for(int i=0; i < this.fECStrings_Owner_PhysicalMemory.length; i++){
      tmpResult[i] = new PhysicalMemoryErrorCondition(this.fECStrings_Owner_PhysicalMemory[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(VirtualMemory) (Owner(親サーバ)用)
   */
  private VirtualMemoryErrorCondition[] getEC_Owner_VirtualMemory(){
    VirtualMemoryErrorCondition[] tmpResult = new VirtualMemoryErrorCondition[this.fECStrings_Owner_VirtualMemory.length];
    for(int i=0; i < this.fECStrings_Owner_VirtualMemory.length; i++){
      tmpResult[i] = new VirtualMemoryErrorCondition(this.fECStrings_Owner_VirtualMemory[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorConditionリスト(TextLog) (Owner(親サーバ)用)
   */
  private TextLogErrorCondition[] getEC_Owner_TextLog(){
    TextLogErrorCondition[] tmpResult = new TextLogErrorCondition[this.fECStrings_Owner_TextLog.length];
    for(int i=0; i < this.fECStrings_Owner_TextLog.length; i++){
      tmpResult[i] = new TextLogErrorCondition(this.fECStrings_Owner_TextLog[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorExceptリスト(TextLog) (Node(子サーバ)用)
   */
  private TextLogExceptCondition[] getEEx_Node_TextLog(){
    // Except strings become TextLogExceptCondition objects, one per string, in order.
    TextLogExceptCondition[] tmpResult = new TextLogExceptCondition[this.fEExStrings_Node_TextLog.length];
    for(int i=0; i < this.fEExStrings_Node_TextLog.length; i++){
      tmpResult[i] = new TextLogExceptCondition(this.fEExStrings_Node_TextLog[i]);
    }
    return tmpResult;
  }
  
  /**
   * ErrorExceptリスト(TextLog) (Owner(親サーバ)用)
   */
  private TextLogExceptCondition[] getEEx_Owner_TextLog(){
    TextLogExceptCondition[] tmpResult = new TextLogExceptCondition[this.fEExStrings_Owner_TextLog.length];
    for(int i=0; i < this.fEExStrings_Owner_TextLog.length; i++){
      tmpResult[i] = new TextLogExceptCondition(this.fEExStrings_Owner_TextLog[i]);
    }
    return tmpResult;
  }  
  
  /**
   * ErrorConditionリスト(Kicker用)
   * Kicker用はINIファイルで設定不可で固定としている為、別にstaticで定義する。
   */
  static TextLogErrorCondition[] fKickerErrorConditions = null;
  /**
   * The fixed conditions come from TextLogErrorCondition rather than the INI file, so refresh and
   * doLoad never touch this static cache. Once filled on the first call it is kept for the life of
   * the class and shared by all callers.
   */
  public TextLogErrorCondition[] getKickerErrorConditions(){
    if(fKickerErrorConditions == null){
      fKickerErrorConditions = TextLogErrorCondition.getKickerErrorConditions();
    }
    return fKickerErrorConditions;
  }
  
}
