/*
 * Contract for storing, listing and clearing ICloudPhotoItem rows.
 */
package app.migration;

import java.util.List;

public interface ICloudPhotoDao {

    void insert(ICloudPhotoItem... items);

    void deleteAll();

    List<ICloudPhotoItem> getAll();
}
