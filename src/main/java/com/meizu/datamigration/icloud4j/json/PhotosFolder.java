/*
 * Plain data holder for one photo folder entry, with its ids, content type, child folder ids and a
 * server-generated flag.
 */
package com.meizu.datamigration.icloud4j.json;

public class PhotosFolder {
    public String type;
    public String serverId;
    public String contentsType;
    public String dateRange;
    public String keyAssetClientId;
    public String[] childFolderIds;
    public String childAssetsBinaryFeed;
    public boolean isServerGenerated;
}
