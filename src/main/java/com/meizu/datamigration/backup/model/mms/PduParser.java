package com.meizu.datamigration.backup.model.mms;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import address.MmsKeyBuilder;

/**
 * The framework's PDU parser (content dispositions read), which also tells the restore the
 * address key of the parsed message (its sender, or its recipients when it was sent).
 */
public class PduParser extends com.google.android.mms.pdu.PduParser {

    public PduParser(byte[] pdu) {
        super(pdu, true);
    }

    /** The parsed PDU, or null when the bytes are no PDU; its address key goes to recoverer. */
    public GenericPdu parse(MmsRecoverer recoverer) {
        GenericPdu pdu = parse();
        if (pdu instanceof RetrieveConf) {
            recoverer.setSender(MmsKeyBuilder.build(new EncodedStringValue[]{pdu.getFrom()}));
        } else if (pdu instanceof SendReq) {
            recoverer.setSender(MmsKeyBuilder.build(((SendReq) pdu).getTo()));
        }
        return pdu;
    }
}
