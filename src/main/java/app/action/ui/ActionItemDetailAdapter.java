/*
 * Lists an action's items one row each, with only the item name on a single line. Rows follow the
 * order of the list returned by the action's getItems, and position maps straight to an index in
 * that list. Every row uses the same holder type, whatever the view type.
 */
package app.action.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.datamigration.meizu.R;

import java.util.List;

import action.ActionBase;
import action.ActionItem;

public class ActionItemDetailAdapter extends ActionDetailBaseAdapter{
    public final List<ActionItem> items;
    public LayoutInflater inflater;
    public Context context;

    public ActionItemDetailAdapter(Context ctx, ActionBase action) {
        this.context = ctx;
        // The list returned by getItems is stored as is, and counts and bindings read it on each
        // call.
        items = action.getItems();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public ActionItem getDetail(int position) {
        // The position must be within the list, because List.get throws when it is out of range.
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final void bindSingleLine(SingleLineHolder holder, ActionItem item){
        holder.nameView.setText(item.itemName);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindSingleLine((SingleLineHolder)holder, getDetail(position));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        SingleLineHolder holder = null;
        // The row is inflated with no parent, and its name view is looked up once here and kept on
        // the holder.
        View view = inflater.inflate(R.layout.action_item_detail_sigle_line, null);
        holder = new SingleLineHolder(view);
        holder.nameView = (TextView)view.findViewById(R.id.action_item_detail_single_name);
        return holder;
    }

    public class SingleLineHolder extends ItemViewHolder{
        public TextView nameView;

        public SingleLineHolder(View itemView) {
            super(itemView);
        }

        /**
         * A single-line row returns null for its content view.
         */
        @Override
        public View getContentView() {
            return null;
        }
    }
}
