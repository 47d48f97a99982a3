/*
 * Base adapter for detail lists; getDetailCount returns getItemCount().
 */
package app.action.ui;

import flyme.support.v7.widget.MzRecyclerView;

import action.ActionItem;

public abstract class ActionDetailBaseAdapter extends MzRecyclerView.Adapter{
    public abstract ActionItem getDetail(int position);
    public int getDetailCount() {
        return getItemCount();
    }
}
