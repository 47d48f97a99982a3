/*
 * Models the JSON body of a photo records query, which Gson builds from the field names. The
 * constructor fixes the record type and two EQUALS filters: startRank as INT64 starting at 0, and
 * direction as ASCENDING. It also fixes a page size of 60, the keys each reply should carry and
 * the PrimarySync zone. setOffSet is the only mutator, and it rewrites the startRank value between
 * pages.
 */
package com.meizu.datamigration.icloud4j.photo;

public class PhotoQueryObj {
    private queryObj query;
    /**
     * The page size is sent as a string rather than as a number.
     */
    private String resultsLimit;

    private String[] desiredKeys;

    private ZoneObj zoneID;

    /**
     * Assumes filterBy[0] is the integer startRank filter. The int is boxed to Integer, which
     * FeildValueIntObj accepts, whereas a string filter in that slot would ignore the value.
     */
    public void setOffSet(int num) {
        if (this.query != null && query.filterBy != null && query.filterBy.length > 0) {
            query.filterBy[0].fieldValue.setValue(num);
        }
    }

    public PhotoQueryObj() {
        // Order matters here, because setOffSet writes to index 0.
        FilterByObj[] filterByArray = new FilterByObj[2];

        filterByArray[0] = new FilterByObj("startRank",
                new FeildValueIntObj("INT64", 0),
                "EQUALS");
        filterByArray[1] = new FilterByObj("direction",
                new FeildValueStrObj("STRING", "ASCENDING"),
                "EQUALS");

        query = new queryObj(filterByArray);
        resultsLimit = "60";
        // Keys requested for each record; of these, ParseRecord reads only filenameEnc and
        // resOriginalRes, plus each record's own created and modified entries.
        desiredKeys = new String[]{"resJPEGFullWidth", "resJPEGFullHeight", "resJPEGFullFileType",
                "resJPEGFullFingerprint", "resJPEGFullRes", "resJPEGLargeWidth", "resJPEGLargeHeight",
                "resJPEGLargeFileType", "resJPEGLargeFingerprint", "resJPEGLargeRes",
                "resVidFullWidth", "resVidFullHeight", "resVidFullFileType", "resVidFullFingerprint",
                "resVidFullRes", "resSidecarRes", "itemType", "dataClassType", "filenameEnc",
                "originalOrientation", "resOriginalWidth", "resOriginalHeight", "resOriginalFileType",
                "resOriginalFingerprint", "resOriginalRes", "isDeleted", "isExpunged", "dateExpunged",
                "remappedRef", "recordName", "recordType", "recordChangeTag", "masterRef",
                "adjustmentRenderType", "assetDate", "addedDate", "isFavorite", "isHidden",
                "orientation", "duration", "assetSubtype", "assetSubtypeV2", "assetHDRType",
                "captionEnc", "adjustmentType", "timeZoneOffset", "customRenderedValue",
                "containerId", "itemId", "position", "isKeyAsset"};
        zoneID = new ZoneObj();
    }

    static class queryObj {
        private final String recordType;
        FilterByObj[] filterBy;

        queryObj(FilterByObj[] in) {
            this.recordType = "CPLAssetAndMasterByAssetDateWithoutHiddenOrDeleted";
            filterBy = in;
        }
    }

    static class FilterByObj {
        private String fieldName;
        private FeildValueObj fieldValue;
        private String comparator;

        FilterByObj(String fieldName, FeildValueObj fieldValue, String comparator) {
            this.fieldName = fieldName;
            this.fieldValue = fieldValue;
            this.comparator = comparator;
        }
    }

    /**
     * Base for a filter value; setValue ignores an argument of the wrong type instead of throwing.
     */
    static abstract class FeildValueObj {
        private String type;

        FeildValueObj(String type) {
            this.type = type;
        }

        public abstract void setValue(Object o);
    }

    static class FeildValueStrObj extends FeildValueObj {

        private String value;

        FeildValueStrObj(String type, String value) {
            super(type);
            this.value = value;
        }

        public void setValue(Object o) {
            // The instanceof test alone already rules out null.
            if (o != null && o instanceof String) {
                this.value = (String)o;
            }
        }
    }

    static class FeildValueIntObj extends FeildValueObj {

        private int value;

        FeildValueIntObj(String type, int value) {
            super(type);
            this.value = value;
        }

        public void setValue(Object o) {
            if (o != null && o instanceof Integer) {
                this.value = (int)o;
            }
        }
    }

    static class ZoneObj {
        private final String zoneName;

        ZoneObj() {
            this.zoneName = "PrimarySync";
        }
    }
}
