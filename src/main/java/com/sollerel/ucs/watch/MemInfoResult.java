/*
 * Parses /proc/meminfo-style output into the counters needed to estimate free physical memory and
 * swap. getMemInfoResult runs the command configured in INIMemoryWatch. The constructor then picks
 * values by line prefix and leaves Long.MIN_VALUE in any counter it does not find. Each of four
 * calculation modes has an isAvailableUseMode check for the counters it needs and a getter that
 * sums them. getUseMode turns a configured mode into one whose counters exist, so callers resolve
 * the mode first and then call the matching getter.
 */
package com.sollerel.ucs.watch;

import com.sollerel.bridge.common.ProcessCall;

import java.util.List;

//$ cat /proc/meminfo
//        MemTotal:        1722164 kB
//        MemFree:           54840 kB
//        MemAvailable:     283756 kB
//        Buffers:          121372 kB
//        Cached:           605816 kB
//        SwapCached:       270628 kB
//        Active:          1206244 kB
//        Inactive:         398796 kB
//        Active(anon):     855440 kB
//        Inactive(anon):   125228 kB
//        Active(file):     350804 kB
//        Inactive(file):   273568 kB
//        Unevictable:           0 kB
//        Mlocked:               0 kB
//        SwapTotal:       1720316 kB
//        SwapFree:           1960 kB
//        Dirty:               740 kB
//        Writeback:             0 kB
//        AnonPages:        976784 kB
//        Mapped:           127228 kB
//        Shmem:                 0 kB
//        Slab:             130936 kB
//        SReclaimable:       36960 kB
//        SUnreclaim:         93976 kB
//        KernelStack:       28640 kB
//        PageTables:        37268 kB
//        NFS_Unstable:          0 kB
//        Bounce:                0 kB
//        WritebackTmp:          0 kB
//        CommitLimit:     2581396 kB
//        Committed_AS:    5194144 kB
//        VmallocTotal:   34359738367 kB
//        VmallocUsed:      121660 kB
//        VmallocChunk:   34359574524 kB
//        HardwareCorrupted:     0 kB
//        AnonHugePages:         0 kB
//        HugePages_Total:       0
//        HugePages_Free:        0
//        HugePages_Rsvd:        0
//        HugePages_Surp:        0
//        Hugepagesize:       2048 kB
//        DirectMap4k:       10112 kB
//        DirectMap2M:     1232896 kB
//        DirectMap1G:      507510 kB
public class MemInfoResult {


    /**
     * The trimmed command is split on whitespace into separate arguments, so one argument cannot
     * itself contain a space.
     */
    public static MemInfoResult getMemInfoResult() throws InvalidResultException {
        INIMemoryWatch tmpINIFile = INIMemoryWatch.getInstance();
        String tmpCommand = tmpINIFile.getWatchCommand().trim();
        return new MemInfoResult(ProcessCall.executeCommand_wait4Result(tmpCommand.split("\\s+")));
    }

    /**
     * For "MemTotal:        1722164 kB", the tokens are ["MemTotal:", "1722164", "kB"], so
     * fMemTotal becomes 1722164 (the sample output is in kB).
     */
    public MemInfoResult(List<String> inCommandResults) throws InvalidResultException {
        CommandResultChecker.checkExists(inCommandResults);
        CommandResultChecker.checkColumnLength(inCommandResults, 2, 0, inCommandResults.size());
        for (String tmpCommandResult : inCommandResults) {
            String tmpLine = tmpCommandResult.trim();
            // The second token is taken for every line before any prefix test, so each line needs
            // at least two tokens, even lines whose key is ignored.
            String value = tmpLine.split("\\s+")[1];
            // Each prefix ends in a colon, so "Inactive:" does not match "Inactive(file):" and
            // "Cached:" does not match "SwapCached:". Unmatched lines are ignored, and a repeated
            // key keeps its last value.
            if (tmpLine.startsWith("MemTotal:")) {
                fMemTotal = Long.valueOf(value);
            } else if (tmpLine.startsWith("MemAvailable:")) {
                fMemAvailable = Long.valueOf(value);
            } else if (tmpLine.startsWith("MemFree:")) {
                fMemFree = Long.valueOf(value);
            } else if (tmpLine.startsWith("Active(file):")) {
                fActive_File = Long.valueOf(value);
            } else if (tmpLine.startsWith("Inactive(file):")) {
                fInactive_File = Long.valueOf(value);
            } else if (tmpLine.startsWith("Inactive:")) {
                fInactive = Long.valueOf(value);
            } else if (tmpLine.startsWith("Buffers:")) {
                fBuffers = Long.valueOf(value);
            } else if (tmpLine.startsWith("Cached:")) {
                fCached = Long.valueOf(value);
            } else if (tmpLine.startsWith("SwapTotal:")) {
                fSwapTotal = Long.valueOf(value);
            } else if (tmpLine.startsWith("SwapFree:")) {
                fSwapFree = Long.valueOf(value);
            }
        }
    }

    /**
     * Long.MIN_VALUE marks a counter that was absent from the output; the isAvailable checks treat
     * any negative value as missing.
     */
    long fMemTotal = Long.MIN_VALUE;
    long fMemAvailable = Long.MIN_VALUE;
    long fMemFree = Long.MIN_VALUE;
    long fActive_File = Long.MIN_VALUE;
    long fInactive_File = Long.MIN_VALUE;
    long fInactive = Long.MIN_VALUE;
    long fBuffers = Long.MIN_VALUE;
    long fCached = Long.MIN_VALUE;
    long fSwapTotal = Long.MIN_VALUE;
    long fSwapFree = Long.MIN_VALUE;

