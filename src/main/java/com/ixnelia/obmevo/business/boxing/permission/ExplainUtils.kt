/*
 * Builds and shows a popup at the top of the screen that explains why each permission not yet
 * granted is needed, with one entry per permission group. showExplainPopup turns the permission
 * list into title and description pairs through buildExplainList and getExplainText. It shows them
 * in a RecyclerView using PermissionExplainAdapter and ItemSpacingDecoration. The single instance
 * from getInstance holds the current popup and adapter, so dismissPopup closes whichever popup was
 * shown last. A window detach listener also dismisses the popup and clears those fields.
 */
package com.ixnelia.obmevo.business.boxing.permission

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import ui.DensityUtils
import com.ixnelia.obmevo.business.boxing.R
import kotlin.jvm.JvmStatic
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.dialog.allSpecialPermissions
import com.permissionx.guolindev.dialog.permissionMapOnQ
import com.permissionx.guolindev.dialog.permissionMapOnR
import com.permissionx.guolindev.dialog.permissionMapOnS
import com.permissionx.guolindev.dialog.permissionMapOnT

class ExplainUtils {

    /**
     * Holds the popup most recently shown; it stays unchanged when a call finds nothing to
     * explain.
     */
    var explainPopup: PopupWindow? = null

    var explainAdapter: PermissionExplainAdapter? = null

