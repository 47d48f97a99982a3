/*
 * Builds the content view for a SIM selection list: a ListView whose rows show each SIM's name and
 * message count with a checkbox. setData must run before createView, because createView only fills
 * the list once showList is set, and setData sets it. The adapter keeps one view per position and
 * reads the checkbox states back into the shared checkedStates array when getCheckedStates is
 * called. Clicks toggle a row's checkbox, unless the caller supplied its own click listener.
 */
package com.meizu.datamigration.backup.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meizu.datamigration.meizu.R;

import java.util.ArrayList;

public class SimCardDialog  {
    public Context context;
    public Resources res;
    public AdapterView.OnItemClickListener itemClickListener;
    public ArrayList<SimCountInfo> simInfos;
    public boolean[] checkedStates;
    public ListView listView;
    public boolean showList = false;

    public SimCardDialog(Context context) {
        this.context = context;
        res = context.getResources();
    }

    /**
     * With an adapter attached, this copies the live checkbox states into the array first.
     * Otherwise it returns whatever setData stored, or null if setData was never called.
     */
    public boolean[] getCheckedStates() {
        if(listView != null && listView.getAdapter() != null){
            checkedStates = ((SimCardAdapter)listView.getAdapter()).getCheckedStates();
        }
        return checkedStates;
    }
    
    public View createView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the caller decides where the view goes.
        View view = inflater.inflate(R.layout.mzbackup_simcard_dialog_layout, null);
        listView = (ListView) view.findViewById(R.id.multichoiceList);
        if (showList) {
            SimCardAdapter adapter = new SimCardAdapter(context, simInfos, checkedStates);
            listView.setAdapter(adapter);
            // A caller-supplied listener replaces the default toggle entirely.
            if (itemClickListener != null) {
                listView.setOnItemClickListener(itemClickListener);
            } else {
                listView.setOnItemClickListener(new SimItemClickListener());
            }
        }
        return view;
    }

    public void setData(ArrayList<SimCountInfo> simInfos, boolean[] checkedStates,
            AdapterView.OnItemClickListener itemClickListener, boolean showList) {
        this.showList = true;
        this.simInfos = simInfos;
        // A given array is kept, not copied, so the adapter writes into the caller's array; its
        // length must cover every SIM entry. A null array becomes an all-false array of
        // simInfos.size().
        if (checkedStates != null) {
            this.checkedStates = checkedStates;
        } else {
            this.checkedStates = new boolean[simInfos.size()];
        }
        this.itemClickListener = itemClickListener;
    }

    public  static SimCountInfo createSimInfo(int simId, String simName, int messageCount){
        SimCountInfo simInfo = new SimCountInfo();
        simInfo.simId = simId;
        simInfo.simName = simName;
        simInfo.messageCount = messageCount;
        return simInfo;
    }

    /**
     * Pairs a SIM id with a display name and a message count; simId stays -1 unless set.
     */
    public static class SimCountInfo {
        public int simId = -1;
        public String simName;
        public int messageCount;

        public int getSimId() {
            return simId;
        }

        @Override
        public String toString() {
            return "SimCountInfo [simId=" + simId + ", simName=" + simName
                    + ", messageCount=" + messageCount + "]";
        }

    }

    public class SimCardAdapter extends BaseAdapter {
        public ArrayList<SimCountInfo> simInfos = new ArrayList<SimCountInfo>();
        public LayoutInflater inflater;
        /**
         * One view per position, kept for the adapter's lifetime.
         */
        public SparseArray<View> viewCache = new SparseArray<View>();
        public Context context;
        public boolean[] checkedStates ;
        public SimCardAdapter(Context context, ArrayList<SimCountInfo> simInfos, boolean[] checkedStates) {
            this.simInfos = simInfos;
            this.checkedStates = checkedStates;
            this.context = context;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
        /**
         * getView returns the cached row, so each box read is the one the user toggled. Positions
         * never shown are inflated and cached now, and their boxes hold the initial states.
         */
        public boolean[] getCheckedStates(){
            for(int position = 0 ; position < this.getCount() ; position ++){
                CheckBox checkBox = (CheckBox)this.getView(position, null, null).findViewById(R.id.sim_check);
                checkedStates[position] = checkBox.isChecked();
            }
            return checkedStates;
        }

        @Override
        public int getCount() {
            return simInfos.size();
        }

        @Override
        public Object getItem(int position) {

            return simInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public class ViewHolder {
            public TextView simIdView, messageCountView;
            public CheckBox checkBox;
        }

        @SuppressLint("StringFormatMatches")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ViewHolder holder;
            // convertView is ignored; each position keeps its own view so checkbox states survive
            // scrolling.
            if (viewCache.get(position) == null) {
                view = inflater.inflate(R.layout.mzbackup_dialog_multichoice_item, null);
                holder = new ViewHolder();

                holder.simIdView = (TextView)view.findViewById(R.id.sim_id);
                holder.messageCountView = (TextView)view.findViewById(R.id.sim_message_count);
                holder.checkBox = (CheckBox)view.findViewById(R.id.sim_check);
                // With an empty list, getCount is 0, so this guard only leaves a blank row if
                // getView is called anyway.
                if (!simInfos.isEmpty()) {
                    String simName = simInfos.get(position).simName;
                    int count = simInfos.get(position).messageCount;
                    holder.simIdView.setText(simName);
                    // Passes the count as an int, which the lint suppression on this method
                    // covers.
                    holder.messageCountView.setText(context.getString(R.string.suffix_order, count));
                    holder.checkBox.setChecked(checkedStates[position]);
                    // A zero-count row is greyed out and forced unchecked, whatever checkedStates
                    // says. The row's enabled and clickable flags are set from the count.
                    if(count == 0){
                        holder.simIdView.setTextColor(res.getColor(R.color.black_thirty_percent_trans));
                        holder.messageCountView.setTextColor(res.getColor(R.color.black_thirty_percent_trans));
                        holder.checkBox.setChecked(false);
                        view.setEnabled(true);
                        view.setClickable(true);
                    }else{
                        view.setEnabled(false);
                        view.setClickable(false);
                    }
                }
                view.setTag(holder);
                viewCache.put(position, view);
            } else {
                view = viewCache.get(position);
            }

            return view;
        }
    }

    static public Resources getResources(SimCardDialog dialog){
        return dialog.res;
    }
    /**
     * Flips the clicked row's checkbox. The new state lives only in the cached view until
     * getCheckedStates copies it out.
     */
    public class SimItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CheckBox checkBox = (CheckBox)view.findViewById(R.id.sim_check);
            if(checkBox.isChecked()){
                checkBox.setChecked(false);
            }else{
                checkBox.setChecked(true);
            }
            
        }
        
    }

}