    //    MemFree + Inactive
    public boolean isAvailableUseMode0() {
        // Each mode needs a positive total plus non-negative parts, so a reported 0 is accepted
        // for the parts but not for MemTotal.
        if (fMemTotal <= 0) {return false;}
        if (fMemFree < 0) {return false;}
        if (fInactive < 0) {return false;}
        return true;
    }

    //    MemFree + Buffers + Cached
    public boolean isAvailableUseMode1() {
        if (fMemTotal <= 0) {return false;}
        if (fMemFree < 0) {return false;}
        if (fBuffers < 0) {return false;}
        if (fCached < 0) {return false;}
        return true;
    }

    //    MemFree + Active(file) + Inactive(file)
    public boolean isAvailableUseMode2() {
        if (fMemTotal <= 0) {return false;}
        if (fMemFree < 0) {return false;}
        if (fActive_File < 0) {return false;}
        if (fInactive_File < 0) {return false;}
        return true;
    }

    //    MemAvailable
    public boolean isAvailableUseMode3() {
        if (fMemTotal <= 0) {return false;}
        if (fMemAvailable < 0) {return false;}
        return true;
    }

    /**
     * Tries modes 3, 2 and 1 in that order; mode 0 is never part of auto.
     */
    public boolean isAvailableUseAuto() {
        if (isAvailableUseMode3()) {return true;}
        if (isAvailableUseMode2()) {return true;}
        if (isAvailableUseMode1()) {return true;}
        return false;
    }


    /**
     * Both swap counters must be present, but zero is allowed; existSwapMemory separates "no swap"
     * from "counters missing".
     */
    public boolean isAvailableVirtual() {
        if (fSwapTotal < 0) return false;
        if (fSwapFree < 0) return false;
        return true;
    }

    /**
     * The sentinel is negative, so a missing SwapTotal also gives false.
     */
    public boolean existSwapMemory() {
        if (fSwapTotal > 0) {
            return true;
        } else {
            return false;
        }
    }

    public long getVirtualMemoryTotalSize() {
        return fSwapTotal;
    }

    public long getVirtualMemoryFreeSize() {
        return fSwapFree;
    }

    public long getPhysicalMemoryTotalSize() {
        return fMemTotal;
    }

    /**
     * With the sample output: 54840 + 398796 = 453636 kB. This getter does no presence check; a
     * missing counter adds Long.MIN_VALUE, so call it only after isAvailableUseMode0.
     */
    public long getPhysicalMemoryFreeSizeByMode0() {
        return fMemFree + fInactive;
    }

    /**
     * Sample: 54840 + 121372 + 605816 = 782028 kB.
     */
    public long getPhysicalMemoryFreeSizeByMode1() {
        return fMemFree + fBuffers + fCached;
    }

    /**
     * Sample: 54840 + 350804 + 273568 = 679212 kB.
     */
    public long getPhysicalMemoryFreeSizeByMode2() {
        return fMemFree + fActive_File + fInactive_File;
    }

    /**
     * Sample: 283756 kB, the kernel's own estimate.
     */
    public long getPhysicalMemoryFreeSizeByMode3() {
        return fMemAvailable;
    }

    // 900 = auto, 0/100/200/300 = mode0..mode3; other settings are returned unchanged
    public int getUseMode(int inModeSetting) throws InvalidResultException {
        // Auto picks the first of modes 3, 2 and 1 whose counters exist, and throws if none do.
        if (inModeSetting == INIMemoryWatch.MODE_AUTO) {
            if (isAvailableUseMode3()) {
                return INIMemoryWatch.MODE_3;
            } else if (isAvailableUseMode2()) {
                return INIMemoryWatch.MODE_2;
            } else if (isAvailableUseMode1()) {
                return INIMemoryWatch.MODE_1;
            } else {
                throw new InvalidResultException();
            }
        } else if (inModeSetting == INIMemoryWatch.MODE_0) {
            if (isAvailableUseMode0()) {
                return INIMemoryWatch.MODE_0;
            } else {
                throw new InvalidResultException();
            }
        } else if (inModeSetting == INIMemoryWatch.MODE_2) {
            if (isAvailableUseMode2()) {
                return INIMemoryWatch.MODE_2;
            } else if (isAvailableUseMode1()) {
                return INIMemoryWatch.MODE_1;
            } else {
                throw new InvalidResultException();
            }

        } else if (inModeSetting == INIMemoryWatch.MODE_3) {
            if (isAvailableUseMode3()) {
                return INIMemoryWatch.MODE_3;
            } else if (isAvailableUseMode1()) {
                return INIMemoryWatch.MODE_1;
            } else {
                throw new InvalidResultException();
            }
        } else if (inModeSetting == INIMemoryWatch.MODE_1) {
            // Modes 0 and 1 have no fallback and throw when their counters are missing.
            if (isAvailableUseMode1()) {
                return INIMemoryWatch.MODE_1;
            } else {
                throw new InvalidResultException();
            }
        } else {
            // Unrecognised settings are returned without checking any counters.
            return inModeSetting;
        }
    }
}
