/*
 * Shows backup records as RecyclerView rows grouped by month, where each ListRow carries either a
 * record or a header. refreshRecords groups raw RecordItems on an IO thread. It then replaces the
 * row list and redraws on the main thread. Row ids are the rows' hash codes, and getRecordsByIds
 * maps such ids back to their records.
 */
package backup.app;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.meizu.datamigration.backup.data.RecordItem;
import com.meizu.datamigration.backup.ui.RecordItemView;
import com.meizu.datamigration.meizu.R;

import flyme.support.v7.widget.MzRecyclerView;

import app.backup.records.DateGrouper;
import app.backup.records.ListRow;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleObserver;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class RecordListAdapter extends MzRecyclerView.Adapter<RecordViewHolder> {

    public Activity activity;
    public List<ListRow> records;
    public boolean editMode = false;

    public RecordListAdapter(final Activity activity, List<ListRow> records) {
        this.activity = activity;
        this.records = records;
    }

    @Override
    public int getItemCount() {
        // records may be null before the first refresh, and the count is then zero.
        return this.records == null ? 0 : this.records.size();
    }

    @Override
    public long getItemId(int position) {
        // A position past the end returns -1 instead of throwing.
        if (position >= records.size()) {
            return -1;
        }
        // Because the id is the row's hashCode, two rows with equal hash codes share an id.
        return records.get(position).hashCode();
    }

    public int countUnchecked() {
        int unchecked = 0;
        for (ListRow record : records) {
            // Adds one for each row whose isShowHeader is false; for example, three rows of which
            // one shows a header give 2.
            if (!record.isShowHeader()) {
                unchecked++;
            }
        }
        return unchecked;
    }

    public RecordItem getRecord(int position) {
        if (records != null && records.size() > position) {
            return records.get(position).getRecord();
        }
        return null;
    }

    @Override
    public boolean isEnabled(int position) {
        // Rows with a non-null header are disabled, so only record rows can be selected.
        return this.records.get(position).getHeader() == null;
    }

    public List<RecordItem> getRecordsByIds(long[] ids) {
        List<RecordItem> checkedRecords = new ArrayList<>();
        for (long id : ids) {
            for (ListRow row : records) {
                // The inner loop has no break, so an id that matches several rows adds each of
                // their records, and an id with no match adds nothing.
                if (row.hashCode() == id) {
                    checkedRecords.add(row.getRecord());
                }
            }
        }
        return checkedRecords;
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
        // Binds only when the inflated view is a RecordItemView; any other view keeps its layout
        // as inflated.
        if (holder.itemView instanceof RecordItemView && !records.isEmpty()) {
            ((RecordItemView) holder.itemView).bindItem(records.get(position));
        }
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(LayoutInflater.from(activity).inflate(R.layout.mzbackup_main_record_item,
                parent, false));
    }

    private void loadRecords(List<RecordItem> records, SingleEmitter<List<ListRow>> e) throws Exception {
        List<ListRow> result = DateGrouper.groupByMonth(records, activity);
        e.onSuccess(result);
    }

    public void refreshRecords(List<RecordItem> records) {
        // Grouping by month runs on an IO thread, and the result is delivered on the main thread,
        // where the adapter's list is replaced.
        Single.<List<ListRow>>create(e -> loadRecords(records, e))
                .subscribeOn(Schedulers.io()) //在后台线程中执行任务下面的方法
                .observeOn(AndroidSchedulers.mainThread()) //在UI线程中执行
                .subscribe(new SingleObserver<List<ListRow>>() {

                    @Override
                    public void onError(Throwable e) {
                        // On failure the error is only printed, and the current rows stay as they
                        // were.
                        e.printStackTrace();
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onSuccess(List<ListRow> listRows) {
                        // The list is replaced whole and every row redrawn, so ids are recomputed
                        // from the new rows' hash codes.
                        RecordListAdapter.this.records = listRows;
                        notifyDataSetChanged();
                    }
                });
    }

    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }
}
