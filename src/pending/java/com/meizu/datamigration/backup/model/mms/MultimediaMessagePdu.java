/*
 * PDU type that adds a message body plus typed header fields for subject, recipients, priority and
 * date; the body is a separate field, not part of the PduHeaders.
 */
package com.meizu.datamigration.backup.model.mms;

import com.meizu.datamigration.backup.exception.MmsException;

public class MultimediaMessagePdu extends GenericPdu {
    private PduBody mMessageBody;

    /**
     * Creates empty headers with no message type set and a null body.
     */
    public MultimediaMessagePdu() {
        super();
    }

    public MultimediaMessagePdu(PduHeaders headers, PduBody body) {
        super(headers);
        mMessageBody = body;
    }

    /**
     * Leaves the body null; callers supply it later through setBody.
     */
    MultimediaMessagePdu(PduHeaders headers) {
        super(headers);
    }

    public PduBody getBody() {
        return mMessageBody;
    }

    public void setBody(PduBody body) {
        mMessageBody = body;
    }

    public EncodedStringValue getSubject() {
        return mPduHeaders.getEncodedStringValue(150);
    }

    public void setSubject(EncodedStringValue value) {
        mPduHeaders.setEncodedStringValue(value, 150);
    }

    public EncodedStringValue[] getTo() {
        return mPduHeaders.getEncodedStringValues(151);
    }

    /**
     * Appends one recipient to those already stored, so repeated calls build up the list that
     * getTo returns.
     */
    public void addTo(EncodedStringValue value) {
        mPduHeaders.appendEncodedStringValue(value, 151);
    }

    public int getPriority() {
        return mPduHeaders.getOctet(143);
    }

    public void setPriority(int value) throws MmsException {
        mPduHeaders.setOctet(value, 143);
    }

    public long getDate() {
        return mPduHeaders.getLongInteger(133);
    }

    public void setDate(long value) {
        mPduHeaders.setLongInteger(value, 133);
    }
}
