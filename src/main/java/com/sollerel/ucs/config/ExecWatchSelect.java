/*
 * Runs the interactive select command, which takes exactly one keyword and walks the user through
 * console prompts to choose what the CPU busy, disk busy, disk space or memory watch monitors.
 * execute checks the argument count and the keyword, then hands off to one private routine per
 * keyword, or prints the help text. Each routine gathers all its answers first. It then takes the
 * shared settings instance for its area, calls reload, applies the new values, calls save, and
 * prints and logs a success message. A routine that ends early on an empty selection, or a
 * QuitFlagException thrown before save, leaves the settings file untouched.
 */
package com.sollerel.ucs.config;

import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.watch.CPUBusyWatchThread;
import com.sollerel.ucs.watch.DiskBusyWatchThread;
import com.sollerel.ucs.watch.INICPUBusyWatch;
import com.sollerel.ucs.watch.INIDiskBusyWatch;
import com.sollerel.ucs.watch.INIDiskSpaceWatch;
import com.sollerel.ucs.watch.INIDiskSpaceWatch.KeyNameType;
import com.sollerel.ucs.watch.INIMemoryWatch;
import com.sollerel.ucs.watch.InvalidResultException;
import com.sollerel.ucs.watch.MemInfoResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/*
 * select コマンドの実行を担うクラスです。
 */
public class ExecWatchSelect implements ICommandExecutor {

    // ロガー設定
    private static final Logger log4j = Logger.getLogger("config");

    /**
     * コマンドに対するキーワードの文字列(cpubusy)
     */
    private static final String HEADER_CPUBUSY = "cpubusy";

    /**
     * コマンドに対するキーワードの文字列(diskbusy)
     */
    private static final String HEADER_DISKBUSY = "diskbusy";

    /**
     * コマンドに対するキーワードの文字列(diskspace)
     */
    private static final String HEADER_DISKSPACE = "diskspace";

    /**
     * コマンドに対するキーワードの文字列(memory)
     */
    private static final String HEADER_MEMORY = "memory";

    /**
     * コンストラクタです。
     */
    public ExecWatchSelect() {
        super();
    }

    /* (非 Javadoc)
     * @see com.sollerel.ucs.config.ICommandExecutor#execute(java.util.List)
     */
    @Override
    public void execute(List<String> inParameters) {

        // Any argument count other than one, including an empty list, prints the help text instead
        // of running a routine.
        try {
            // パラメータ数チェック
            if (inParameters.size() != 1) {

                // ヘルプ文字列を表示
                System.out.println(getHelpMessage());

            } else {
                // CPU Busy監視関連か？
                if (inParameters.get(0).equals(HEADER_CPUBUSY) == true) {
                    // CPU Busy監視の設定
                    selectCPUBusy();
                    // Each branch returns straight after its routine so that the help text below
                    // is printed only for an unknown keyword. Matching uses equals, so it is exact
                    // and case-sensitive: "CPUBUSY" falls through to help.
                    return;

                    // ディスクBusy監視関連か？
                } else if (inParameters.get(0).equals(HEADER_DISKBUSY) == true) {
                    // ディスクBusy監視の設定
                    selectDiskBusy();
                    return;

                    // ディスク使用(空き容量)監視関連か？
                } else if (inParameters.get(0).equals(HEADER_DISKSPACE) == true) {
                    // ディスク使用(空き容量)監視の設定
                    selectDiskspace();
                    return;

                    // メモリ使用量監視関連か？
                } else if (inParameters.get(0).equals(HEADER_MEMORY) == true) {
                    // メモリ使用量監視の設定
                    selectMemory();
                    return;
                }

                // 有効なキーワードではない場合は…
                // ヘルプ文字列を表示
                System.out.println(getHelpMessage());
            }

            // 例外設定（QuitFlagExceptionをキャッチ）
        } catch (QuitFlagException e) {
            // QuitFlagException is swallowed so the command simply ends, and neither help nor a
            // success message is shown.
            ;
        }
    }

    /* (非 Javadoc)
     * @see com.sollerel.ucs.config.ICommandExecutor#getHelpMessage()
     */
    @Override
    public String getHelpMessage() {
        // The same help text is printed by execute for a wrong argument count or an unknown
        // keyword.
        return ConfigResource.getMessage("msgWatchSelectHelp", new String[0]); //$NON-NLS-1$
    }