    private val locationPermissions = arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)

    private val storagePermissions = arrayOf(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * Walks the permissions in order and emits at most one entry per group key, with the keys kept
     * in groupSet. For example, when two permissions resolve to the same group, only the first is
     * considered. If that first one is already granted, the group is still marked, so the second
     * yields no entry either.
     */
    private fun buildExplainList(context: Context, permissions: List<String>): ArrayList<PermissionExplainBean> {
        val groupSet = HashSet<String>()
        val result = ArrayList<PermissionExplainBean>()
        val sdkVersion = Build.VERSION.SDK_INT
        for (permission in permissions) {
            // Group names come from PackageManager below API 29 and from the PermissionX
            // per-release maps from API 29 up; any level not matched explicitly uses the API 33
            // map.
            var groupName = if (sdkVersion < 29) {
                try {
                    val permissionInfo = context.packageManager.getPermissionInfo(permission, 0)
                    permissionInfo.group
                } catch (e: PackageManager.NameNotFoundException) {
                    e.printStackTrace()
                    null
                }
            } else if (sdkVersion == 29) {
                permissionMapOnQ[permission]
            } else if (sdkVersion == 30) {
                permissionMapOnR[permission]
            } else if (sdkVersion == 31) {
                permissionMapOnS[permission]
            } else if (sdkVersion == 33) {
                permissionMapOnT[permission]
            } else {
                permissionMapOnT[permission]
            }
            // Special permissions pass this check as long as their own name is not yet in
            // groupSet, even when they have no group.
            var isSplitAppPermission = false
            if (allSpecialPermissions.contains(permission) && !groupSet.contains(
                    permission
                )
            ) {
                isSplitAppPermission = true
            }
            if (isSplitAppPermission || (groupName != null && !groupSet.contains(groupName))) {
                var isSplitGroupName = false
                // The listed permissions and GET_ACCOUNTS get fixed labels; every other permission
                // takes the label resource of its permission group from PackageManager.
                val permissionLabel = when {
                    permission == android.Manifest.permission.GET_ACCOUNTS -> {
                        isSplitGroupName = true
                        "应用账号"
                    }
                    permission == android.Manifest.permission.ACCESS_BACKGROUND_LOCATION -> {
                        context.getString(R.string.permissionx_access_background_location)
                    }
                    permission == android.Manifest.permission.SYSTEM_ALERT_WINDOW -> {
                        context.getString(R.string.permissionx_system_alert_window)
                    }
                    permission == android.Manifest.permission.WRITE_SETTINGS -> {
                        context.getString(R.string.permissionx_write_settings)
                    }
                    permission == android.Manifest.permission.MANAGE_EXTERNAL_STORAGE -> {
                        context.getString(R.string.permissionx_manage_external_storage)
                    }
                    permission == android.Manifest.permission.REQUEST_INSTALL_PACKAGES -> {
                        context.getString(R.string.permissionx_request_install_packages)
                    }
                    // From API 33 on, POST_NOTIFICATIONS falls through to the group label instead.
                    permission == android.Manifest.permission.POST_NOTIFICATIONS && Build.VERSION.SDK_INT < 33 -> {
                        context.getString(R.string.permissionx_post_notification)
                    }
                    permission == android.Manifest.permission.BODY_SENSORS_BACKGROUND -> {
                        context.getString(R.string.permissionx_body_sensor_background)
                    }
                    else -> context.getString(
                        context.packageManager.getPermissionGroupInfo(
                            groupName!!,
                            0,
                        ).labelRes,
                    )
                }

                // GET_ACCOUNTS is keyed by its own name, apart from its group, for both the text
                // lookup and groupSet.
                if (isSplitGroupName) {
                    groupName = permission
                }
                // The lookup key is the group name, or the permission name when there is no group;
                // a key with no known text drops the entry.
                val permissionExplain = getExplainText(context, groupName ?: permission)
                if (permissionLabel.isNotEmpty() && !permissionExplain.isNullOrEmpty() && !PermissionX.isGranted(context, permission)
                ) {
                    result.add(PermissionExplainBean("${permissionLabel}权限使用说明", permissionExplain))
                }
                groupSet.add(groupName ?: permission)
            }
        }
        return result
    }

    /**
     * Maps a group or permission name to its description resource, and unknown keys give null.
     * Several keys share one text, such as RECORD_AUDIO, the microphone group and
     * READ_MEDIA_AURAL.
     */
    private fun getExplainText(context: Context, permission: String): String? {
        return when {
            permission == "android.permission-group.READ_MEDIA_VISUAL" -> context.getString(R.string.flyme_internal_app_permission_media_visual_text)
            permission == "android.permission-group.STORAGE" || storagePermissions.contains(permission) -> context.getString(R.string.flyme_internal_app_permission_storage_text)
            permission == "android.permission-group.LOCATION" || locationPermissions.contains(permission) -> context.getString(R.string.flyme_internal_app_permission_location_text)
            permission == "android.permission-group.CAMERA" || permission == "android.permission.CAMERA" -> context.getString(R.string.flyme_internal_app_permission_camera_text)
            permission == "android.permission.REQUEST_INSTALL_PACKAGES" -> context.getString(R.string.flyme_internal_app_permission_query_all_package_text)
            permission == android.Manifest.permission.RECORD_AUDIO || permission == "android.permission-group.MICROPHONE" -> context.getString(R.string.flyme_internal_app_permission_media_aural_text)
            permission == "android.permission-group.CALENDAR" -> context.getString(R.string.flyme_internal_app_permission_calendar_text)
            permission == "android.permission-group.READ_MEDIA_AURAL" -> context.getString(R.string.flyme_internal_app_permission_media_aural_text)
            permission == "android.permission-group.SMS" -> context.getString(R.string.flyme_internal_app_permission_sms_text)
            permission == "android.permission-group.CONTACTS" -> context.getString(R.string.flyme_internal_app_permission_contacts_text)
            permission == "android.permission-group.CALL_LOG" -> context.getString(R.string.flyme_internal_app_permission_call_log_text)
            else -> null
        }
    }

    /**
     * Does nothing when no popup exists or it is already hidden.
     */
    fun dismissPopup() {
        val isShowing = explainPopup?.isShowing ?: false
        if (isShowing) {
            explainPopup?.dismiss()
        }
    }

    fun showExplainPopup(activity: Activity, permissions: List<String>) {
        val explainList = buildExplainList(activity, permissions)
        if (explainList.isEmpty()) {
            return
        }
        val popup = PopupWindow()
        explainPopup = popup
        // When the activity window goes away, its popup is dismissed and no longer held here.
        activity.window.decorView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {}
            override fun onViewDetachedFromWindow(v: View) {
                v.removeOnAttachStateChangeListener(this)
                popup.dismiss()
                // The identity check keeps a newer popup, shown after this one, from being cleared
                // when this older window detaches.
                if (explainPopup === popup) {
                    explainPopup = null
                    explainAdapter = null
                }
            }
        })
        val layoutInflater = activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Passing a new LinearLayout as root attaches the inflated layout to it and returns that
        // wrapper, which becomes the content view and holds rv_list.
        val view = layoutInflater.inflate(R.layout.popup_window_permission_explain, LinearLayout(activity))
        explainPopup?.contentView = view
        explainPopup?.width = WindowManager.LayoutParams.MATCH_PARENT
        explainPopup?.height = WindowManager.LayoutParams.WRAP_CONTENT
        explainPopup?.animationStyle = R.style.PopupTopAnim
        val recyclerView = view.findViewById<RecyclerView>(R.id.rv_list)!!
        explainAdapter = PermissionExplainAdapter(activity.applicationContext, explainList)
        recyclerView.adapter = explainAdapter
        if (recyclerView.itemDecorationCount == 0) {
            recyclerView.addItemDecoration(ItemSpacingDecoration())
        }
        // A newly created popup is not showing yet, so this shows it at the top edge of the
        // activity's decor view, full width and as tall as its content.
        if (explainPopup?.isShowing == false) {
            explainPopup?.showAtLocation(activity.window.decorView, Gravity.TOP, 0, 0)
        }
    }

    /**
     * Puts 12 dp below every item except the last. With three items, positions 0 and 1 get 12 dp
     * and position 2 gets 0; a view with no adapter position (-1) also gets 12 dp.
     */
    inner class ItemSpacingDecoration : RecyclerView.ItemDecoration() {
        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val position = parent.getChildAdapterPosition(view)
            val itemCount = parent.adapter?.itemCount ?: 0
            if (position < itemCount - 1) {
                outRect.bottom = DensityUtils.dpToPx(view.context, 12.0).toInt()
            } else {
                outRect.bottom = 0
            }
        }
    }

    /**
     * Binds each PermissionExplainBean to a row inflated from item_permission_explain_item,
     * setting its title and message.
     */
    inner class PermissionExplainAdapter(val context: Context, val items: List<PermissionExplainBean>) : RecyclerView.Adapter<PermissionExplainAdapter.ExplainViewHolder>() {

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExplainViewHolder {
            return ExplainViewHolder(parent)
        }

        override fun onBindViewHolder(holder: ExplainViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class ExplainViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_permission_explain_item, parent, false)) {
            val titleView: TextView = itemView.findViewById<TextView>(R.id.tv_title)!!
            val messageView: TextView = itemView.findViewById<TextView>(R.id.tv_message)!!
            fun bind(item: PermissionExplainBean) {
                titleView.text = item.name
                messageView.text = item.description
            }
        }
    }

    data class PermissionExplainBean(val name: String, val description: String)

    /**
     * Lazily creates one instance on the first call, and every later caller gets that same object,
     * so popup state is shared between requests.
     */
    companion object {
        private var instance: ExplainUtils? = null

        @JvmStatic
        fun getInstance(): ExplainUtils {
            if (instance == null) {
                instance = ExplainUtils()
            }
            return instance!!
        }
    }
}
