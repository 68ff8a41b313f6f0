/*
 * Marks a message record as warning level with type code 901. Each constructor only passes that
 * code and its arguments on to AbstractMessageMonitorRecord, which holds the message fields and
 * the encoding.
 */
package com.sollerel.ucs.monitor;

import com.sollerel.bridge.common.BSTRX;

public class WarningMessageMonitorRecord extends AbstractMessageMonitorRecord {
    public static final int RECTYPECODE = 901;

    public WarningMessageMonitorRecord(String message) {
        super(RECTYPECODE, message);
    }

    public WarningMessageMonitorRecord(String inMessage, String inSubject, String inNoticeCD) {
        super(RECTYPECODE, inMessage, inSubject, inNoticeCD);
    }

    public WarningMessageMonitorRecord(String inMessage, String inSubject, String inNoticeCD, String inOwnerID, String inOwnerCD, String inNodeID) {
        super(RECTYPECODE, inMessage, inSubject, inNoticeCD, inOwnerID, inOwnerCD, inNodeID);
    }

    /**
     * The decoded list goes straight to the base class, which reads the type code from its items.
     */
    public WarningMessageMonitorRecord(BSTRX inBSTRX) {
        super(inBSTRX);
    }
}