    /**
     * CPU Busy監視の設定です。
     */
    private void selectCPUBusy() {
        // Stays empty when automatic selection is chosen. It is still passed to setCPUNames in
        // that case, replacing whatever names the settings held.
        List<String> tmpCPUNameList = new ArrayList<String>();
        String tmpMessage = ConfigResource.getMessage("msgWatchSelect1000", new String[0]); //$NON-NLS-1$
        boolean tmpAutomatic = CUIUtility.readYesNO(tmpMessage,
                HEADER_CPUBUSY);

        // CPU名の設定／・・・
        if (tmpAutomatic == false) {
            // 設定可能なCPU名の配列を取得
            String[] tmpCPUNames = CPUBusyWatchThread.getCPUNames(false);
            // Asks once per name returned by getCPUNames(false), in that order. For example, four
            // names with yes answers for the second and fourth leave a list of those two.
            for (String tmpCPUName : tmpCPUNames) {
                // 設定するか？
                tmpMessage = ConfigResource.getMessage("msgWatchSelect1001", new String[] { tmpCPUName }); //$NON-NLS-1$
                if (CUIUtility.readYesNO(tmpMessage, HEADER_CPUBUSY) == true) {
                    tmpCPUNameList.add(tmpCPUName);
                }
            }
        }
        tmpMessage = ConfigResource.getMessage("msgWatchSelect1002", new String[0]); //$NON-NLS-1$
        boolean tmpAverage = CUIUtility.readYesNO(tmpMessage,
                HEADER_CPUBUSY);
        // CPU名が一つも選択されなかった場合…
        if ((tmpAutomatic == false) && (tmpAverage == false)
                && (tmpCPUNameList.size() == 0)) {
            // Nothing at all was chosen (not automatic, no average and no CPU name), so only this
            // message is shown and the routine returns before the settings are touched. Choosing
            // just the average with no CPU names still counts as a selection and is saved.
            tmpMessage = ConfigResource.getMessage("msgWatchSelect1003", new String[0]); //$NON-NLS-1$
            System.out.println(tmpMessage);
            return;
        }

        // 設定ファイルを書き替え
        INICPUBusyWatch tmpINIFile = INICPUBusyWatch.getInstance();
        // 現在の設定内容で再設定…
        tmpINIFile.reload();
        // 設定を置き換え
        tmpINIFile.setAutomatic(tmpAutomatic);
        // These setters run after reload and before save, so the values chosen above are the ones
        // written out.
        tmpINIFile.setCPUNames(tmpCPUNameList);
        tmpINIFile.setAverage(tmpAverage);
        // 設定ファイルに保存…
        tmpINIFile.save();

        // メッセージを表示
        tmpMessage = ConfigResource.getMessage("msgWatchSelect1004", new String[0]); //$NON-NLS-1$
        // The same success text goes to the console and to the "config" logger.
        System.out.println(tmpMessage);
        System.out.println();

        // ロガーで出力
        log4j.info(tmpMessage);

        return;
    }

    /**
     * ディスクBusy監視の設定です。
     */
    private void selectDiskBusy() {
        // Filled only when the user declines automatic selection; otherwise it is saved empty.
        List<String> tmpDeviceNameList = new ArrayList<String>();
        String tmpMessage = ConfigResource.getMessage("msgWatchSelect1100", new String[0]); //$NON-NLS-1$
        boolean tmpAutomatic = CUIUtility.readYesNO(tmpMessage,
                HEADER_DISKBUSY);
        if (tmpAutomatic == false) {
            // デバイス名の設定／・・・
            // 設定可能なデバイス名の配列を取得
            String[] tmpDeviceNames = DiskBusyWatchThread.getDeviceNames();
            // One yes/no question per device from getDeviceNames; each yes appends that device,
            // keeping the returned order.
            for (String tmpDeviceName : tmpDeviceNames) {
                // 設定するか？
                tmpMessage = ConfigResource.getMessage("msgWatchSelect1101", new String[] { tmpDeviceName }); //$NON-NLS-1$
                if (CUIUtility.readYesNO(tmpMessage, HEADER_DISKBUSY) == true) {
                    // 設定リストに追加
                    tmpDeviceNameList.add(tmpDeviceName);
                }
            }
        }
        // デバイス名が一つも選択されなかった場合…
        if ((tmpAutomatic == false)
                && (tmpDeviceNameList.size() == 0)) {
            // There is no average option here, unlike the CPU routine. Declining automatic and
            // choosing no device is therefore enough to abandon without saving.
            tmpMessage = ConfigResource.getMessage("msgWatchSelect1102", new String[0]); //$NON-NLS-1$
            System.out.println(tmpMessage);
            return;
        }

        // 設定ファイルを書き替え
        INIDiskBusyWatch tmpINIFile = INIDiskBusyWatch.getInstance();
        // 現在の設定内容で再設定…
        tmpINIFile.reload();
        // 設定を置き換え
        tmpINIFile.setAutomatic(tmpAutomatic);
        tmpINIFile.setDeviceNames(tmpDeviceNameList);
        // 設定ファイルに保存…
        tmpINIFile.save();

        // メッセージを表示
        tmpMessage = ConfigResource.getMessage("msgWatchSelect1103", new String[0]); //$NON-NLS-1$
        System.out.println(tmpMessage);
        System.out.println();

        // ロガーで出力
        log4j.info(tmpMessage);

        return;
    }

