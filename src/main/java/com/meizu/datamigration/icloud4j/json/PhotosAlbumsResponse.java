/*
 * Carries the folder list of a photo albums reply in one public array.
 */
package com.meizu.datamigration.icloud4j.json;

public class PhotosAlbumsResponse {

    public PhotosFolder[] folders;
}
