/*
 * PDU type exposing a date, message id, status and recipient list, all kept in the inherited
 * PduHeaders.
 */
package com.meizu.datamigration.backup.model.mms;

import com.meizu.datamigration.backup.exception.MmsException;

public class DeliveryInd extends GenericPdu {
    /**
     * Starts from empty headers and sets only the message type; every other field stays unset
     * until its setter is called.
     */
    public DeliveryInd() throws MmsException {
        super();
        setMessageType(134);
    }

    DeliveryInd(PduHeaders headers) {
        super(headers);
    }

    public long getDate() {
        return mPduHeaders.getLongInteger(133);
    }

    public void setDate(long value) {
        mPduHeaders.setLongInteger(value, 133);
    }

    public byte[] getMessageId() {
        return mPduHeaders.getTextString(139);
    }

    public void setMessageId(byte[] value) {
        mPduHeaders.setTextString(value, 139);
    }

    public int getStatus() {
        return mPduHeaders.getOctet(149);
    }

    public void setStatus(int value) throws MmsException {
        mPduHeaders.setOctet(value, 149);
    }

    public EncodedStringValue[] getTo() {
        return mPduHeaders.getEncodedStringValues(151);
    }

    /**
     * Replaces the whole recipient array, unlike MultimediaMessagePdu.addTo, which appends one
     * value.
     */
    public void setTo(EncodedStringValue[] value) {
        mPduHeaders.setEncodedStringValues(value, 151);
    }
}
