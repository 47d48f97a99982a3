/*
 * Holds one call log record as public fields with setters and getters for some of them.
 * CallLogReader fills the twelve columns it queries, and appendEntry writes those values back out
 * as X- lines; the other fields keep their defaults on that path.
 */
package app.calllog;

public class CallLogEntry {
   /**
    * May be null when the column is null. appendEntry then writes the literal text null after
    * X-NUMBER:.
    */
   public String number;

   public String presentation;

   /**
    * Read with getLong from the call log date column, which Android keeps as epoch milliseconds.
    * It is written back as a plain decimal number.
    */
   public long date;

   public int duration;

   /**
    * Raw integer copied from the type column, with no mapping here or in CallLogReader.
    */
   public int type;

   /**
    * Copied from the new column and exposed only through getNew and setNew.
    */
   public int isNew;

   /**
    * Stays null when the query returns an empty name, and appendEntry then leaves out the X-NAME
    * line.
    */
   public String name;

   public String countryIso;

   public String geocodedLocation;

   public int isRead;

   public String formattedNumber;

   public int rejectType;

   public int callType;

   public String extType;

   public int dataUsage;
   /**
    * Neither imsi nor recordUuid has a getter, and toString prints neither.
    */
   public String imsi;
   public String recordUuid;
   public String uuid;
   public String normalizedNumber;
   public int speedDialDelete;
   public int netType;
   /**
    * Starts at -1, while the other int fields start at 0. readEntry does not set it, so the -1
    * remains for read entries.
    */
   public int simId = -1;

   public String getCountryIso() {
       return this.countryIso;
   }

   public long getDate() {
       return this.date;
   }

   public int getDuration() {
       return this.duration;
   }

   public String getFormattedNumber() {
       return this.formattedNumber;
   }

   public String getGeocodedLocation() {
       return this.geocodedLocation;
   }

   public int getIsRead() {
       return this.isRead;
   }

   public String getName() {
       return this.name;
   }

   public int getNew() {
       return this.isNew;
   }

   public String getNormalizedNumber() {
       return this.normalizedNumber;
   }

   public String getNumber() {
       return this.number;
   }

   public String getPresentation() {
       return this.presentation;
   }

   public int getType() {
       return this.type;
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

   public void setImsi(String imsi) {
       this.imsi = imsi;
   }

   public void setRecordUuid(String recordUuid) {
       this.recordUuid = recordUuid;
   }

   public void setIsRead(int isRead) {
       this.isRead = isRead;
   }

   public void setName(String name) {
       this.name = name;
   }

   public void setNetType(int netType) {
       this.netType = netType;
   }

   public void setNew(int isNew) {
       this.isNew = isNew;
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

   public void setRejectType(int rejectType) {
       this.rejectType = rejectType;
   }

   public void setSimId(int simId) {
       this.simId = simId;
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

   /**
    * Labels use an m prefix, such as mNumber and mUUID. A null string prints as null.
    */
   @Override
   public String toString() {
       return "CallLogEntry [mNumber=" + this.number + ", mPresentation=" + this.presentation + ", mDate=" + this.date + ", mDuration=" + this.duration + ", mType=" + this.type + ", mNew=" + this.isNew + ", mName=" + this.name + ", mCountryISO=" + this.countryIso + ", mIsRead=" + this.isRead + ", mGeocodedLocation=" + this.geocodedLocation + ", mNormalizedNumber=" + this.normalizedNumber + ", mFormattedNumber=" + this.formattedNumber + ", mRejectType=" + this.rejectType + ", mCallType=" + this.callType + ", mExtType=" + this.extType + ", mDataUsage=" + this.dataUsage + ", mNetType=" + this.netType + ", mSpeedDialDelete=" + this.speedDialDelete + ", mUUID=" + this.uuid+ " mSimId="+ this.simId+ "]";
   }
}
