package dalvodor;

import android.content.Intent;

/**
 * Represents an intent, we using intent as shortcut to store.
 */
public class ShortcutInfo extends ItemInfo2 {

    public ShortcutInfo() {
        // queryItems may overwrite this with 0 from the database; writeItems treats 0 the same as
        // 1.
        itemType = 1;
    }

    /**
     * The intent used to start the application.
     */
    public Intent intent;

    public String toString() {
        // title must be non-null, since toString is called on it.
        return "ShortcutInfo(title=" + title.toString() + "intent=" + intent
                + "id=" + this.id + " type=" + this.itemType +
                " container=" + this.container +
                " screen=" + this.screen +
                " cellX=" + this.cellX + " cellY=" + this.cellY +
                " spanX=" + this.spanX + " spanY=" + this.spanY +
                " category=" + category +
                " dropPos=" + dropPos
                + " cloneId=" + cloneId + ")";
    }
}
