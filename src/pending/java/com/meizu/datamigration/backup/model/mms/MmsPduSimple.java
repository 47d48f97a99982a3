package com.meizu.datamigration.backup.model.mms;

/**
 * from MmsEnvelope contains no body
 */
public class MmsPduSimple extends MmsItemBase{

    /**
     * Only the envelope is passed to MmsItemBase; no message body is kept.
     */
    public MmsPduSimple(MmsEnvelope envelope) {
        super(envelope);
    }

}
