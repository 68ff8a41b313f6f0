/*
 * Restores agent settings from an export file through an interactive console flow. ImportFromFile
 * refuses to run until UCSDownload setup exists and no services are running. It then loops, asking
 * for a path until ExportFile loads it successfully, asks for confirmation, backs up the current
 * folders and expands the file. A failed expansion triggers a restore from that backup. The
 * writeConsoleWith helpers send each progress or error message both to the console and to the
 * config log at a matching level.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.agent.ExportFile;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.common.ServiceUtility;
import com.sollerel.ucs.resource.ConfigResource;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * コマンド：インポート
 */
public class ExecImport implements ICommandExecutor {

    private static final Logger log4j = Logger.getLogger("config");

    private static final String HEADER_IMPORT = "import";

    /**
     * Cached from the singleton at construction and read only by checkInstalled.
     */
    private INIAgentENV fINIAgentENV;

    public ExecImport() {
        fINIAgentENV = INIAgentENV.getInstance();
    }

    public void execute(List<String> command) {

        // The command takes no arguments; any argument prints msg101 and nothing is imported.
        if (command.size() == 0) {
            ImportFromFile();
        } else {
            //コマンド引数が不正です。
            System.out.println(ConfigResource.getMessage("msg101"));
        }
    }

	public String getHelpMessage() {
        return ConfigResource.getMessage("msgImportHelp");
	}

    /**
     * UCSDownloadがセットアップされているかチェックする
     *
     * @return true: OK
     */
    private boolean checkInstalled() {
        // isValid on the agent environment is what counts as setup being done; on false the reason
        // is printed here, so the caller only needs to return.
        if (fINIAgentENV.isValid()) {
            return true;
        }
        //UCSDownloadのセットアップ処理が未実施のため、中止します。
        System.out.println(ConfigResource.getMessage("msgImport103"));
        return false;
    }

    /**
     * インポート処理を実施する
     */
    private void ImportFromFile() {

        //インポート対象ファイルパス
        String tmpFilePath = null;
        //エクスポートファイル読み込みクラス
        ExportFile tmpExportFile = null;
        //バックアップ先フォルダパス
        String tmpBackupFolderPath = null;

        //必要パラメータチェック
        if (!checkInstalled()) return;

        //実行サービスチェック
        ServiceUtility.AppBridgeService[] tmpRunningServices = ServiceUtility.getRunningServices();
        // Import is refused while any service is running, and their display names are listed;
        // nothing has been read or changed at this point.
        if (tmpRunningServices.length > 0) {
            //サービスが実行中です。
            System.out.println(ConfigResource.getMessage("msgImport801"
                , new String[] {ServiceUtility.AppBridgeService.getDisplayNamesAppended(tmpRunningServices)}));
            return;
        }

        //インポート対象ファイルパスをユーザーに聞く
        //メッセージ
        String tmpMessage = ConfigResource.getMessage("msgImport101");

        try {
            while (true) {
                // Each pass reads a new path, and a path that is not a regular file, such as a
                // directory, is rejected before loading.
                tmpFilePath = CUIUtility.readLineAsSingleValue(tmpMessage, HEADER_IMPORT, false, true);
                //ファイルの存在チェック
                File tmpTargetFile = new File(tmpFilePath);
                if (!tmpTargetFile.isFile()) {
                    //指定されたパスにファイルが存在しません。
                    System.out.println(ConfigResource.getMessage("msgImport102"));
                    continue;
                }

                //エクスポートファイル読み込む
                tmpExportFile = new ExportFile(log4j);
                ExportFile.ExportFileLoadResult tmpResult = tmpExportFile.loadFile(tmpTargetFile.getAbsolutePath());
                //エクスポートファイルの読み込み結果に応じて処理する
                if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.SUCCESS) {
                    break;
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.INVALID_FILEID) {
                    System.out.println(ConfigResource.getMessage("msgImport104"));
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.INVALID_FILEVERSION) {
                    System.out.println(ConfigResource.getMessage("msgImport105"));
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.INVALID_UCSVERSION) {
                    System.out.println(ConfigResource.getMessage("msgImport106"));
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.UPPERLEVEL_UCSVERSION) {
                    System.out.println(ConfigResource.getMessage("msgImport107"));
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.INVALID_HASHVALUE) {
                    System.out.println(ConfigResource.getMessage("msgImport108"));
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.DECODE_ERROR) {
                    System.out.println(ConfigResource.getMessage("msgImport109"));
                } else if (tmpResult.getResult() == ExportFile.ExportFileLoadResult.EXCEPTION) {
                    System.out.println(ConfigResource.getMessage("msgImport110"
                            , tmpResult.getExceptionMessage()));
                }
                continue;
            }
        } catch (QuitFlagException e) {
            // Quitting at the path prompt abandons the import before any backup is taken.
            return;
        }

        //インポート実行確認
        while (true) {
            try {
                tmpMessage = ConfigResource.getMessage("msgImport201");
                // A yes answer proceeds and a no answer ends the import, so the loop never runs a
                // second pass.
                if (CUIUtility.readYesNO(tmpMessage, HEADER_IMPORT)) {
                    break;
                } else {
                    //インポートを終了します。
                    System.out.println(ConfigResource.getMessage("msgImport303"));
                    return;
                }
            } catch (QuitFlagException e) {
                return;
            }
        }

        //バックアップ処理
        writeConsoleWithInfoLog(ConfigResource.getMessage("msgImport301"));

        //フォルダバックアップ処理を行う
        try {
            // The backup comes first so that restore has something to return to; if it fails, the
            // import stops before expand is called.
            tmpBackupFolderPath = tmpExportFile.backup();
        } catch (Exception e) {
            writeConsoleWithErrorLog(ConfigResource.getMessage("msgImport901"
                    , UserException.getExceptionMessage(e)));
            return;
        }

        // The backup location is written only to the log, not to the console.
        log4j.info(ConfigResource.getMessage("msgImport311", tmpBackupFolderPath));

        try {
            tmpExportFile.expand();
        } catch (Exception e) {

            // On expansion failure the backup taken above is restored; a restore failure is
            // reported as a further error, and the import ends here in both cases.
            writeConsoleWithErrorLog(ConfigResource.getMessage("msgImport902"
                    , UserException.getExceptionMessage(e)));

            //バックアップフォルダから復元処理を行う
            try {
                tmpExportFile.restore();
                writeConsoleWithWarnLog(ConfigResource.getMessage("msgImport321"));
            } catch (Exception e2) {
                writeConsoleWithErrorLog(ConfigResource.getMessage("msgImport903"
                        , UserException.getExceptionMessage(e2)));
            }
            return;
        }

        //インポートが終了しました。
        writeConsoleWithInfoLog(ConfigResource.getMessage("msgImport302", tmpFilePath));
    }

    /**
     * 画面に表示とINFOログ出力を同時に行う
     *
     * @param inMessage 出力メッセージ
     */
    private void writeConsoleWithInfoLog(String inMessage) {
        System.out.println(inMessage);
        log4j.info(inMessage);
    }

    /**
     * 画面に表示とWARNログ出力を同時に行う
     *
     * @param inMessage 出力メッセージ
     */
    private void writeConsoleWithWarnLog(String inMessage) {
        System.out.println(inMessage);
        log4j.warn(inMessage);
    }

    /**
     * 画面に表示とERRORログ出力を同時に行う
     *
     * @param inMessage 出力メッセージ
     */
    private void writeConsoleWithErrorLog(String inMessage) {
        System.out.println(inMessage);
        log4j.error(inMessage);
    }
}
