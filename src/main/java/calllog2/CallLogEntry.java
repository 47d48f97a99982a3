/*
 * Holds the values of one call-log row as filled by CallLogCursor.readEntry and written out by
 * appendEntry, plus a list of extra provider columns in the order they were read. simId starts at
 * -1, which appendEntry takes to mean no SIM column was read. On devices without the new API, only
 * number through formattedNumber are filled, and the rest keep Java defaults.
 */
package calllog2;

import java.util.ArrayList;
import java.util.List;

public class CallLogEntry {

    /**
     * Each field is set from one projection column in readEntry, using getString, getLong or
     * getInt to match its type here.
     */
    public String number;
    public String presentation;
    /**
     * Read with getLong, unlike the other numeric fields, which are ints.
     */
    public long date;
    public int duration;
    public int type;
    public int isNew;
    /**
     * Stays null when the row's name is empty, so appendEntry omits X-NAME.
     */
    public String name;

    public String countryIso;
    public int isRead;
    public String geocodedLocation;
    public String normalizedNumber;
    public String formattedNumber;
    /**
     * rejectType through imsi are filled only on new-API devices. Otherwise the ints stay 0 and
     * the strings stay null, and appendEntry does not write them.
     */
    public int rejectType;
    public String uuid;
    public int callType;
    public String extType;
    public int dataUsage;
    public int netType;
    public int speedDialDelete;
    public String recordUuid;
    public String imsi;
    /**
     * -1 marks that no simid column was read; readEntry calls setSimId only on multi-SIM devices.
     */
    public int simId = -1;

    /**
     * Inner rather than static, so each instance is created through an entry, as in entry.new
     * ExtendedField(). It still has to be added with addExtendedField before it appears in output.
     */
    public class ExtendedField {
        public String name;
        /**
         * Holds the code from Cursor.getType, such as FIELD_TYPE_STRING (3), which appendEntry
         * writes between the name and the value.
         */
        public int type;
        /**
         * Always the string form of the column, since readEntry uses getString whatever the type.
         */
        public String value;

        public String getName() {
            return name;
        }

        public int getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Kept in column order, and appendEntry and toString write it in that order.
     */
    public List<ExtendedField> extendedFields = new ArrayList<ExtendedField>();

    public int getCallType() {
        return callType;
    }

    public String getCountryIso() {
        return countryIso;
    }

    public int getDataUsage() {
        return dataUsage;
    }

    public long getDate() {
        return date;
    }

    public int getDuration() {
        return duration;
    }

    public String getExtType() {
        return extType;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public String getGeocodedLocation() {
        return geocodedLocation;
    }

    public int getIsRead() {
        return isRead;
    }

    public int getNetType() {
        return netType;
    }

    public String getImsi() {
        return imsi;
    }

    public String getRecordUuid() {
        return recordUuid;
    }

    public int getIsNew() {
        return isNew;
    }

    public String getNormalizedNumber() {
        return normalizedNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getPresentation() {
        return presentation;
    }

    public String getName() {
        return name;
    }

    public int getSpeedDialDelete() {
        return speedDialDelete;
    }

    public int getType() {
        return type;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Returns the live list, not a copy, so changes made through it change this entry.
     */
    public List<ExtendedField> getExtendedFields() {
        return extendedFields;
    }

    public void setCallType(int callType) {
        this.callType = callType;
    }

    public void setCountryIso(String countryIso) {
        this.countryIso = countryIso;
    }

    public void setDataUsage(int dataUsage) {
        this.dataUsage = dataUsage;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setExtType(String extType) {
        this.extType = extType;
    }

    public void setFormattedNumber(String formattedNumber) {
        this.formattedNumber = formattedNumber;
    }

    public void setGeocodedLocation(String geocodedLocation) {
        this.geocodedLocation = geocodedLocation;
    }

    public void setIsRead(int isRead) {
        this.isRead = isRead;
    }

    public void setNetType(int netType) {
        this.netType = netType;
    }

    public void setImsi(String imsi) {
        this.imsi = imsi;
    }

    public void setRecordUuid(String recordUuid) {
        this.recordUuid = recordUuid;
    }

    public void setIsNew(int isNew) {
        this.isNew = isNew;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNormalizedNumber(String normalizedNumber) {
        this.normalizedNumber = normalizedNumber;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setPresentation(String presentation) {
        this.presentation = presentation;
    }

    public void setSpeedDialDelete(int speedDialDelete) {
        this.speedDialDelete = speedDialDelete;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public int getRejectType() {
        return rejectType;
    }

    public void setRejectType(int rejectType) {
        this.rejectType = rejectType;
    }

    public int getSimId() {
        return simId;
    }

    public void setSimId(int id) {
        simId = id;
    }

    /**
     * Appends without checking for a duplicate name.
     */
    public void addExtendedField(ExtendedField field) {
        extendedFields.add(field);
    }

    @Override
    public String toString() {
        // Builds a one-line text form of the entry. It leaves out imsi and recordUuid, and appends
        // each extended field as name=value before the closing bracket.
        StringBuffer sb = new StringBuffer();
        sb.append("CallLogEntry [mNumber=" + number + ", mPresentation=" + presentation
                + ", mDate=" + date + ", mDuration=" + duration + ", mType=" + type
                + ", mNew=" + isNew + ", mName=" + name + ", mCountryISO=" + countryIso
                + ", mIsRead=" + isRead + ", mGeocodedLocation=" + geocodedLocation + ", mNormalizedNumber="
                + normalizedNumber + ", mFormattedNumber=" + formattedNumber + ", mRejectType="
                + rejectType + ", mCallType=" + callType + ", mExtType=" + extType
                + ", mDataUsage=" + dataUsage + ", mNetType=" + netType + ", mSpeedDialDelete="
                + speedDialDelete + ", mUUID=" + uuid + " mSimId=" + simId);
        for (ExtendedField f : getExtendedFields()) {
            sb.append("," + f.getName() + "=" + f.getValue());
        }
        sb.append("]");
        return sb.toString();
    }

}
