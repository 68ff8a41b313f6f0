/*
 * Holds the settings for the text log watch, read once from an INI file in the shared INI folder
 * when the single instance is created. Each of the three values falls back to a default when its
 * record gives none. check() must be called separately to reject out-of-range values with
 * InvalidParameterException; the getters return the values as loaded.
 */
package com.sollerel.ucs.watch.textlog;

import com.sollerel.bridge.common.INIConfig;
import com.sollerel.bridge.common.INIFile;
import com.sollerel.ucs.common.InvalidParameterException;

public final class INITextLogWatch {

    // Constant ///////////////////////////////////////////////////////////////

    private final String FILE_NAME = "UCSTextLogWatch.ini";
    /**
     * An instance field, so it is set before the constructor body runs and is ready for the
     * INIFile created there.
     */
    private final String FILE_PATH = INIConfig.getINIFileFolderPath();

    // Attribute //////////////////////////////////////////////////////////////

    private INIFile fINIFile;

    private String fFolderPathMatchVersion;
    private int    fMaxWorkerThreadCount;
    private int    fWorkerThreadIntervalMilliseconds;

    // singleton //////////////////////////////////////////////////////////////

    private static final INITextLogWatch INSTANCE = new INITextLogWatch();

    /**
     * The instance is built when the class is initialised, so the INI file is read once and later
     * edits to it are not seen.
     */
    public static INITextLogWatch getInstance() {
        return INSTANCE;
    }

    private INITextLogWatch() {
        fINIFile = new INIFile(FILE_PATH, FILE_NAME, false);

        doLoad();
    }

    // Method /////////////////////////////////////////////////////////////////

    private void doLoad() {
        fFolderPathMatchVersion = fINIFile.getINIRecord("FolderPathMatchVersion").getStringSingleValue("010101");
        fMaxWorkerThreadCount   = fINIFile.getINIRecord("MaxWorkerThreadCount"  ).getIntSingleValue(5);
        fWorkerThreadIntervalMilliseconds = fINIFile.getINIRecord("WorkerThreadIntervalMilliseconds").getIntSingleValue(1000);
    }
    /**
     * Validates but does not correct: the first failing setting throws, naming the file, the key
     * and the value read. The version must be one of the two accepted strings and both counts must
     * be at least 1.
     */
    public void check() {
        // 010100 or 010101
        if(!(fFolderPathMatchVersion.equals("010101") || fFolderPathMatchVersion.equals("010100"))) {
            throw new InvalidParameterException(FILE_NAME, "FolderPathMatchVersion", fFolderPathMatchVersion);
        }

        if (fMaxWorkerThreadCount < 1) {
            throw new InvalidParameterException(FILE_NAME, "MaxWorkerThreadCount", String.valueOf(fMaxWorkerThreadCount));
        }

        if (fWorkerThreadIntervalMilliseconds < 1) {
            throw new InvalidParameterException(FILE_NAME, "WorkerThreadIntervalMilliseconds", String.valueOf(fWorkerThreadIntervalMilliseconds));
        }
    }

    // Property ///////////////////////////////////////////////////////////////

    public String getFolderPathMatchVersion() {
        return fFolderPathMatchVersion;
    }

    public int getMaxWorkerThreadCount() {
        return fMaxWorkerThreadCount;
    }

    public int getWorkerThreadIntervalMilliseconds() {
        return fWorkerThreadIntervalMilliseconds;
    }

}
