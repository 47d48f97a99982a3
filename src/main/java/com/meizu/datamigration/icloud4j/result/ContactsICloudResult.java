/*
 * Carries a contacts result: the raw contacts text returned by the service and the IndexPair
 * offsets locating each contact in it, next to the inherited type and success flag.
 */
package com.meizu.datamigration.icloud4j.result;

import com.google.gson.Gson;
import com.meizu.datamigration.icloud4j.ContactsServiceOkhttp;

import java.util.ArrayList;
import java.util.List;

public class ContactsICloudResult extends ICloudResult {
    private String mContactsStr;
    private List<IndexPair> mContactIndexPair;

    public ContactsICloudResult() {
        mContactsStr = "";
        mContactIndexPair = new ArrayList<IndexPair>();
    }

    /**
     * Keeps the passed list itself, not a copy, so a null list stays null.
     */
    public ContactsICloudResult(boolean success,String str,List<IndexPair> pairs){
        super(success);
        mContactsStr  = str;
        mContactIndexPair = pairs;
    }

    public ContactsICloudResult(int resultType, boolean success, String str) {
        super(resultType, success);
        mContactsStr = str;
        mContactIndexPair = new ArrayList<IndexPair>();
    }

    public String getmContactsStr() {
        return mContactsStr;
    }

    public void setmContactsStr(String mContactsStr) {
        this.mContactsStr = mContactsStr;
    }

    public List<IndexPair> getmContactIndexPair() {
        return mContactIndexPair;
    }

    public  String indexPairToJson() {
        Gson gson=new Gson();
        // Gives an empty string, not "[]", when there are no pairs; otherwise Gson writes them
        // with the collection type from ContactsServiceOkhttp.
        return  (mContactIndexPair!=null && mContactIndexPair.size()>0)? gson.toJson(mContactIndexPair, ContactsServiceOkhttp.getJsonType()):"";
    }
}
