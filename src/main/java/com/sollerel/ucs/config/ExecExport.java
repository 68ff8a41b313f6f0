/*
 * Handles the export command, which writes the current configuration either to a local file or to
 * a remote service. execute picks the target from its arguments; both paths first require a valid
 * installation, then confirm with the user through CUIUtility prompts, then build an ExportFile
 * and call loadFolder before using its data. A QuitFlagException from a prompt abandons the export
 * before anything is written, and a failure during the export itself is printed and logged with
 * msg999.
 */
package com.sollerel.ucs.config;

import com.sollerel.bridge.common.UserException;
import com.sollerel.ucs.agent.ExportFile;
import com.sollerel.ucs.common.INIAgentENV;
import com.sollerel.ucs.definition.INIDefineUp;
import com.sollerel.ucs.resource.ConfigResource;
import com.sollerel.ucs.rest.webgate2.UCSWebGate2Client;
import com.sollerel.ucs.rest.webgate2.json.UploadINIFileResponse;

import java.io.File;
import java.util.List;

import org.apache.log4j.Logger;

public class ExecExport implements ICommandExecutor {

    //====================================================################====================================================//
    //====================================================#CONSTANT FIELD#====================================================//
    //====================================================################====================================================//
    private static final Logger log4j = Logger.getLogger("config");
    /**
     * Used as the prompt text, shown as "export> ".
     */
    private static final String HEADER_EXPORT = "export";

    //====================================================################====================================================//
    //==========================================================#API#==========================================================//
    //====================================================################====================================================//
    private INIAgentENV fINIAgentENV = INIAgentENV.getInstance();

    @Override
    public void execute(List<String> command) {
        // Dispatch: no argument or "file" exports to a file, "cloud" exports to the cloud;
        // anything else, including two or more arguments, prints msgExport101.
        if (command.size() == 0) {
            // 'ucsconfig export' 를 입력한 경우 export to file 로 간주한다
            exportToFile();
            return;
        }

        if (command.size() == 1) {
            if (command.get(0).equals("file")) {
                // 'ucsconfig export file' 를 입력한 경우 export to file 로 간주한다
                exportToFile();
                return;
            }

            if (command.get(0).equals("cloud")) {
                // 'ucsconfig export cloud' 를 입력한 경우 export to cloud 로 간주한다
                exportToCloud();
                return;
            }
        }

        System.out.println(ConfigResource.getMessage("msgExport101", new String[0]));
    }

    @Override
    public String getHelpMessage() {
        return ConfigResource.getMessage("msgExportHelp", new String[0]);
    }

    //====================================================################====================================================//
    //======================================================#IMPLEMENTATION#===================================================//
    //====================================================################====================================================//
    private boolean checkInstalled() {
        // Installation check shared by both export paths; prints msgExport104 and reports false
        // when the agent environment is not valid.
        if (fINIAgentENV.isValid()) {
            return true;
        }
        else {
            System.out.println(ConfigResource.getMessage("msgExport104", new String[0]));
            return false;
        }
    }

    private void exportToFile() {
        // 프로그램 설치여부 확인
        if (!checkInstalled()) {
            return;
        }
        
        // 내보낼 파일 위치 획득
        String tmpMsgOutputPath = ConfigResource.getMessage("msgExport102", new String[0]);
        // Assigned inside the loop, which exits only through break after all checks pass or
        // through QuitFlagException, so it is set wherever it is used below.
        File tmpTargetFile;

        try {
            while (true) {
                // Re-prompts until the path has an existing parent directory and does not itself
                // name a directory. A bare name such as "out.ini" has no parent component, so
                // getParentFile returns null and it is refused; "./out.ini" passes if the current
                // directory exists.
                String tmpFilePath = CUIUtility.readLineAsSingleValue(tmpMsgOutputPath, HEADER_EXPORT, false, true);
                tmpTargetFile = new File(tmpFilePath);
                File tmpDirectory = tmpTargetFile.getParentFile();

                if (tmpDirectory == null) {
                    System.out.println(ConfigResource.getMessage("msgExport103", new String[0]));
                    continue;
                }
                
                if (!tmpDirectory.isDirectory()) {
                    System.out.println(ConfigResource.getMessage("msgExport103", new String[0]));
                    continue;
                }
                
                if (tmpTargetFile.isDirectory()) {
                    System.out.println(ConfigResource.getMessage("msgExport103", new String[0]));
                    continue;
                }
                
                break;
            }
            
            // An existing file is overwritten only after a yes; no returns without exporting.
            if (tmpTargetFile.exists()) {
                String tmpMsgOverwrite = ConfigResource.getMessage("msgExport201", new String[0]);

                if (!CUIUtility.readYesNO(tmpMsgOverwrite, HEADER_EXPORT)) {
                    return;
                }
            }
        }
        catch (QuitFlagException e) {
            return;
        }

        try {
            ExportFile tmpExportFile = new ExportFile(log4j);
            // loadFolder is called before save here and before getTextData in exportToCloud; both
            // paths keep this order.
            tmpExportFile.loadFolder();
            tmpExportFile.save(tmpTargetFile.getPath());
            System.out.println(ConfigResource.getMessage("msgExport301", new String[0]));
        }
        catch (Exception e) {
            // Any exception from loading or saving becomes one msg999 line, printed and logged as
            // an error.
            String tmpMessage = ConfigResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)});
            System.out.println(tmpMessage);
            log4j.error(tmpMessage);
            return;
        }
    }
    
    private void exportToCloud() {
        // 프로그램 설치여부 확인
        if (!checkInstalled()) {
            return;
        }

        // 멀티 인스턴스 노드 여부 확인
        if (!fINIAgentENV.isMultiInstanceNode()) {
            System.out.println(ConfigResource.getMessage("msgExport105", new String[0]));
            return;
        }
        
        // 사용자 경고창
        try {
            String tmpMsgConfirm = ConfigResource.getMessage("msgExport202", new String[0]);
            
            // Confirmation is required; no or the quit marker returns before any upload.
            if (!CUIUtility.readYesNO(tmpMsgConfirm, HEADER_EXPORT)) {
                return;
            }
        }
        catch (QuitFlagException e) {
            return;
        }

        try {
            ExportFile tmpExportFile = new ExportFile(log4j);
            tmpExportFile.loadFolder();
            UCSWebGate2Client tmpWebGateClient = new UCSWebGate2Client();
            UploadINIFileResponse tmpResponse = tmpWebGateClient.uploadINIFile(tmpExportFile.getTextData());

            // A nonzero result code is reported with its value in msgExport901 and logged, and the
            // upload number is not stored.
            if (tmpResponse.getUploadINIFileResult() != 0) {
                String tmpMessage = ConfigResource.getMessage("msgExport901", new String[]{String.valueOf(tmpResponse.getUploadINIFileResult())});
                System.out.println(tmpMessage);
                log4j.error(tmpMessage);
                return;
            }
            
            INIDefineUp tmpINIDefineUp = INIDefineUp.getInstance();
            // Only a zero result stores the returned upload number through INIDefineUp.
            tmpINIDefineUp.saveINIFileUploadNumber(tmpResponse.getOutUploadNumber());
            String tmpMessage = ConfigResource.getMessage("msgExport302", new String[0]);
            System.out.println(tmpMessage);
            log4j.info(tmpMessage);
        }
        catch (Exception e) {
            String tmpMessage = ConfigResource.getMessage("msg999", new String[]{UserException.getExceptionMessage(e)});
            System.out.println(tmpMessage);
            log4j.error(tmpMessage);
            return;
        }
    }
}
