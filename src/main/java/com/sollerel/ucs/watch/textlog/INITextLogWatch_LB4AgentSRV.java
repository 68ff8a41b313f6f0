/*
 * Fixes the watch-target settings for one log source: its INI file name and label go to the parent
 * constructor, then the registration code, folder, file-name regex and description are set, and
 * getTargetType reports it as Kicker.
 */
package com.sollerel.ucs.watch.textlog;

public class INITextLogWatch_LB4AgentSRV extends INITextLogWatch_Target {

    // Constant ///////////////////////////////////////////////////////////////

    private static final String s_FileName = "UCSTextLogWatch_LB4AgentSRV.ini";

    public static String getFileName() {
        return s_FileName;
    }

    // Constructor ////////////////////////////////////////////////////////////

    public INITextLogWatch_LB4AgentSRV() {
        super(s_FileName, "LB4AgentSRV");

        setRegistrationCD("_kicker");
        setFolderPath("/var/log/lb4");
        setFileNamePattern("^lb4agentd\\.log");
        setFileDescription("Kicker Agent");
    }

    @Override
    public TargetType getTargetType() {
        return TargetType.Kicker;
    }
}