    /**
     * ディスク使用(空き容量)監視の設定です。
     */
    private void selectDiskspace() {

        // 選択肢は…
        KeyNameType[] tmpKeyNameTypes =
                { KeyNameType.FileSystemName, KeyNameType.MountPoint,
                        KeyNameType.FileSystemName_MountPoint, };

        // 選択肢を表示
        for (int i = 0; i < tmpKeyNameTypes.length; i++) {
            // Options are shown numbered from 1 while the array is indexed from 0, which is why
            // the chosen number is reduced by one below.
            System.out.print(i + 1);
            System.out.print(". ");
            System.out.println(tmpKeyNameTypes[i].detail());
        }
        System.out.println();

        // 選択して貰う…
        String tmpMessage = ConfigResource
                .getMessage("msgWatchSelect1300", new String[0]); //$NON-NLS-1$
        // readNumber is given the range 1 to the option count, and the answer maps back with
        // tmpIndex - 1. For example, entering 2 selects KeyNameType.MountPoint and entering 3
        // selects FileSystemName_MountPoint.
        int tmpIndex = CUIUtility.readNumber(tmpMessage,
                HEADER_DISKSPACE, 1, tmpKeyNameTypes.length);

        // 設定ファイルを書き替え
        INIDiskSpaceWatch tmpINIFile = INIDiskSpaceWatch.getInstance();
        // 現在の設定内容で再設定…
        tmpINIFile.reload();

        // 設定を置き換え
        tmpINIFile.setKeyNameType(tmpKeyNameTypes[tmpIndex - 1]);

        // 設定ファイルに保存…
        tmpINIFile.save();

        // メッセージを表示
        tmpMessage = ConfigResource.getMessage("msgWatchSelect1310",
                new String[] { tmpKeyNameTypes[tmpIndex - 1].caption() }); //$NON-NLS-1$
        // The confirmation embeds caption() of the chosen type, not the detail() text used in the
        // option list.
        System.out.println(tmpMessage);
        System.out.println();

        // ロガーで出力
        log4j.info(tmpMessage);

        return;
    }

