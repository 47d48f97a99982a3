/*
 * Opens screens and looks up service objects through ARouter by path string. Call init once at
 * startup; the open functions and getters rely on it having run. Each open function fills a
 * postcard with named extras that the target screen reads under those same keys. Some calls also
 * pass a request code so the caller gets a result back.
 */
package app.router

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Binder
import android.os.Bundle
import com.alibaba.android.arouter.launcher.ARouter
import com.ixnelia.obmevo.router.provider.IBxSupport
import com.ixnelia.obmevo.router.provider.ILinkTypeChange
import com.ixnelia.obmevo.router.provider.ISysUtils
import java.io.Serializable

object RouterNavigator {
    const val QR_CODE = "/boxing/captureQrcode"
    const val CHILD_SELECT = "/boxing/childSelect"
    const val EX_RECEIVE = "/boxing/exReceive"
    const val EX_SENDER = "/boxing/exSender"
    const val INSTALL_QR = "/boxing/installQr"
    const val SYSTEM_SETTING = "/boxing/systemSetting"
    const val TYPE_SELECT = "/boxing/typeSelect"
    const val BX_SUPPORT = "/boxing/bxSupport"
    const val OLD_SELECT = "/boxing/oldSelect"

    private const val SYS_UTILS = "/migration/sysUtils"

    private const val LINK_TYPE_CHANGE = "/link/linkTypeChange"

    /**
     * lazy runs the lookup once, on first access, and keeps the result. A failed or mistyped
     * lookup is kept as null for the life of the process.
     */
    private val cachedLinkTypeChange: ILinkTypeChange? by lazy {
        ARouter.getInstance().build(LINK_TYPE_CHANGE).navigation() as? ILinkTypeChange
    }

    /**
     * Debug switches are set before ARouter.init so they apply during initialisation. The route
     * table goes in first, so ARouter's own services are found when init sets them up.
     */
    fun init(app: Application, isDebug: Boolean) {
        if (isDebug) {
            ARouter.openLog()
            ARouter.openDebug()
        }
        RouteTable.register()
        ARouter.init(app)
    }

    fun getLinkTypeChange() = cachedLinkTypeChange

    /**
     * The target reads the value under the "fileType" key, so the key string must match on both
     * sides.
     */
    fun openChildSelect(context: Context, fileType: Int) {
        ARouter.getInstance().build(CHILD_SELECT)
            .withInt("fileType", fileType).navigation(context)
    }

    fun openExReceive(
        context: Context,
        linkName: String,
        selfName: String,
        serverIp: String,
        transToken: Serializable
    ) {
        ARouter.getInstance().build(EX_RECEIVE)
            .withString("linkName", linkName)
            .withString("selfName", selfName)
            .withString("serverIp", serverIp)
            .withSerializable("transToken", transToken)
            .navigation(context)
    }

    /**
     * The three Binders go into a nested Bundle under the "bundle" key, while the entries of data
     * become top-level extras.
     */
    fun openExSender(context: Context, workList: Binder, appList: Binder, data: Bundle?, typeModels: Binder) {
        val bundle = Bundle().also {
            it.putBinder("workList", workList)
            it.putBinder("appList", appList)
            it.putBinder("typeModels", typeModels)
        }
        // data is cloned before use, so adding the nested bundle does not touch the caller's
        // Bundle. A null data gives an empty Bundle.
        ARouter.getInstance().build(EX_SENDER)
            .with(data?.clone() as Bundle? ?: Bundle())
            .withBundle("bundle", bundle)
            .navigation(context)
    }

    fun openInstallQr(
        activity: Activity,
        isIos: Boolean,
        isNew: Boolean,
        isToastCodeDialog: Boolean = false,
        action: Int = 0
    ) {
        // action is both an extra and the request code. With the default of 0 the result comes
        // back under code 0.
        ARouter.getInstance().build(INSTALL_QR)
            .withBoolean("isIos", isIos)
            .withBoolean("isNew", isNew)
            .withBoolean("isToastCodeDialog", isToastCodeDialog)
            .withInt("action", action)
            .navigation(activity, action)
    }

    fun openSystemSetting(context: Context) {
        ARouter.getInstance().build(SYSTEM_SETTING).navigation(context)
    }

    fun openTypeSelect(
        activity: Activity,
        freeStorage: Long,
        hasWechatOrQQ: Boolean,
        serverIp: String,
        transToken: Serializable
    ) {
        // The request code is fixed at 100, so the caller's result handler must check for 100.
        ARouter.getInstance().build(TYPE_SELECT)
            .withLong("remoteFreeStorage", freeStorage)
            .withBoolean("hasWechatOrQQ", hasWechatOrQQ)
            .withString("serverIp", serverIp)
            .withSerializable("transToken", transToken)
            .navigation(activity, 100)
    }

    @JvmStatic
    fun openQrCapture(context: Context, requestCode: Int, isHand: Boolean) {
        // Only an Activity can receive a result. A plain Context opens the screen with no request
        // code and without the is_hand extra.
        if (context is Activity) {
            ARouter.getInstance().build(QR_CODE)
                .withBoolean("is_hand", isHand)
                .navigation(context, requestCode)
        } else {
            ARouter.getInstance().build(QR_CODE).navigation(context)
        }
    }

    @JvmStatic
    fun openOldLinkSelect(context: Context, isShowOldLinkToast: Boolean = false) {
        ARouter.getInstance().build(OLD_SELECT)
            .withBoolean("is_show_old_link_toast_dialog", isShowOldLinkToast).navigation(context)
    }

    /**
     * This uses a hard cast, so a lookup that returns null or another type throws. getBxSupport
     * below uses a safe cast and returns null instead.
     */
    @JvmStatic
    fun getSysUtils() = ARouter.getInstance().build(SYS_UTILS).navigation() as ISysUtils

    @JvmStatic
    fun getBxSupport() = ARouter.getInstance().build(BX_SUPPORT).navigation() as? IBxSupport

    @JvmStatic
    fun notifyLinkTypeChange(context: Context, isFinishSelf: Boolean) {
        // If the lazy lookup gave null, the call is skipped without any error.
        getLinkTypeChange()?.switchLinkType(context, isFinishSelf)
    }
}
