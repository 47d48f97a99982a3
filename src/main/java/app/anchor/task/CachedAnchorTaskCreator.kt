/*
 * Returns a cached task for the name when one exists and otherwise asks the replaceable delegate.
 * With no cache hit and no delegate, it returns null.
 */
package app.anchor.task

/**
 * 先从缓存中取任务, 取不到时交给 delegate 创建.
 */
open class CachedAnchorTaskCreator(private var delegate: AnchorTaskCreator?) : AnchorTaskCreator {

    private val taskCache: MutableMap<String, AnchorTask> = HashMap()

    override fun createTask(taskName: String): AnchorTask? {
        return taskCache[taskName] ?: delegate?.createTask(taskName)
    }

    fun setDelegate(delegate: AnchorTaskCreator?) {
        this.delegate = delegate
    }

}
