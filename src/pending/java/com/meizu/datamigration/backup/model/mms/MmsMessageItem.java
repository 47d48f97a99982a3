/*
 * Pairs an MmsEnvelope, passed to MmsItemBase, with an MmsMessageBody; the no-argument constructor
 * leaves the body null.
 */
package com.meizu.datamigration.backup.model.mms;

public class MmsMessageItem extends MmsItemBase{
    private MmsMessageBody mMessageBody;
    
    public MmsMessageItem(){
        
    }
    
    public MmsMessageBody getMessageBody () {
        return mMessageBody;
    }

    public MmsMessageItem(MmsEnvelope envelope, MmsMessageBody messageBody) {
        super(envelope);
        mMessageBody = messageBody;
    }

}
