// Stand-in for the Flyme policy SDK (com.meizu.flyme.policy.sdk.PolicySdk, not served): consent dialogs, the
// record of the agreed policy version, and the policy pages fetched from the URLs given to initSDK.
package com.meizu.flyme.policy.sdk

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.method.LinkMovementMethod
import android.widget.TextView
import com.meizu.flyme.policy.sdk.bean.PolicySdkResultBean
import com.meizu.flyme.policy.sdk.dialog.PolicyPermissionDialogBuilder
import flyme.support.v7.app.AlertDialog
import flyme.support.v7.app.PermissionDialogBuilder
import java.net.HttpURLConnection
import java.net.URL
import java.security.MessageDigest

object PolicySdk {
    private const val PREFS = "policy_sdk"
    private var policyUrls: Map<String, String> = emptyMap()

    fun interface ResultCallback {
        fun onResult(result: PolicySdkResultBean)
    }

    @JvmStatic
    fun initSDK(context: Context, appId: String, appKey: String, version: String, urls: Map<String, String>) {
        policyUrls = urls
    }

    private fun fetch(id: String): String? = runCatching {
        val conn = URL(policyUrls[id] ?: return null).openConnection() as HttpURLConnection
        conn.connectTimeout = 3000
        conn.readTimeout = 3000
        try {
            if (conn.responseCode != 200) null else conn.inputStream.use { it.readBytes().toString(Charsets.UTF_8) }
        } finally {
            conn.disconnect()
        }
    }.getOrNull()

    private fun digest(text: String) =
        MessageDigest.getInstance("SHA-256").digest(text.toByteArray()).joinToString("") { "%02x".format(it) }

    /** Records the version of each policy the user agreed to. */
    private fun record(context: Context, ids: Array<String>) {
        Thread {
            val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            ids.forEach { id -> fetch(id)?.let { prefs.putString(id, digest(it)) } }
            prefs.apply()
        }.start()
    }

    /** Compares the page now served with the version agreed to; a page that cannot be fetched gives code -1. */
    @JvmStatic
    fun checkNewestPolicy(context: Context, regrant: Boolean, language: String, id: String, callback: ResultCallback) {
        Thread {
            val page = fetch(id)
            val agreed = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(id, null)
            val result = if (page == null) {
                PolicySdkResultBean(-1, policyData = null)
            } else {
                val newest = agreed == null || agreed == digest(page)
                PolicySdkResultBean(0, newest, regrant && agreed != null, page)
            }
            callback.onResult(result)
        }.start()
    }

    /** Opens the page of the policy id in a viewer. */
    @JvmStatic
    fun openPolicyByMethod(context: Context, online: Boolean, title: String?, id: String) {
        val url = policyUrls[id] ?: return
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url)).putExtra(Intent.EXTRA_TITLE, title)
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        runCatching { context.startActivity(intent) }
    }

    @JvmStatic
    fun getOnlinePolicyMethod(
        context: Context, language: String, id: String, title: String?, show: Boolean, callback: ResultCallback
    ) {
        Thread {
            val page = fetch(id)
            Handler(Looper.getMainLooper()).post {
                if (page != null && show) openPolicyByMethod(context, true, title, id)
                callback.onResult(PolicySdkResultBean(if (page != null) 0 else -1, policyData = page))
            }
        }.start()
    }

    private fun textView(context: Context, text: CharSequence) = TextView(context).apply {
        this.text = text
        movementMethod = LinkMovementMethod.getInstance()
        setPadding(48, 24, 48, 0)
    }

    @JvmStatic
    fun showCustomPolicyDialogRecord(
        context: Context, cancelable: Boolean, permissions: Array<String>, summaries: Array<String>,
        title: String, subTitle: String, desc: CharSequence, ids: Array<String>, extra: String,
        listener: PolicyPermissionDialogBuilder.OnPermissionClickListener
    ): AlertDialog {
        val onClick = DialogInterface.OnClickListener { d, which ->
            val allow = which == DialogInterface.BUTTON_POSITIVE
            if (allow) record(context, ids)
            listener.onPermissionClick(d, false, allow)
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(textView(context, desc))
            .setPositiveButton(android.R.string.ok, onClick)
            .setNegativeButton(android.R.string.cancel, onClick)
            .setCancelable(cancelable)
            .create()
    }

    @JvmStatic
    fun showNewestDialog(
        context: Context, subTitle: String, title: String, ids: Array<String>, record: Boolean, desc: CharSequence,
        negative: String, positive: String, listener: PermissionDialogBuilder.OnPermissionClickListener
    ): AlertDialog {
        val onClick = DialogInterface.OnClickListener { d, which ->
            val allow = which == DialogInterface.BUTTON_POSITIVE
            if (allow && record) record(context, ids)
            listener.onPermissionClick(d, false, allow)
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(textView(context, desc))
            .setPositiveButton(positive, onClick)
            .setNegativeButton(negative, onClick)
            .setCancelable(false)
            .create()
    }

    /** The withdrawal dialog: "allow" withdraws the consent recorded for the ids. */
    @JvmStatic
    fun showWithdrawalDialogRecord(
        context: Context, title: String, desc: CharSequence, negative: String, positive: String,
        ids: Array<String>, extra: String, listener: PermissionDialogBuilder.OnPermissionClickListener
    ): AlertDialog {
        val onClick = DialogInterface.OnClickListener { d, which ->
            val allow = which == DialogInterface.BUTTON_POSITIVE
            if (allow) {
                val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                ids.forEach { prefs.remove(it) }
                prefs.apply()
            }
            listener.onPermissionClick(d, false, allow)
        }
        return AlertDialog.Builder(context)
            .setTitle(title)
            .setView(textView(context, desc))
            .setPositiveButton(positive, onClick)
            .setNegativeButton(negative, onClick)
            .create()
    }
}
