package app.router

import android.app.Application
import com.alibaba.android.arouter.core.LogisticsCenter
import com.alibaba.android.arouter.exception.NoRouteFoundException
import com.alibaba.android.arouter.facade.service.InterceptorService
import com.alibaba.android.arouter.launcher.ARouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RouteTableTest {

    /** Every @Route(path = ...) in the sources, as path -> class name. */
    private fun declaredRoutes(): Map<String, String> {
        val routePattern = Regex("""@Route\(path\s*=\s*"([^"]+)"\)""")
        val classPattern = Regex("""\bclass\s+(\w+)""")
        val found = HashMap<String, String>()
        listOf("src/main/java", "src/pending/java").map(::File).filter { it.isDirectory }.forEach { root ->
            root.walk().filter { it.name.endsWith(".kt") || it.name.endsWith(".java") }.forEach { file ->
                val text = file.readText()
                val pkg = Regex("""^package\s+([\w.]+)""", RegexOption.MULTILINE).find(text)?.groupValues?.get(1)
                routePattern.findAll(text).forEach { route ->
                    val clz = classPattern.find(text, route.range.last)!!.groupValues[1]
                    found[route.groupValues[1]] = "$pkg.$clz"
                }
            }
        }
        return found
    }

    @Test
    fun tableHoldsExactlyTheDeclaredRoutes() {
        val declared = declaredRoutes()
        assertTrue(declared.isNotEmpty())
        assertEquals(declared, RouteTable.routes.associate { it.path to it.className })
    }

    @Test
    fun routesReachARouterAfterInit() {
        RouterNavigator.init(RuntimeEnvironment.getApplication(), false)
        // ARouter's own interceptor service: without it every activity navigation fails.
        assertTrue(ARouter.getInstance().build("/arouter/service/interceptor").navigation() is InterceptorService)
        for (route in RouteTable.routes) {
            val inBuild = runCatching { Class.forName(route.className) }.getOrNull() ?: continue
            val postcard = ARouter.getInstance().build(route.path)
            LogisticsCenter.completion(postcard)
            assertEquals(route.path, inBuild, postcard.destination)
            assertEquals(route.type, postcard.type)
        }
        // An activity route starts its screen.
        val app = RuntimeEnvironment.getApplication()
        ARouter.getInstance().build("/meizu/mainBackup").withInt("from", 1).navigation(app)
        val started = shadowOf(app).nextStartedActivity
        assertEquals("com.meizu.datamigration.backup.mvp.main.MainBackActivity", started.component?.className)
        assertEquals(1, started.getIntExtra("from", 0))
        try {
            LogisticsCenter.completion(ARouter.getInstance().build("/boxing/noSuchPage"))
            fail("an undeclared path must find no route")
        } catch (expected: NoRouteFoundException) {
        }
    }
}
