package app.router

import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.facade.enums.RouteType
import com.alibaba.android.arouter.facade.model.RouteMeta
import com.alibaba.android.arouter.facade.template.IRouteGroup
import logging.BaseLogger

/**
 * The routes the code declares with @Route(path = ...), one line each. ARouter's annotation
 * processor is not run in this build and its start-up dex scan finds nothing off a device, so
 * RouterNavigator hands these route groups to ARouter before ARouter.init (as the arouter-register
 * plugin would). A path must stay equal to the @Route path on its class.
 */
object RouteTable : BaseLogger("BX-COMMON", "RouteTable") {

    class Route(val path: String, val className: String, val type: RouteType = RouteType.ACTIVITY) {
        /** The first path segment, as ARouter groups it. */
        val group: String get() = path.substring(1, path.indexOf('/', 1))
    }

    private const val B = "com.ixnelia.obmevo.business.boxing"
    private const val M = "com.meizu.datamigration"

    val routes = listOf(
        Route("/boxing/home", "$B.widget.home.HomeActivity"),
        Route("/boxing/about", "$B.widget.about.AboutActivity"),
        Route("/boxing/oldSelect", "$B.widget.oldselect.OldPhoneTypeSelectActivity"),
        Route("/boxing/installQr", "$B.widget.installqr.InstallQrActivity"),
        Route("/boxing/serverLink", "$B.widget.link.newphone.ServerLinkActivity"),
        Route("/boxing/captureQrcode", "$B.ui.capture.ScanningQrCodeActivity"),
        Route("/boxing/typeSelect", "$B.widget.typeselect.TypeSelectActivity"),
        Route("/boxing/childSelect", "$B.widget.childselect.ChildSelectActivity"),
        Route("/boxing/systemSetting", "$B.widget.systemsetting.SystemSettingActivity"),
        Route("/boxing/exSender", "$B.widget.exchange.sender.ExSenderActivity"),
        Route("/boxing/exReceive", "$B.widget.exchange.receiver.ExReceiverActivity"),
        Route("/boxing/debug", "$B.ui.debug.MainDebugActivity"),
        Route("/boxing/composeDebug", "$B.ui.debug.ComposeDebugActivity"),
        Route("/boxing/bxSupport", "$B.support.BxSupport", RouteType.PROVIDER),
        Route("/link/linkTypeChange", "app.router.LinkTypeChangeProvider", RouteType.PROVIDER),
        Route("/migration/sysUtils", "com.ixnelia.obmevo.migration.provider.SysUtilProvider", RouteType.PROVIDER),
        Route("/meizu/dataSender", "$M.capture.DataSenderActivity"),
        Route("/meizu/dataReceiver", "$M.capture.DataReceiverActivity"),
        Route("/meizu/mainBackup", "$M.backup.mvp.main.MainBackActivity"),
    )

    /** ARouter's own services (interceptor, autowired), the group its AAR ships. */
    private const val AROUTER_GROUP = "com.alibaba.android.arouter.routes.ARouter\$\$Group\$\$arouter"

    /**
     * Loads ARouter's own group and each group of [routes] into ARouter. A class that is not in
     * the build is left out (logged), so its path finds no route.
     */
    @Synchronized
    fun register() {
        LogisticsCenter.addRouteGroupDynamic("arouter", Class.forName(AROUTER_GROUP).getConstructor().newInstance() as IRouteGroup)
        routes.groupBy { it.group }.forEach { (group, list) ->
            LogisticsCenter.addRouteGroupDynamic(group, IRouteGroup { atlas ->
                list.forEach { route ->
                    val destination = try {
                        Class.forName(route.className)
                    } catch (e: ClassNotFoundException) {
                        logWarn("no class for ${route.path}: ${route.className}")
                        null
                    }
                    if (destination != null) {
                        atlas[route.path] = RouteMeta.build(route.type, destination, route.path, group, null, -1, Int.MIN_VALUE)
                    }
                }
            })
        }
    }
}
