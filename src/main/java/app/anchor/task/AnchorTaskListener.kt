package app.anchor.task

/**
 * 监听 Task 的各种状态
 */
interface AnchorTaskListener {
    /**
     * 开始回调
     */
    fun onStart() {}

    /**
     * 出错回调
     */
    fun onError(code: Int, msg: String) {}

    /**
     * 添加到队列时回调
     */
    fun onAdd() {}
}
