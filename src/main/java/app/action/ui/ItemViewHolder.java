/*
 * Base RecyclerView holder whose subclasses must name one content view through getContentView.
 */
package app.action.ui;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class ItemViewHolder extends RecyclerView.ViewHolder {

    public ItemViewHolder(View itemView) {
        super(itemView);
    }

    public abstract View getContentView();
}
