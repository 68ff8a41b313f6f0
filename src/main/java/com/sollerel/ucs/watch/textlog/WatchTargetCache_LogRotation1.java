/*
 * Snapshots a log file's length and modification time and compares a current snapshot with a
 * cached one to choose how much of the file to read.
 */
package com.sollerel.ucs.watch.textlog;

import java.io.File;

public class WatchTargetCache_LogRotation1 extends WatchTargetCache {

    private long m_Length = 0;
    private long m_LastModified = 0;

    public WatchTargetCache_LogRotation1(File inTargetFile , boolean inDoStartup) {
        super(inTargetFile);

        if ( inDoStartup ) {
            startup(inTargetFile);
        }
    }

    @Override
    protected void init() {
        m_Length = 0;
        m_LastModified = 0;
    }

    public void startup(File inFile) {
        if ( inFile.exists() ) {
            m_Length = inFile.length();
            m_LastModified = inFile.lastModified();
        } else {
            init();
        }
    }

    public long length() {
        return m_Length;
    }

    public long lastModified() {
        return m_LastModified;
    }

    /**
     * Run on the current snapshot against the cached one: a file that grew with a time not older
     * gives READ_FROM_CACHESIZE (cached 100, now 150 bytes); equal size with a newer time, or a
     * shrink with a time not older, gives READ_ALL only when its flag is set; anything else gives
     * READ_NONE.
     */
    public MatchingResultTypeCode match(WatchTargetCache_LogRotation1 inCache ,
            boolean inReadSameSizeUpdateFuture ,
            boolean inReadSmallSizeUpdateFuture) {
        if ( inCache.length() < length() ) {
            if ( inCache.lastModified() <= lastModified() ) {
                return MatchingResultTypeCode.READ_FROM_CACHESIZE;
            }
        } else if ( inCache.length() == length() ) {
            if ( inCache.lastModified() < lastModified() ) {
                if ( inReadSameSizeUpdateFuture ) {
                    return MatchingResultTypeCode.READ_ALL;
                }
            }
        } else {
            if ( inCache.lastModified() <= lastModified() ) {
                if ( inReadSmallSizeUpdateFuture ) {
                    return MatchingResultTypeCode.READ_ALL;
                }
            }
        }

        return MatchingResultTypeCode.READ_NONE;
    }
}
