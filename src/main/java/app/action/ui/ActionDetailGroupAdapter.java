/*
 * Shows a file list action as one flat RecyclerView list in which each non-empty group gets a
 * header row followed by its member rows. loadGroups runs once in the constructor and sorts the
 * action's MediaFile items into groups built from the action's list items. getItemViewType,
 * getDetail and findGroupStart each walk that same header-plus-members layout to turn a position
 * into a group and a row. Header holders select or clear their group by setting checked state on
 * the shared MzRecyclerView, and they read that state back to show the selected count. Once the
 * row count and member count are positive, they are returned as cached.
 */
package app.action.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meizu.datamigration.meizu.R;
import com.meizu.datamigration.util.MigrationLog;

import flyme.support.v7.widget.MzRecyclerView;
import flyme.support.v7.widget.TwoStateTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import action.ActionItem;
import action.FileListAction;
import action.MediaFile;
import item.ListItem;

public class ActionDetailGroupAdapter extends ActionDetailAdapter{
    /**
     * Owns the checked state that header holders read and write, indexed by adapter position, so
     * headers count as positions too.
     */
    public MzRecyclerView recyclerView;

    public ArrayList<ActionGroup> groups;
    /**
     * Counts member rows plus one header for each non-empty group; 0 means not yet computed, so a
     * list whose groups are all empty is recomputed on every call.
     */
    public int cachedItemCount = 0;
    /**
     * Counts members only, with no headers; it follows the same rule that 0 means not yet
     * computed.
     */
    public int cachedGroupItemCount = 0;

    /**
     * groupStart is the adapter position of the group's first member, one past the header, and
     * groupCount is how many members follow it.
     */
    public class GroupHeaderHolder extends RecyclerView.ViewHolder{
        public RelativeLayout headerLayout;
        public TextView titleView;
        public TwoStateTextView selectAllView;
        public int groupStart;
        public int groupCount;

        public GroupHeaderHolder(View itemView) {
            super(itemView);
            bindViews(itemView);
        }

        public void setGroupInfo(int start, int count){
            groupStart = start;
            groupCount = count;
            selectAllView.setTotalCount(groupCount);
        }

