/*
 * Base for cutters holding a work list, a results list and a pool of reusable byte buffers, with
 * segment and slice sizes set by init. init must run before the pool is used or
 * defaultTempCacheStoreDir is read, and it fills the pool with four buffers of segSize bytes.
 * addWorks replaces the work list rather than appending to it.
 */
package com.ixnelia.obmevo.cutter.cutters

import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.atomic.AtomicInteger
import pack.TransferChannel
import logging.BaseLogger

abstract class AbstractCutter<I>(private val tag: String) : BaseLogger("BX-CUTTER", tag),
    TransferChannel<I> {
    var activeCount = AtomicInteger(1)

    var pendingCount = AtomicInteger(1)

    val works = ArrayList<I>()
    val results: MutableList<I> = ArrayList<I>()

    @Synchronized
    open fun addWorks(works: List<I>): AbstractCutter<I> {
        logDebug("cutter@${this.hashCode()},${Thread.currentThread().id},addWorks(),add task with size:${works.size}") ;
        this.works.clear()
        this.works.addAll(works)
        return this ;
    }

    /**
     * Capacity four, so a second init call blocks in put until buffers are taken out.
     */
    val bufferPool = LinkedBlockingDeque<ByteBuffer>(4) ;

    /**
     * 每个数据块的大小(字节长度)，默认 1MB
     */
    var segSize: Long = 1024L * 1024L ;

    /**
     * 每个切片的大小(字节长度)，默认 20MB
     */
    var sliceSize = 1024L * 1024L * 20L ;
    var offset : Long = 0L ;

    var protoHeaderSize : Int = 0 ;

    lateinit var defaultTempCacheStoreDir: String

    /**
     * 初始化 cutter
     *
     * @param suggestSliceSize 每个切片的大小（字节长度）
     * @param suggestSegSize 每个数据包的大小（字节长度）
     *
     */
    fun init(
        suggestSliceSize: Long,
        suggestSegSize: Long,
        suggestProtoHeaderSize : Int ,
        defaultCachePath: String
    ) {
        logDebug("init cutter@${this.hashCode()},${Thread.currentThread().id},suggestSegSize:$suggestSegSize,suggestSliceSize:$suggestSliceSize,suggestProtoHeaderSize:$suggestProtoHeaderSize,init cutter")
        this.segSize = suggestSegSize
        this.sliceSize = suggestSliceSize
        this.protoHeaderSize = suggestProtoHeaderSize
        this.defaultTempCacheStoreDir = defaultCachePath
        repeat(4) {
            // segSize must fit in an Int, since the buffer size is converted with toInt().
            bufferPool.put(ByteBuffer.allocate(segSize.toInt()))
        }
    }
}
