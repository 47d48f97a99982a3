package app.anchor.task

import android.app.Application
import app.anchor.AnchorCallback
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class TaskDispatcherTest {

    private val ran: MutableList<String> = Collections.synchronizedList(ArrayList())

    private inner class Step(name: String, vararg after: String, val fail: Boolean = false) :
        AnchorTask(name, clzName = "Step") {
        init {
            after.forEach { afterTask(it) }
        }

        override fun execute() {
            Thread.sleep(if (taskName == "scan") 100 else 0)
            ran.add(taskName)
            if (fail) notifyError(7, "$taskName failed")
        }

        override fun interrupt() = Unit
    }

    private fun pool() = ThreadPoolExecutor(3, 3, 1, TimeUnit.SECONDS, LinkedBlockingQueue())

    @Test
    fun dependentsRunAfterTheirDependencyAndErrorsReachTheListener() {
        val errors = Collections.synchronizedList(ArrayList<String>())
        val done = CountDownLatch(1)
        var costs: Map<Int, Long> = emptyMap()
        val steps = mapOf(
            "scan" to Step("scan"),
            "pack" to Step("pack", "scan", fail = true),
            "send" to Step("send", "scan", "pack")
        )
        val dispatcher = TaskDispatcher.Builder()
            .withLogTag("BX-TEST")
            .withExecutor(pool())
            .withAnchorTaskCreator(object : AnchorTaskCreator {
                override fun createTask(taskName: String): AnchorTask? = steps[taskName]
            })
            .addTaskWithCallBack(3, "send", null)
            .addTaskWithCallBack(2, "pack", object : AnchorTaskListener {
                override fun onError(code: Int, msg: String) {
                    errors.add("$code:$msg")
                }
            })
            .addTaskWithCallBack(1, "scan", null)
            .build()
        dispatcher.setMonitorCallback(object : AnchorCallback {
            override fun onResult(result: MutableMap<Int, Long>) {
                costs = HashMap(result)
                done.countDown()
            }
        })
        dispatcher.start()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("scan", "pack", "send"), ran.toList())
        assertEquals(listOf("7:pack failed"), errors.toList())
        assertEquals(setOf(1, 2, 3), costs.keys)
    }

    @Test
    fun anInterruptedTaskStillReleasesItsDependentsAndTheResult() {
        val done = CountDownLatch(1)
        val steps = mapOf(
            "scan" to object : AnchorTask("scan", clzName = "Step") {
                override fun execute() = throw InterruptedException("stopped")
                override fun interrupt() = Unit
            },
            "send" to Step("send", "scan")
        )
        val dispatcher = TaskDispatcher.Builder()
            .withLogTag("BX-TEST")
            .withExecutor(pool())
            .withAnchorTaskCreator(object : AnchorTaskCreator {
                override fun createTask(taskName: String): AnchorTask? = steps[taskName]
            })
            .addTaskWithCallBack(2, "send", null)
            .addTaskWithCallBack(1, "scan", null)
            .build()
        dispatcher.setMonitorCallback(object : AnchorCallback {
            override fun onResult(result: MutableMap<Int, Long>) {
                done.countDown()
            }
        })
        dispatcher.start()

        assertTrue(done.await(5, TimeUnit.SECONDS))
        assertEquals(listOf("send"), ran.toList())
    }

    @Test(expected = AnchorTaskNotFoundException::class)
    fun aDependencyRingIsRefused() {
        TaskDispatcher.Builder()
            .withLogTag("BX-TEST")
            .addAnchorTask(Step("a", "b"))
            .addAnchorTask(Step("b", "a"))
            .build()
    }
}