        public View.OnClickListener selectAllListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the whole group: if every member is checked, all are cleared; otherwise
                // all are checked, so a partial selection becomes full. For example, with 3 of 5
                // checked, all 5 get checked and the label shows 5.
                int selectedCount = countSelected(groupStart, groupCount);
                if (groupCount == selectedCount) {
                    deselectRange(groupStart, groupCount);
                    selectAllView.setSelectedCount(0);
                } else {
                    selectRange(groupStart, groupCount);
                    selectAllView.setSelectedCount(groupCount);
                }
            }
        };

        /**
         * This runs from the constructor and again from onCreateViewHolder; the second call only
         * reassigns the same views and listener.
         */
        public final void bindViews(View view){
            headerLayout = (RelativeLayout) view.findViewById(R.id.header_layout);
            titleView = (TextView) view.findViewById(R.id.header_title);
            selectAllView = (TwoStateTextView) view.findViewById(R.id.group_select_all);
            selectAllView.setOnClickListener(selectAllListener);
        }

        public final void deselectRange(int start, int count){
            for (int i=start;i<start+count;i++){
                recyclerView.setItemChecked(i,false);
            }
        }

        public final void selectRange(int start, int count){
            for (int i=start;i<start+count;i++){
                recyclerView.setItemChecked(i,true);
            }
        }

        /**
         * Recounts from the RecyclerView's checked state, so a header shows the right count after
         * members are toggled one by one.
         */
        public void refreshCount(){
            selectAllView.setSelectedCount(countSelected(groupStart,groupCount));
        }
    }

    /**
     * groupId is the id of a ListItem from the action, and members are the MediaFile items whose
     * index equals that id.
     */
    public class ActionGroup{
        public int groupId;
        public ArrayList<MediaFile> members;

        public ActionGroup(int id) {
            groupId = id;
            members = new ArrayList<>();
        }

        public void addMember(MediaFile item){
            members.add(item);
        }
        @Override
        public String toString(){
            return "id = " + groupId + ", size = " + members.size();
        }
    }

    public ActionDetailGroupAdapter(Context ctx, FileListAction item, MzRecyclerView recyclerView) {
        super(ctx, item);
        this.recyclerView = recyclerView;
        groups = new ArrayList<ActionGroup>();
        // Groups must be filled here, after super has stored the action, because every count and
        // position lookup reads them.
        loadGroups();
    }

    @Override
    public boolean isEnabled(int position){
        // A header has kind 0 and is disabled; a member has kind 1 and is enabled.
        return getViewTypeKind(getItemViewType(position)) != 0;
    }

    @Override
    public ActionItem getDetail(int position) {
        // Empty groups add no rows. With group sizes 2, 0 and 3, positions are 0 header A, 1 to 2
        // members of A, 3 header C and 4 to 6 members of C; position 4 gives member index 4 - 3 -
        // 1 = 0 of C. A position past the end returns null.
        int offset = 0;
        int size = groups.size();
        for (int i=0;i<size;i++){
            ActionGroup item = groups.get(i);
            int group_size = item.members.size();
            if (group_size == 0){
                continue;
            }
            if (position == offset){
                // A header row's detail is the action's own ListItem for the group, not a
                // MediaFile.
                return ((FileListAction)action).findItemById(item.groupId);
            } else if (position > offset && position < offset + group_size + 1){
                return item.members.get(position - offset - 1);
            } else{
                offset += group_size + 1;
            }
        }
        return null;
    }

    @Override
    public int getDetailCount() {
        // Headers are left out of this total, so it can be smaller than getItemCount by the number
        // of non-empty groups.
        if (cachedGroupItemCount > 0){
            return cachedGroupItemCount;
        }
        int size = groups.size();
        for (int i=0;i<size;i++){
            ActionGroup item = groups.get(i);
            cachedGroupItemCount += item.members.size();
        }
        return cachedGroupItemCount;
    }

    @Override
    public int getItemCount() {
        if (cachedItemCount > 0){
            return cachedItemCount;
        }
        int size = groups.size();
        for (int i=0;i<size;i++){
            ActionGroup item = groups.get(i);
            int group_size = item.members.size();
            if (group_size > 0){
                cachedItemCount += group_size + 1;
            }
        }
        return cachedItemCount;
    }

    // View type: second byte is 0 for a group header and 1 for a member, low byte is the group id
    @Override
    public int getItemViewType(int position) {
        // This uses the same walk as getDetail. For group id 5, a header returns 0x05 and a member
        // returns 0x105 (261). Only the low 8 bits of the id are kept, so ids 5 and 261 give the
        // same view types.
        int offset = 0;
        for (int i=0;i<groups.size();i++){
            ActionGroup item = groups.get(i);
            int group_size = item.members.size();
            if (group_size == 0){
                continue;
            }
            if (position == offset){
                return item.groupId & 0xFF;
            } else if (position > offset && position < offset + group_size + 1){
                return 0x100 | (item.groupId & 0xFF);
            } else {
                offset += group_size + 1;
            }
        }
        // This is reached only when the position is past the last row; every group is logged, and
        // -1 is returned.
        MigrationLog.logErrorTagged("ActionDetailGroupAdapter", "The value type is default. position = "+position+", size = "+groups.size());
        for (int i=0;i<groups.size();i++){
            MigrationLog.logErrorTagged("ActionDetailGroupAdapter", groups.get(i).toString());
        }
        return -1;
    }

    /**
     * Counts checked positions in the half-open range from start to start + count; a count of 0
     * gives 0.
     */
    public final int countSelected(int start, int count){
        int num = 0;
        for (int i=start;i<start+count;i++){
            if (recyclerView.isItemChecked(i)){
                num++;
            }
        }
        return num;
    }

    /**
     * Returns the header position of the group that holds position, whether position is the header
     * or a member. With the sizes 2, 0, 3 example, position 5 gives 3. A position past the end
     * gives -1.
     */
    public int findGroupStart(int position){
        int offset = 0;
        for (int i=0;i<groups.size();i++){
            ActionGroup item = groups.get(i);
            int group_size = item.members.size();
            if (group_size == 0){
                continue;
            }
            if (position >= offset && position <= offset + group_size){
                return offset;
            } else {
                offset += group_size + 1;
            }
        }
        return -1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Member rows use the parent's binding, and any other kind is bound as a group header.
        int type = getViewTypeKind(getItemViewType(position));
        if (type == 1){
            super.onBindViewHolder(holder, position);
        }else {
            bindHeader((GroupHeaderHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int type = getViewTypeKind(viewType);
        if (type == 1){
            return super.onCreateViewHolder(parent, viewType);
        }else {
            // The view is inflated with no parent, so the header layout's root layout params are
            // not applied from the RecyclerView.
            View headView = inflater.inflate(R.layout.action_detail_group_header_view, null);
            GroupHeaderHolder headHolder = new GroupHeaderHolder(headView);
            headHolder.bindViews(headView);
            return headHolder;
        }
    }

    /**
     * This is a linear scan that returns the first group with the id, or null if none has it.
     */
    public final ActionGroup findGroupById(int id){
        int size = groups.size();
        for (int i=0;i<size;i++){
            ActionGroup item = groups.get(i);
            if (id == item.groupId){
                return item;
            }
        }
        return null;
    }

    /**
     * Takes the second byte of a view type, so 0x105 gives 1 and 0x05 gives 0.
     */
    public final int getViewTypeKind(int viewType){
        return (viewType & 0xFF00) >> 8;
    }

    public final void loadGroups(){
        // Groups keep the order of getListItems and include empty ones. Row mapping skips the empty
        // ones later.
        Map<Integer, ActionGroup> idMap = new HashMap();
        List<ListItem> groupItems = ((FileListAction)action).getListItems();
        int size = groupItems.size();
        for (int i=0;i<size;i++){
            ListItem item = groupItems.get(i);
            int id = item.getId();
            ActionGroup group = new ActionGroup(id);
            // If two list items share an id, the map keeps only the later group; the earlier one
            // stays in groups but never gets members, so it produces no rows.
            idMap.put(id, group);
            groups.add(group);
        }
        // Each item is cast to MediaFile. Within a group, members keep their order from getItems,
        // and an item whose index matches no group is logged and left out of every row.
        List<ActionItem> items = action.getItems();
        size = items.size();
        for (int i=0;i<size;i++){
            MediaFile item = (MediaFile)items.get(i);
            ActionGroup target = idMap.get(item.index);
            if (target == null){
                MigrationLog.logErrorTagged("ActionDetailGroupAdapter", "Can't find the group. id = " + item.index);
                continue;
            }
            target.addMember(item);
        }
    }

    public final void bindHeader(GroupHeaderHolder holder, int position){
        // The detail for a header position must be a ListItem; anything else is logged and the
        // holder is left unbound.
        ActionItem item = getDetail(position);
        if (item == null || !(item instanceof ListItem)){
            MigrationLog.logErrorTagged("ActionDetailGroupAdapter", "The info is invalid position = " + position);
            return;
        }
        holder.titleView.setText(item.getItemName());
        // Members start one past the header. A header at position 3 with 3 members gets start 4
        // and count 3.
        holder.setGroupInfo(position + 1, findGroupById(((ListItem) item).getId()).members.size());
        holder.refreshCount();
    }

    /**
     * The holder must be a GroupHeaderHolder, because the cast is not checked.
     */
    public void refreshHolder(RecyclerView.ViewHolder holder){
        GroupHeaderHolder groupHeaderHolder = (GroupHeaderHolder)holder;
        groupHeaderHolder.refreshCount();
    }
}
