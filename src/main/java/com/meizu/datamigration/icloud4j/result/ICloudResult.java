/*
 * Base result carrying a type code (load-info or download), a success flag that defaults to true
 * and a message that defaults to the text "NULL"; subclasses add the loaded data.
 */
package com.meizu.datamigration.icloud4j.result;

public class ICloudResult {

    public static final  int LOAD_INFO_TYPE = 1;
    /**
     * The type constants differ, so mResultType can tell a load-info result from a download
     * result.
     */
    public static final  int DOWNLOAD_TYPE = 2;


    public static final  String DEFAULT_RET_MESSAGE = "NULL";

    public int mResultType = LOAD_INFO_TYPE;
    public  boolean mSuccess = true;
    public String mMessage;

    public ICloudResult () {
        mMessage = DEFAULT_RET_MESSAGE;
    }
    public ICloudResult(boolean success) {
        mSuccess = success;
        mMessage = DEFAULT_RET_MESSAGE;
    }

    /**
     * Only this constructor sets the type; the others leave it as LOAD_INFO_TYPE.
     */
    public ICloudResult(int resultType,boolean success) {
        mResultType = resultType;
        mSuccess = success;
        mMessage = DEFAULT_RET_MESSAGE;
    }


    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("mResultType = " + mResultType);
        builder.append(" mSuccess = " + mSuccess);
        builder.append(" mMessage = " + mMessage);
        return builder.toString();
    }
}
