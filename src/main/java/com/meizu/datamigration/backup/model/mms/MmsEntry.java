/*
 * Holds one MMS row as MmsBackup.buildPdu reads it and writeXml later writes it. The fields are
 * public and also reached through plain getters and setters. Defaults mark values not yet read: -1
 * for read, box, SIM id and association id, and protocol 1, which keeps an entry non-multipart
 * until protocol 2 is set.
 */
package com.meizu.datamigration.backup.model.mms;

public class MmsEntry {

    public String id = null;
    public String messageId = null;
    public int read = -1;
    public int seen = 0;
    public int boxId = -1;
    public String date;
    public int size = 0;
    public int simId = -1;
    public int lock = 0;
    public long associationId = -1;
    public int protocol = 1;
    public int favorite = 0;
    public String imsi = "";
    public String uuid = "";
    /**
     * buildPdu fills the string sent from date_sent, not this field.
     */
    public long dateSent = -1;
    public String fileLink = "";
    public String slideshowDescription = "";
    public String address;
    public String sent;

    /**
     * address starts empty, so writeXml writes an empty string rather than the text null for an
     * entry never given an address.
     */
    public MmsEntry() {
        address = "";
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    /**
     * Sets the id.
     *
     * @param id the new id
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }
    
    public void setRead(int read) {
        this.read = read;
    }

    public void setSeen(int seen) {
        this.seen = seen;
    }

    public void setSent(String sent) {
        this.sent = sent;
    }

    public void setSimId(int simId) {
        this.simId = simId;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setSlideshowDescription(String slideshowDescription) {
        this.slideshowDescription = slideshowDescription;
    }
    
    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
    
    public long getAssociationId() {
        return associationId;
    }
    
    public int getBoxId() {
        return boxId;
    }

    public String getDate() {
        return date;
    }

    public String getFileLink() {
        return fileLink;
    }

    public String getImsi() {
        return imsi;
    }
    
    public int getFavorite() {
        return favorite;
    }

    public int getLock() {
        return lock;
    }

    public String getMessageId() {
        return messageId;
    }

    /**
     * Gets the address.
     *
     * @return the address
     */
    public String getAddress() {
        return address;
    }

    /**
     * Gets the id.
     *
     * @return the id
     */
    public String getId() {
        return id;
    }
    
    public int getProtocol() {
        return protocol;
    }

    public int getRead() {
        return read;
    }
    
    public int getSeen() {
        return seen;
    }

    public String getSent() {
        return sent;
    }

    public int getSimId() {
        return simId;
    }
    
    public int getSize() {
        return size;
    }
  
    public String getSlideshowDescription() {
        return slideshowDescription;
    }
    
    public String getUuid() {
        return uuid;
    }

    /**
     * Gates the file link and slideshow description: buildPdu reads them and writeXml writes them
     * only when this is true.
     */
    public boolean isMultipart() {
        return protocol == 2;
    }
    
    public void setAssociationId(long associationId) {
        this.associationId = associationId;
    }

    /**
     * Lists only some fields: id, address, uuid, file link and both sent values are left out.
     */
    @Override
    public String toString() {
        return "MmsEntry [mMsgId=" + messageId + ", mRead=" + read + ", mBoxId=" + boxId + ", mDate="
            + date + ", mSize=" + size + ", mSimId=" + simId + ", mLock=" + lock + ", mAssociationId="
            + associationId + ", mProtocol=" + protocol + ", mIsFavorite=" + favorite + ", mImsi=" + imsi
            + "]";
    }
    
    public void setBoxId(int boxId) {
        this.boxId = boxId;
    }
    
    public void setDate(String date) {
        this.date = date;
    }
    
    public void setFileLink(String fileLink) {
        this.fileLink = fileLink;
    }
    
    public void setImsi(String imsi) {
        this.imsi = imsi;
    }
    
    public void setFavorite(int favorite) {
        this.favorite = favorite;
    }
    
    public void setLock(int lock) {
        this.lock = lock;
    }
}