    /**
     * メモリ使用量監視の設定です。
     */
    private void selectMemory() {
        // Both flags are assigned inside the loops below; each loop is left only after its yes/no
        // answer has been stored.
        boolean tmpWatchPhysical;
        boolean tmpWatchVirtual;
        // Keeps MODE_AUTO when physical memory is not watched, and that value is still saved as
        // the mode.
        int tmpMode = INIMemoryWatch.MODE_AUTO;

        // 監視対象OSのメモリ情報格納…
        MemInfoResult tmpMemInfo = null;

        // 物理メモリの監視設定…
        String tmpMessage = ConfigResource
                .getMessage("msgWatchSelect1200", new String[0]); //$NON-NLS-1$
        // Repeats until the user either declines physical watching or a retrieval mode has been
        // chosen. A failure to read the memory information, or an empty list of modes, prints an
        // error and asks the first question again.
        for (;;) {
            // 物理メモリの監視設定…
            tmpWatchPhysical = CUIUtility.readYesNO(tmpMessage, HEADER_MEMORY);

            // 監視設定する場合…
            if (tmpWatchPhysical) {
                // 物理メモリの取得方式の選択…
                try {
                    // If this succeeds but selectModeOfPhysicalWatch then throws, tmpMemInfo stays
                    // set and is reused by the virtual memory loop without fetching it again.
                    tmpMemInfo = MemInfoResult.getMemInfoResult();
                    tmpMode = selectModeOfPhysicalWatch(tmpMemInfo);
                    break;

                    // 物理メモリの監視機能が使えない場合…
                } catch (InvalidResultException e) {
                    // 実行に失敗したことを表示し…
                    System.out
                            .println(ConfigResource
                                    .getMessage("msgWatchSelect1206", new String[0])); //$NON-NLS-1$

                    // 設定の最初からやり直し…
                    continue;
                }
            }
            // ここに来たときは、物理メモリは「監視設定しない」なので…
            break;
        }

        // 仮想メモリの監視設定…
        tmpMessage = ConfigResource
                .getMessage("msgWatchSelect1210", new String[0]); //$NON-NLS-1$
        // Leaves on a no answer, or on a yes once memory information is at hand and reports
        // virtual memory as available. A missing swap area only prints a warning and the yes is
        // still accepted.
        for (;;) {
            // 仮想メモリの監視設定…
            tmpWatchVirtual = CUIUtility.readYesNO(tmpMessage, HEADER_MEMORY);
            // 監視設定しない場合…
            if (tmpWatchVirtual == false) {
                break;
            }

            // 注意：
            // ここに来るには、tmpWatchPhysicalがtrueとは限らない。
            // tmpWatchPhysicalがfalseで、tmpMemInfoはnullの可能性がある。

            // OSのメモリ情報がnullの場合、取得し直す…
            if (tmpMemInfo == null) {
                // 監視対象OSのメモリ情報取得…
                try {
                    // Reached only when the physical step was declined or its read failed, so this
                    // is where the information is fetched.
                    tmpMemInfo = MemInfoResult.getMemInfoResult();

                    // OSのメモリ情報の取得が失敗する場合…
                } catch (InvalidResultException e) {
                    // エラー表示し、設定をやり直す…
                    System.out
                            .println(ConfigResource
                                    .getMessage("msgWatchSelect1211", new String[0])); //$NON-NLS-1$
                    continue;
                }
            }

            // この時点で、OSのメモリ情報が取得されていること…

            // 仮想メモリが取得できないOSの場合…
            if (tmpMemInfo.isAvailableVirtual() == false) {
                    // エラー表示し、設定をやり直す…
                    System.out
                            .println(ConfigResource
                                    .getMessage("msgWatchSelect1211", new String[0])); //$NON-NLS-1$
                    // tmpMemInfo is kept across this retry, so answering yes again prints the same
                    // message; answering no is the way out of the loop.
                    continue;
            }

            // 仮想メモリの監視設定をするが、
            // スワップ領域を持っていない場合…
            if (tmpMemInfo.existSwapMemory() == false) {
                    // 注意表示し、処理は続ける．
                    System.out
                            .println(ConfigResource
                                    .getMessage("msgWatchSelect1212", new String[0])); //$NON-NLS-1$
            }
            // ここに来るときは、tmpMemInfoは取得されている．
            break;
        }

        // 設定ファイルを書き替え…
        INIMemoryWatch tmpINIFile = INIMemoryWatch.getInstance();
        // 現在の設定内容で再設定…
        tmpINIFile.reload();

        // 設定を置き換え…
        tmpINIFile.setWatchPhysical(tmpWatchPhysical);
        // All three values replace the reloaded ones together, so declining the physical watch
        // also stores MODE_AUTO as the mode.
        tmpINIFile.setWatchVirtual(tmpWatchVirtual);
        tmpINIFile.setMode(tmpMode);

        // 設定ファイルに保存…
        tmpINIFile.save();

        // 正常終了となるので、メッセージを表示…
        tmpMessage = ConfigResource.getMessage("msgWatchSelect1220", new String[0]); //$NON-NLS-1$

        // ロガーで出力
        log4j.info(tmpMessage);

        // メッセージを表示
        System.out.println(tmpMessage);
        System.out.println();

        return;
    }

