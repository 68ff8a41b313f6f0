/*
 * Keys each watched file by its absolute path, keeping its parent directory and name too, and
 * orders instances by that key. The constructor calls the abstract init() so each subclass resets
 * its own state before use.
 */
package com.sollerel.ucs.watch.textlog;

import java.io.File;
import java.util.Comparator;

public abstract class WatchTargetCache implements Comparable<WatchTargetCache> {

    enum MatchingResultTypeCode {
        READ_NONE, // None read. (Not started  file  read.)
        READ_ALL, // All read. (From file start to last.)
        READ_FROM_CACHESIZE; // Read from cache tale.
    }

    private String m_Key;
    private String m_ParentPath;
    private String m_KeyFileName;

    public WatchTargetCache(File inKeyFile) {
        m_Key = inKeyFile.getAbsolutePath();
        m_ParentPath = inKeyFile.getParent();
        m_KeyFileName = inKeyFile.getName();

        init();
    }

    /**
     * Orders by absolute path only, so two snapshots of the same file compare equal whatever state
     * they recorded.
     */
    public int compareTo(WatchTargetCache o) {
        return m_Key.compareTo(o.getKey());
    }

    public String getKey() {
        return m_Key;
    }

    public String getPath() {
        return m_Key;
    }

    public String getParentPath() {
        return m_ParentPath;
    }

    public String getName() {
        return m_KeyFileName;
    }

    protected abstract void init();

    /**
     * The array must already be sorted by key; returns the stored element whose path equals the
     * key's, or null when none does.
     */
    public static WatchTargetCache binarySearch(WatchTargetCache[] inTargets,
            WatchTargetCache inKey) {
        int tmpIndex = java.util.Arrays.binarySearch(inTargets , inKey , new Comparator<WatchTargetCache>() {
            public int compare(WatchTargetCache o1 , WatchTargetCache o2) {
                return o1.compareTo(o2);
            }
        });
        if ( tmpIndex < 0 ) {
            return null;
        }
        return inTargets[tmpIndex];
    }
}
