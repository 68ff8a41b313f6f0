/*
 * Snapshots a log file and its rotated backup, then compares a current snapshot with a cached one
 * to decide whether a rotation happened and what to read from each file. match() first settles the
 * rotation state and backup result from the backup files, then matchCacheTargetFile() fills in the
 * target result from that state. The answer is a MatchingResult whose getters report READ_NONE for
 * both files once the state is ERROR.
 */
package com.sollerel.ucs.watch.textlog;

import java.io.File;

public class WatchTargetCache_LogRotation3 extends WatchTargetCache {

    enum RotationTypeCode {
        OFF, // Not rotate
        ON, // Rotate
        ERROR; // Not detected.
    }

    /**
     * One file's state at snapshot time; all three values stay false or zero until startup reads a
     * regular file.
     */
    class TargetFile {
        private boolean m_Exists;
        private long m_Length;
        private long m_LastModified;

        TargetFile() {
            init();
        }

        private void init() {
            m_Exists = false;
            m_Length = 0;
            m_LastModified = 0;
        }

        void startup(File inFile) {
            // isFile() is false both for a missing path and for a directory, so either records as
            // absent with zeros.
            if ( null == inFile || ( !inFile.isFile() ) ) {
                init();
            } else {
                m_Exists = inFile.exists();
                m_Length = inFile.length();
                m_LastModified = inFile.lastModified();
            }
        }

        boolean exists() {
            return m_Exists;
        }

        long length() {
            return m_Length;
        }

        long lastModified() {
            return m_LastModified;
        }
    }

    /**
     * The target result starts as READ_NONE and is set later by matchCacheTargetFile; the error
     * reason stays empty unless an ERROR path sets it.
     */
    class MatchingResult {
        // Rotation ? (On or Off(or Error))
        private RotationTypeCode m_Rotation;
        // Result of reading target file.
        private MatchingResultTypeCode m_TargetMatchingResult;
        // Result of reading backup file.
        private MatchingResultTypeCode m_BackupMatchingResult;

        private String m_ErrorReason;

        MatchingResult(RotationTypeCode inRotation ,
                MatchingResultTypeCode inBackupMatchingResult) {
            m_Rotation = inRotation;
            m_TargetMatchingResult = MatchingResultTypeCode.READ_NONE;
            m_BackupMatchingResult = inBackupMatchingResult;

            m_ErrorReason = "";
        }

        RotationTypeCode getRotation() {
            return m_Rotation;
        }

        MatchingResultTypeCode getTargetMatchingResult() {
            // An ERROR state masks whatever was stored, so callers read nothing from either file.
            if ( m_Rotation == RotationTypeCode.ERROR ) {
                return MatchingResultTypeCode.READ_NONE;
            }
            return m_TargetMatchingResult;
        }

        MatchingResultTypeCode getBackupMatchingResult() {
            if ( m_Rotation == RotationTypeCode.ERROR ) {
                return MatchingResultTypeCode.READ_NONE;
            }
            return m_BackupMatchingResult;
        }

        String getErrorReason() {
            return m_ErrorReason;
        }

        private void setRotation(RotationTypeCode value) {
            m_Rotation = value;
        }

        private void setTargetMatchingResult(MatchingResultTypeCode value) {
            m_TargetMatchingResult = value;
        }

        private void setErrorReason(String value) {
            m_ErrorReason = value;
        }
    }

    /**
     * These get their objects from init(), which the base constructor runs before this class's
     * field initializers; adding an initializer here would overwrite them after that call.
     */
    private TargetFile m_TargetFile;
    private TargetFile m_BackupFile;

    public WatchTargetCache_LogRotation3(File inTargetFile , File inBackupFile ,
            boolean inDoStartup) {
        super(inTargetFile);

        // Without startup both snapshots stay absent; used as the cache in match, that leads to
        // READ_ALL for any backup and target that now exist.
        if ( inDoStartup ) {
            startup(inTargetFile , inBackupFile);
        }
    }

    @Override
    protected void init() {
        m_TargetFile = new TargetFile();
        m_BackupFile = new TargetFile();
    }

    private void startup(File inTargetFile , File inBackupFile) {
        m_TargetFile.startup(inTargetFile);
        m_BackupFile.startup(inBackupFile);
    }

    public String getTargetFilePath() {
        return getKey();
    }

    TargetFile getTargetFile() {
        return m_TargetFile;
    }

    TargetFile getBackupFile() {
        return m_BackupFile;
    }

    /**
     * Same sorted-by-path lookup as the base; the cast holds because the array holds only this
     * type.
     */
    public static WatchTargetCache_LogRotation3 binarySearch(
            WatchTargetCache_LogRotation3[] inTargets , WatchTargetCache_LogRotation3 inKey) {
        return (WatchTargetCache_LogRotation3) WatchTargetCache.binarySearch(inTargets ,
                inKey);
    }

