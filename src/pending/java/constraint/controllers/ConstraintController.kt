/*
 * Base for constraint checks. replaceWorkSpecs filters AlbumDao items with matchesConstraint,
 * keeps them with their ids and subscribes to the tracker only while something matches. The
 * tracker pushes values into onStateChanged, which caches them and forwards them to the callback.
 * notifyCallback reports onConstraintNotMet when the value is null or isConstraintMet returns
 * true, and onConstraintMet otherwise, so every subclass returns true from isConstraintMet for the
 * failing state. The callback hears nothing until a listener is set and at least one work spec
 * matches.
 */
package constraint.controllers

import constraint.ConstraintTrackerListener
import model.AlbumDao
import trackers.ConstraintTracker

/**
 * 约束控制器基类，内部持有对应的跟踪器，匹配的任务保存在集合列表中，状态变化时经callback通知下游
 * ConstraintControllers是跟约束有关的执行者
 */
abstract class ConstraintController<T>(val tracker: ConstraintTracker<T>) //初始化约束对应的Tracker
    : ConstraintTrackerListener<T> {
    /**
     * Stays null until the tracker's first update, and notifyCallback treats null as unmet.
     */
    var currentValue: T? = null

    //内部组件回调，当满足约束时交由该控制器分发处理
    private var callback: ConstraintListener? = null

    //内部暂存一份满足条件的实体列表（即AlbumDao）
    val matchingWorkSpecs: MutableList<AlbumDao> = java.util.ArrayList()

    //保存当前控制器符合条件的任务对应的id
    val matchingWorkSpecIds: MutableList<String> = java.util.ArrayList()

    /**
     * 用于不同约束类型分别实现的校验规则
     * 1. 由不同的控制器具体实现
     * 2. 决定Dao(数据库任务)是否符合约束类型
     * @param workSpec 数据库任务Dao
     */
    abstract fun matchesConstraint(workSpec: AlbumDao): Boolean
    override fun onStateChanged(newState: T) {
        currentValue = newState
        notifyCallback(callback, newState)
    }

    fun isWorkSpecConstrained(workSpecId: String): Boolean {
        // True only when a value has arrived, that value fails the check and the id is among the
        // matches, meaning this work is currently held back.
        return currentValue != null && isConstraintMet(currentValue!!) && matchingWorkSpecIds.contains(
            workSpecId
        )
    }

    /**
     * 满足当前约束条件的符合类型的数据库任务有更新,新加或删除时调用
     */
    fun replaceWorkSpecs(workSpecs: Iterable<AlbumDao>) {
        // Both lists are cleared first, so each call fully replaces the previous matches; ids are
        // then rebuilt from the matched specs so the two lists stay aligned, duplicates included.
        matchingWorkSpecs.clear()
        matchingWorkSpecIds.clear()
        //筛选出符合当前控制器约束条件的dao
        workSpecs.forEach {
            if (matchesConstraint(it)) {
                matchingWorkSpecs.add(it)
            }
        }
        matchingWorkSpecs.forEach {
            matchingWorkSpecIds.add(it.id)
        }
        //没有匹配的任务时移除跟踪器监听，否则注册监听
        if (matchingWorkSpecIds.isEmpty()) {
            // With nothing to watch, the controller stops receiving tracker updates, though
            // currentValue keeps its last value.
            tracker.removeListener(this)
        } else {
            tracker.addListener(this)
        }
        //匹配列表更新后按当前状态立即通知一次回调
        notifyCallback(callback, currentValue)
    }

    /**
     * 重置ConstraintController，
     * 用于当数据库中没有任务,从跟踪器中移除自身，该控制器不需要跟踪任何内容
     */
    fun reset() {
        // Does nothing when nothing matched, and never notifies the callback.
        if (matchingWorkSpecs.isNotEmpty()) {
            matchingWorkSpecs.clear()
            matchingWorkSpecIds.clear()
            //移除该控制器即移除注册的仅约束变化的监听
            tracker.removeListener(this)
        }
    }

    //用于设置满足约束的监听
    fun setCallback(callback: ConstraintListener?) {
        // Setting the same listener again is ignored; a new one immediately gets the cached state.
        if (this.callback !== callback) {
            this.callback = callback
            notifyCallback(callback, currentValue)
        }
    }

    /**
     * 当前内部持有的最新的状态值与当前类型的约束比对，满足则通知dao符合条件
     */
    fun notifyCallback(callback: ConstraintListener?, value: T?) {
        if (matchingWorkSpecs.isEmpty() || callback == null) {
            return
        }
        // Example: a Boolean controller whose tracker sent false gets true from isConstraintMet,
        // so the matched specs go to onConstraintNotMet.
        if (value == null || isConstraintMet(value)) {
            callback.onConstraintNotMet(matchingWorkSpecs)
        } else {
            callback.onConstraintMet(matchingWorkSpecs)
        }
    }

    abstract fun isConstraintMet(currentValue: T): Boolean
    interface ConstraintListener {
        fun onConstraintMet(workSpecs: List<AlbumDao>)
        fun onConstraintNotMet(exclusionWorkSpecs: List<AlbumDao>)
    }
}
