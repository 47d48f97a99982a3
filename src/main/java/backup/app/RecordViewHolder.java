/*
 * Plain ViewHolder that wraps a record row view and keeps no child view references.
 */
package backup.app;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class RecordViewHolder extends RecyclerView.ViewHolder {
    public RecordViewHolder(View view) {
        super(view);
    }
}
