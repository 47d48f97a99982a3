/*
 * Base class for the PDU types. It holds every header value in one PduHeaders object that
 * subclasses read and write by numeric key, and it keeps the message type, version and sender
 * itself.
 */
package com.meizu.datamigration.backup.model.mms;

import com.meizu.datamigration.backup.exception.MmsException;

import java.io.Serializable;

public class GenericPdu implements Serializable{
    PduHeaders mPduHeaders = null;
    
    public GenericPdu() {
        mPduHeaders = new PduHeaders();
    }

    /**
     * Keeps the caller's headers object itself rather than a copy, so later setter calls change
     * that object too.
     */
    GenericPdu(PduHeaders headers) {
        mPduHeaders = headers;
    }

    PduHeaders getPduHeaders() {
        return mPduHeaders;
    }

    public int getMessageType() {
        return mPduHeaders.getOctet(140);
    }

    public void setMessageType(int value) throws MmsException {
        mPduHeaders.setOctet(value, 140);
    }

    public int getMmsVersion() {
        return mPduHeaders.getOctet(141);
    }

    public void setMmsVersion(int value) throws MmsException {
        mPduHeaders.setOctet(value, 141);
    }
    
    public EncodedStringValue getFrom() {
        return mPduHeaders.getEncodedStringValue(137);
    }

    public void setFrom(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value, 137);
    }
}
