package dalvodor;

/**
 * Represents an item in the launcher or in a folder.
 */
public class ItemInfo2 {
    public ItemInfo2() {
    }

    /**
     * -1 marks id, container, screen and cell positions as unset; spans default to one cell.
     */
    public long id = -1;

    /**
     * Indicates the type of item this represents.
     */
    public int itemType;


    /**
     * Indicates whether this item is on the workspace, or in a folder. A positive value is
     * the item id of the folder holding this item.
     */
    public long container = -1;

    /**
     * Indicates which of the multiple views we are on.
     */
    public long screen = -1;

    /**
     * Indicates the X position of the associated cell.
     */
    public int cellX = -1;

    /**
     * Indicates the Y position of the associated cell.
     */
    public int cellY = -1;

    /**
     * Indicates the X cell span.
     */
    public int spanX = 1;

    /**
     * Indicates the Y cell span.
     */
    public int spanY = 1;

    /**
     * Indicates the min. X cell span.
     */
    public int minSpanX = 1;

    /**
     * Indicates the min. Y cell span.
     */
    public int minSpanY = 1;


    /**
     * category stays -1 until it is read from a database row.
     */
    public int category = -1;

    public boolean isLocked = false;

    /**
     * toString prints this array as an object reference, not its elements.
     */
    public int[] dropPos = null;

    public int cloneId = 0;
    /**
     * Title of the item
     */
    public CharSequence title;

    /**
     * title and cloneId are not included.
     */
    public String toString() {
        return "Item(id=" + this.id + " type=" + this.itemType +
                " container=" + this.container +
                " screen=" + screen +
                " cellX=" + cellX + " cellY=" + cellY +
                " spanX=" + spanX + " spanY=" + spanY +
                " category=" + category +
                " dropPos=" + dropPos + ")";
    }

}
