/*
 * PDU type with a report-allowed octet and a transaction id, both stored in the inherited
 * PduHeaders.
 */
package com.meizu.datamigration.backup.model.mms;

import com.meizu.datamigration.backup.exception.MmsException;

public class AcknowledgeInd extends GenericPdu {
    /**
     * Sets the message type first, then the version and transaction id; the transaction id can
     * only be set here, since its setter is private.
     */
    public AcknowledgeInd(int mmsVersion, byte[] transactionId) throws MmsException {
        super();
        setMessageType(133);
        setMmsVersion(mmsVersion);
        setTransactionId(transactionId);
    }

    AcknowledgeInd(PduHeaders headers) {
        super(headers);
    }

    public int getReportAllowed() {
        return mPduHeaders.getOctet(145);
    }

    public void setReportAllowed(int value) throws MmsException {
        mPduHeaders.setOctet(value, 145);
    }

    public byte[] getTransactionId() {
        return mPduHeaders.getTextString(152);
    }

    private void setTransactionId(byte[] value) {
        mPduHeaders.setTextString(value, 152);
    }
}
