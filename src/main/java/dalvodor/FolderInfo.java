package dalvodor;

import java.util.ArrayList;

/**
 * Represents a folder containing shortcuts or apps.
 */
public class FolderInfo extends ItemInfo2 {

    /**
     * An ArrayList of ShortcutInfo objects stored in this folder.
     */
    public ArrayList<ShortcutInfo> contents = new ArrayList<ShortcutInfo>();

    public ArrayList<Object> extras = new ArrayList<Object>();

    public FolderInfo() {
        // Type 2 is the folder case in the type switches of DalvoDorHelper.
        itemType = 2;

    }

    public String toString() {
        return "FolderInfo(id=" + this.id + " type=" + this.itemType +
                " container=" + this.container +
                " screen=" + this.screen +
                " cellX=" + this.cellX + " cellY=" + this.cellY +
                " spanX=" + this.spanX + " spanY=" + this.spanY +
                " dropPos=" + this.dropPos +
                " title=" + this.title +
                " category=" + this.category + ")";
    }
}