    /**
     * メモリ使用量監視(物理メモリ)の設定です。
     * @param inMemInfo 取得済み、OSのメモリ情報を指定
     * @return 物理メモリ取得方式
     * <li/>0: メモリ取得方式は、0 固定値</li>
     * <li/>100: メモリ取得方式は、1 固定値</li>
     * <li/>200: メモリ取得方式は、2 固定値</li>
     * <li/>300: メモリ取得方式は、3 固定値</li>
     * <li/>900: メモリ取得方式は、自動選択モード</li>
     * @throws InvalidResultException 物理メモリの取得方式の選択で、取得方式の候補となるものがない場合に発生
     */
    private int selectModeOfPhysicalWatch(MemInfoResult inMemInfo)
            throws InvalidResultException {
        // Candidates are gathered in the fixed order auto, 0, 1, 2, 3, keeping only those the
        // memory information reports as available. Each one is printed as soon as it is added.
        List<Integer> tmpSelectList = new ArrayList<Integer>();

        // メモリ取得方式が自動か？
        if (inMemInfo.isAvailableUseAuto()) {
            // The auto entry also shows, through msgWatchShow703, the use mode that the memory
            // information reports for MODE_AUTO, next to the auto description.
            tmpSelectList.add(new Integer(INIMemoryWatch.MODE_AUTO)); // 自動選択
            // 番号と機能名を結合したメッセージを作成
            String tmpAdditionalMessage = ConfigResource
                    .getMessage("msgWatchShow703", //$NON-NLS-1$
                            new String[] {
                                    INIMemoryWatch.getSettingModeStringDetail(INIMemoryWatch.MODE_AUTO),
                                    INIMemoryWatch.getUseModeString(inMemInfo.getUseMode(INIMemoryWatch.MODE_AUTO)) });
            // The number printed is the list size right after the add, which equals the entry's
            // 1-based position in tmpSelectList.
            System.out
                    .println(ConfigResource
                            .getMessage("msgWatchSelect1201", //$NON-NLS-1$
                                    new String[] {
                                            String.valueOf(tmpSelectList.size()),
                                            tmpAdditionalMessage }));
        }

        // メモリ取得方式が0か？
        if (inMemInfo.isAvailableUseMode0()) {
            // 0:メモリ取得方式0を使用
            tmpSelectList.add(new Integer(INIMemoryWatch.MODE_0)); // 0 固定
            // Numbers shift when earlier modes are unavailable: with auto missing, mode 0 is
            // printed as number 1.
            System.out
                    .println(ConfigResource
                            .getMessage("msgWatchSelect1201", //$NON-NLS-1$
                                    new String[] {
                                            String.valueOf(tmpSelectList.size()),
                                            INIMemoryWatch.getSettingModeStringDetail(INIMemoryWatch.MODE_0) }));
        }

        // メモリ取得方式が1か？
        if (inMemInfo.isAvailableUseMode1()) {
            // 1:メモリ取得方式1を使用
            tmpSelectList.add(new Integer(INIMemoryWatch.MODE_1)); // 1 固定
            System.out
                    .println(ConfigResource
                            .getMessage("msgWatchSelect1201", //$NON-NLS-1$
                                    new String[] {
                                            String.valueOf(tmpSelectList.size()),
                                            INIMemoryWatch.getSettingModeStringDetail(INIMemoryWatch.MODE_1) }));
        }

        // メモリ取得方式が2か？
        if (inMemInfo.isAvailableUseMode2()) {
            // 2:メモリ取得方式2を使用
            tmpSelectList.add(new Integer(INIMemoryWatch.MODE_2)); // 2 固定
            System.out
                    .println(ConfigResource
                            .getMessage("msgWatchSelect1201", //$NON-NLS-1$
                                    new String[] {
                                            String.valueOf(tmpSelectList.size()),
                                            INIMemoryWatch.getSettingModeStringDetail(INIMemoryWatch.MODE_2) }));
        }

        // メモリ取得方式が3か？
        if (inMemInfo.isAvailableUseMode3()) {
            // 3:メモリ取得方式3を使用
            tmpSelectList.add(new Integer(INIMemoryWatch.MODE_3)); // 3 固定
            System.out
                    .println(ConfigResource
                            .getMessage("msgWatchSelect1201", //$NON-NLS-1$
                                    new String[] {
                                            String.valueOf(tmpSelectList.size()),
                                            INIMemoryWatch.getSettingModeStringDetail(INIMemoryWatch.MODE_3) }));
        }

        // 物理メモリの取得方式の候補となるものがない場合…
        if (tmpSelectList.size() <= 0) {
            // An empty candidate list is reported as InvalidResultException, which selectMemory
            // handles like a failed read by asking the physical question again.
            throw new InvalidResultException();
        }
        System.out.println();
        String tmpMessage = ConfigResource
                .getMessage("msgWatchSelect1207", new String[0]); //$NON-NLS-1$
        // The answer is limited to 1 through the number of printed entries and maps back with
        // tmpIndex - 1. For example, with only modes 1 and 3 available, entering 2 returns MODE_3.
        int tmpIndex = CUIUtility.readNumber(tmpMessage,
                HEADER_MEMORY, 1, tmpSelectList.size());
        return tmpSelectList.get(tmpIndex - 1).intValue();
    }
}