    public MatchingResult match(WatchTargetCache_LogRotation3 inCache) {
        MatchingResult tmpResult;
        // A newly appeared backup counts as a rotation; a backup whose time went forward since the
        // cache is checked by size, an unchanged time means no rotation, and a time that went back
        // is an error.
        if ( m_BackupFile.exists() ) {
            if ( inCache.getBackupFile().exists() ) {
                if ( inCache.getBackupFile().lastModified() < getBackupFile()
                        .lastModified() ) {
                    // Compare cache data and target file data.
                    // タイムスタンプが大きい方が新しいので、キャッシュとのタイムスタンプを比較し、キャッシュよりもタイムスタンプが新しければ正常。
                    tmpResult = matchCacheBackupFile(inCache);
                } else if ( inCache.getBackupFile().lastModified() == getBackupFile()
                        .lastModified() ) {
                    // Unread.
                    tmpResult = new MatchingResult(RotationTypeCode.OFF ,
                            MatchingResultTypeCode.READ_NONE);
                } else {
                    tmpResult = new MatchingResult(RotationTypeCode.ERROR ,
                            MatchingResultTypeCode.READ_NONE);
                    tmpResult.setErrorReason("Timestamp reversal of backup file.");
                }
            } else {
                // if ( false == inCache.getBackupFile().exists() ) then Rotation.
                tmpResult = matchCacheBackupFile(inCache);
            }
        } else {
            // No backup file, so no rotation.
            tmpResult = new MatchingResult(RotationTypeCode.OFF ,
                    MatchingResultTypeCode.READ_NONE);
        }

        // Must run after the backup step, since the target result depends on the rotation state it
        // chose; it may also turn that state into ERROR.
        tmpResult = matchCacheTargetFile(inCache , tmpResult);

        return tmpResult;
    }

    /**
     * Compares the cached target's length with the current backup's, since after a rotation the
     * backup is the old target: cached 400 and backup 500 bytes gives ON with READ_FROM_CACHESIZE,
     * equal sizes give ON with READ_NONE, a cached target longer than the backup gives ERROR.
     */
    private MatchingResult matchCacheBackupFile(WatchTargetCache_LogRotation3 inCache) {
        MatchingResult tmpResult;

        if ( inCache.getTargetFile().exists() ) {
            if ( inCache.getTargetFile().length() < getBackupFile().length() ) {
                // ターゲットファイルのファイルサイズがキャッシュより小さい場合は、ローテートしたものとみなす。
                // ローテートするとサイズが小さくなるため（おそらく）。
                // When the file size of the target file is smaller than the cache, it is considered to have rotated.
                // (Because the log file size becomes smaller when rotated.)
                tmpResult = new MatchingResult(RotationTypeCode.ON ,
                        MatchingResultTypeCode.READ_FROM_CACHESIZE);
            } else if ( inCache.getTargetFile().length() == getBackupFile()
                    .length() ) {
                // 未読。バックアップファイルのファイルサイズがキャッシュと等しい場合は未読とみなす。
                // Unread. Treat backup file as unread if the file size of the backup file is equal to the cache.
                tmpResult = new MatchingResult(RotationTypeCode.ON ,
                        MatchingResultTypeCode.READ_NONE);
            } else {
                // ターゲットファイルのファイルサイズがキャッシュよりも大きい場合は、謎のP。
                // Error.
                tmpResult = new MatchingResult(RotationTypeCode.ERROR ,
                        MatchingResultTypeCode.READ_NONE);
                tmpResult.setErrorReason("Size decrement of backup file on log rotation.");
            }
        } else {
            // No cached target file: rotated, read the whole backup file.
            tmpResult = new MatchingResult(RotationTypeCode.ON ,
                    MatchingResultTypeCode.READ_ALL);
        }

        return tmpResult;
    }

    /**
     * Sets the target result from the rotation state: with ON the whole current target is read;
     * with OFF the cached and current target lengths are compared the same way as for the backup,
     * e.g. cached 200 and now 260 bytes gives READ_FROM_CACHESIZE; with ERROR nothing here changes
     * the stored READ_NONE.
     */
    private MatchingResult matchCacheTargetFile(
            WatchTargetCache_LogRotation3 inCache , MatchingResult inMatchingResult) {
        // When the current target is absent the result becomes READ_NONE for any rotation state.
        if ( m_TargetFile.exists() ) {
            if ( inMatchingResult.getRotation() == RotationTypeCode.OFF ) {
                if ( inCache.getTargetFile().exists() ) {
                    if ( inCache.getTargetFile().length() < getTargetFile()
                            .length() ) {
                        // バックアップファイルはローテートしていないので、読み込まなくてよい。
                        inMatchingResult.setTargetMatchingResult(
                                MatchingResultTypeCode.READ_FROM_CACHESIZE);
                    } else if ( inCache.getTargetFile().length() == getTargetFile()
                            .length() ) {
                        // 未読。ターゲットファイルのファイルサイズがキャッシュと等しい場合は未読とみなす。
                        // バックアップファイルはローテートしていないので、読み込まなくてよい。
                        inMatchingResult.setTargetMatchingResult(
                                MatchingResultTypeCode.READ_NONE);
                    } else {
                        // ローテートせずにターゲットファイルのファイルサイズがキャッシュよりも大きい場合は、謎のP
                        inMatchingResult.setRotation(RotationTypeCode.ERROR);
                        // The stored target result stays READ_NONE here, and the getters mask it
                        // anyway once the state is ERROR.
                        inMatchingResult.setErrorReason("Size decrement of target file.");
                    }
                } else {
                    // if ( false == inCache.getTargetFile().exists() ) then Non watch info.
                    // Rotation Off なのにターゲットファイルのキャッシュがないということは
                    // ログ収集のタイミングとしては、ローテート直後と思われる。
                    inMatchingResult.setTargetMatchingResult(
                            MatchingResultTypeCode.READ_ALL);
                }
            } else if ( inMatchingResult.getRotation() == RotationTypeCode.ON ) {
                // 全件読む前提。バックアップファイルの未読部分とターゲットファイルのファイルサイズ分を読む。
                inMatchingResult.setTargetMatchingResult(MatchingResultTypeCode.READ_ALL);
            }
        } else {
            // Target file does not exist: nothing to read.
            inMatchingResult.setTargetMatchingResult(MatchingResultTypeCode.READ_NONE);
        }

        return inMatchingResult;
    }
}
