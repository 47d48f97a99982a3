package app.batch;

import org.apache.commons.pool2.BasePooledObjectFactory;
import org.apache.commons.pool2.PooledObject;
import org.apache.commons.pool2.impl.DefaultPooledObject;

/**
 * Makes the items BatchManager's pool hands out: a blank pending item with its own id, filled in
 * by reset() when it is borrowed.
 */
public class BackupFileManager extends BasePooledObjectFactory<ItemInfo2> {

    @Override
    public ItemInfo2 create() {
        return new ItemInfo2(ItemInfo2.obtainId(), null, null, null, null, null, 0, 0, 190, 0, 0, 0, 0, false);
    }

    @Override
    public PooledObject<ItemInfo2> wrap(ItemInfo2 item) {
        return new DefaultPooledObject<>(item);
    }
}
