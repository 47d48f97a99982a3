/*
 * PDU type with report-allowed, status and transaction id fields in the inherited PduHeaders; it
 * sets no message type of its own.
 */
package com.meizu.datamigration.backup.model.mms;

import com.meizu.datamigration.backup.exception.MmsException;

public class NotifyRespInd extends GenericPdu {
    /**
     * This is the only constructor and it is package-private, so instances are built from existing
     * headers inside this package.
     */
    NotifyRespInd(PduHeaders headers) {
        super(headers);
    }

    public int getReportAllowed() {
        return mPduHeaders.getOctet(145);
    }

    public void setReportAllowed(int value) throws MmsException {
        mPduHeaders.setOctet(value, 145);
    }

    public void setStatus(int value) throws MmsException {
        mPduHeaders.setOctet(value, 149);
    }

    public int getStatus() {
        return mPduHeaders.getOctet(149);
    }

    public byte[] getTransactionId() {
        return mPduHeaders.getTextString(152);
    }

    public void setTransactionId(byte[] value) {
        mPduHeaders.setTextString(value, 152);
    }
}
