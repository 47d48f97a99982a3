/*
 * Gives a no-op onSelectionChanged that can be overridden to react to an action being selected or
 * deselected.
 */
package app.action.ui;

import action.ActionBase;

public class ItemSelectListener {
    public void onSelectionChanged(ActionBase action, boolean isSelected) {
    }
}
