package adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

/** One row of text per permission label. */
class PermissionListAdapter(private val context: Context, private val labels: List<String>) :
    RecyclerView.Adapter<PermissionListAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = labels[position]
    }

    override fun getItemCount() = labels.size
}
