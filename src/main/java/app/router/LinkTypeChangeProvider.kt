package app.router

import android.app.Activity
import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.ixnelia.obmevo.router.provider.ILinkTypeChange

/**
 * Switches the new phone from the QR/Wi-Fi link to the code link: opens the code-link receiving
 * screen and, when asked, closes the screen it was called from.
 */
@Route(path = "/link/linkTypeChange")
class LinkTypeChangeProvider : ILinkTypeChange {

    override fun init(context: Context) = Unit

    override fun switchLinkType(context: Context, isFinishSelf: Boolean) {
        ARouter.getInstance().build(CODE_LINK_RECEIVER).navigation(context)
        if (isFinishSelf && context is Activity) {
            context.finish()
        }
    }

    companion object {
        const val CODE_LINK_RECEIVER = "/meizu/dataReceiver"
    }
}
