/*
 * Pulls photo records out of a records query reply using a streaming Gson JsonReader. parse walks
 * the top-level object down to its records array. Each record object becomes a PhotoRecord, filled
 * from fields.filenameEnc.value, from downloadURL and size under fields.resOriginalRes.value, and
 * from the created and modified timestamps. mCurPhotoRecord holds the record being built while the
 * nested helpers run. Only records that pass isValid join mPhotoRecordList, which setmJsonStr
 * clears and parse appends to and returns.
 */
package com.meizu.datamigration.icloud4j.photo;

import com.google.gson.stream.JsonReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

public class ParseRecord {
    /**
     * Keeps accumulating across parse calls until setmJsonStr clears it; parse hands back this
     * same list object.
     */
    private List<PhotoRecord> mPhotoRecordList;
    /**
     * The record under construction, set only while parseRecord runs; the helpers check it for
     * null before writing to it.
     */
    private PhotoRecord mCurPhotoRecord;
    /**
     * When this is null or empty, parse returns the list without reading anything.
     */
    private String mJsonStr = "";

    public ParseRecord() {
        mPhotoRecordList = new ArrayList<PhotoRecord>();
    }

    public ParseRecord(String str) {
        mJsonStr = str;
        mPhotoRecordList = new ArrayList<PhotoRecord>();
    }

    /**
     * Clearing the list here is what keeps one page's records out of the next page's result.
     */
    public void setmJsonStr(String str) {
        mJsonStr = str;
        mPhotoRecordList.clear();
    }

    /**
     * Loads a fixed local file into mJsonStr and parses it. The list is not cleared first, and any
     * error is printed and swallowed.
     */
    public void parseFromFile() {
        File file = new File("/home/devuser/android-src-app/open-source/devuser-icloud/record.json");
        BufferedReader bufferedReader = null;
        try {
            char[] content = new char[(int) file.length()];
            FileReader fileReader = new FileReader(file);
            bufferedReader = new BufferedReader(fileReader);
            bufferedReader.read(content);

            mJsonStr = new String(content);

            parse();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Keys other than records are skipped whole, whatever their position or content. Calling parse
     * twice on the same string without setmJsonStr adds each record twice.
     */
    public List<PhotoRecord> parse() throws IOException {
        if (mJsonStr == null || mJsonStr.isEmpty()) {
            return mPhotoRecordList;
        }
        JsonReader reader = new JsonReader(new StringReader(mJsonStr));
        reader.beginObject();

        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("records".equals(key)) {
                parseRecordArray(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
        reader.close();

        return mPhotoRecordList;
    }

    private void parseRecordArray(JsonReader reader) throws IOException {
        reader.beginArray();
        while (reader.hasNext()) {
            parseRecord(reader);
        }
        reader.endArray();
    }

    /**
     * Keys are handled in the order the reply gives them. created and modified are applied only
     * once the record is already valid, so timestamps that come before fields are dropped and stay
     * Long.MIN_VALUE.
     */
    private void parseRecord(JsonReader reader) throws IOException {
        reader.beginObject();
        mCurPhotoRecord = new PhotoRecord();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("fields".equals(key)) {
                parseFields(reader);
            } else if ("created".equals(key)) {
                long timeStamp = parseTimeStamp(reader);
                // parseTimeStamp returns Long.MIN_VALUE when the object has no timestamp key, and
                // this check filters that value out.
                if (mCurPhotoRecord != null && mCurPhotoRecord.isValid() && timeStamp > Long.MIN_VALUE) {
                    mCurPhotoRecord.setmCreatedTime(timeStamp);
                }
            } else if ("modified".equals(key)) {
                long timeStamp = parseTimeStamp(reader);
                if (mCurPhotoRecord != null && mCurPhotoRecord.isValid() && timeStamp > Long.MIN_VALUE) {
                    mCurPhotoRecord.setmModifyTime(timeStamp);
                }
            } else {
                reader.skipValue();
            }
        }
        // Records missing a file name or a URL are dropped without any notice.
        if (mCurPhotoRecord != null && mCurPhotoRecord.isValid()) {
            mPhotoRecordList.add(mCurPhotoRecord);
        }
        // Reset so that nothing outside a record object can write into a finished record.
        mCurPhotoRecord = null;
        reader.endObject();
    }

    /**
     * Only filenameEnc and resOriginalRes are read; every other field value is skipped.
     */
    private void parseFields(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("filenameEnc".equals(key)) {
                reader.beginObject();
                while (reader.hasNext()) {
                    key = reader.nextName();
                    if ("value".equals(key)) {
                        if (mCurPhotoRecord != null) {
                            String value = reader.nextString();
                            if (value != null) {
                                // setmFileName Base64-decodes the value before storing it.
                                mCurPhotoRecord.setmFileName(value);
                            }
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else if ("resOriginalRes".equals(key)) {
                parseOriginalRes(reader);
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * downloadURL and size are kept only when the file name is already set. If filenameEnc does
     * not come before resOriginalRes within fields, the record has no URL and is later dropped.
     */
    private void parseOriginalRes(JsonReader reader) throws IOException {
        reader.beginObject();
        while (reader.hasNext()) {
            String key = reader.nextName();
            if ("value".equals(key)) {
                reader.beginObject();
                while (reader.hasNext()) {
                    key = reader.nextName();
                    if ("downloadURL".equals(key)) {
                        String url = reader.nextString();
                        if (mCurPhotoRecord != null) {
                            if (mCurPhotoRecord.getmFileName() != null && url != null) {
                                mCurPhotoRecord.setmUrl(url);
                            }
                        }
                    } else if (key.equals("size")) {
                        // nextLong throws NumberFormatException for a size that cannot be read as
                        // a long.
                        long fileSize = reader.nextLong();
                        if (mCurPhotoRecord != null) {
                            if (mCurPhotoRecord.getmFileName() != null) {
                                mCurPhotoRecord.setmFileSize(fileSize);
                            }
                        }
                    } else {
                        reader.skipValue();
                    }
                }
                reader.endObject();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();
    }

    /**
     * Reading an object such as {"timestamp": 42, ...} returns 42, and other keys are skipped;
     * without a timestamp key the result is Long.MIN_VALUE.
     */
    private long parseTimeStamp(JsonReader reader) throws IOException {
        long timeStamp = Long.MIN_VALUE;
        reader.beginObject();
        while (reader.hasNext()) {
            String fieldName = reader.nextName();
            if ("timestamp".equals(fieldName)) {
                timeStamp = reader.nextLong();
            } else {
                reader.skipValue();
            }
        }
        reader.endObject();

        return timeStamp;
    }
}
