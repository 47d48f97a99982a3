/*
 * Records two character offsets into the raw contacts text, where a contact's id and etag keys
 * were found, plus the key strings used to search that text. Both offsets start at -1, meaning not
 * found; isVaild reports whether both were set. findValidContent checks whether the text from a
 * start offset up to the etag holds phones and a name.
 */
package com.meizu.datamigration.icloud4j.result;

public class IndexPair {

    public int                  mEtag     = -1;
    public int                  mContactId  = -1;

    public static final String  KEY_ETAG         = "etag=";
    public static final String  KEY_CONTACT_ID   = "contactId=";
    public static final String  KEY_FRIST_NAME   = "firstName=";
    public static final String  KEY_LAST_NAME    = "lastName=";
    public static final String KEY_PHONE = "phones=";
    public static final String KEY_GUARDIANAPPROVED = "isGuardianApproved=";

    /**
     * Throws if mEtag is below start or below 0. It is true only when the span holds
     * "phones=" and at least one name key.
     */
    public boolean findValidContent(String contentStr, int start) {
        boolean find = false;
        if (contentStr != null && !contentStr.isEmpty()) {
            // An mEtag past the end of the text throws as well.
            String partContent = contentStr.substring(start, mEtag);
            if (partContent != null && !partContent.isEmpty()
                    && partContent.contains(KEY_PHONE)
                    && (partContent.contains(KEY_FRIST_NAME) || partContent.contains(KEY_LAST_NAME))) {
                find = true;
            }
        }
        return find;
    }


    public boolean isVaild(){
        return mContactId>=0 && mEtag >=0;
    }

    @Override
    public String toString() {
        return  "IndexPair (mContactId, mEtag) = " + mContactId + " " + mEtag;
    }
}
