/*
 * Holds a named group of transfer entries with a running byte count and a conflict number used for
 * receiver-side renaming.
 */
package app.transfer.group

import com.ixnelia.obmevo.base.common.utils.toSizeUnit
import java.util.Vector

data class TransGroup<T>(
    val id: Int,
    val name: String,
    /**
     * 传输总大小、已经传输的总大小。
     * 传输过程直接更改
     * 本地本身自己赋值，文件的索引在处理请求时，设置。文件的变更通过保存在当前文件对象中。
     */
    var proceed: Long,
    /**
     * 真正的传输实体
     */
    val entries: Vector<T>,
    /**
     * 本地接收端存在冲突时的编号
     * 默认0，自动重命名重复名称，比如"name(1).txt";
     */
    val number: Int = 0,
    var associationGroupKey: Int = -1,
    var associationGroupCount: Int = -1,
) {

    override fun toString(): String {
        // Replaces the data-class string: prints proceed both raw and through toSizeUnit, and only
        // the entry count instead of the entries themselves.
        return "TransGroup(" +
                "id=$id, " +
                "name=$name, " +
                "proceed=$proceed(${proceed.toSizeUnit()}), " +
                "entries=${entries.size}, " +
                "number=$number, " +
                "associationGroupKey=$associationGroupKey, " +
                "associationGroupCount=$associationGroupCount"
    }
}
