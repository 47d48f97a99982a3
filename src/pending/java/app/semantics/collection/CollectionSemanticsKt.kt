/*
 * Derives accessibility collection and collection-item info for nodes. Explicit info found through
 * m.a is used as is. Otherwise, children that pass the s_2.a_5.t() check count as items, and
 * isLinearlyArranged decides whether they form one row or one column. setCollectionInfo fills the
 * container's info and setCollectionItemInfo fills each item's position, both using the same item
 * filter.
 */
package app.semantics.collection

import accessibility.NodeInfo
import androidx.compose.ui.semantics.b_2
import androidx.compose.ui.semantics.c_2
import androidx.compose.ui.semantics.m
import androidx.compose.ui.semantics.p_2
import androidx.compose.ui.semantics.s_2
import geometry.OffsetFactory
import geometry.OffsetMath
import kotlin.math.absoluteValue

// 检查给定的 item rect 是否呈线性排列
private fun isLinearlyArranged(itemRects: List<p_2>): Boolean {
    if (itemRects.size < 2) {
        // 如果 item 数小于 2，认为是线性排列的
        return true
    }

    // 依次计算相邻两个 item 的中心点在两个方向上的距离
    val diffs: List<OffsetMath> =
        if (itemRects.isEmpty() || itemRects.size == 1) {
            emptyList()
        } else {
            buildList {
                var last: p_2 = itemRects[0]
                // Each rect is compared with the one before it, so list order matters and n rects
                // give n-1 gaps.
                for (i in 1..itemRects.lastIndex) {
                    val current = itemRects[i]
                    add(
                        OffsetMath.wrap(
                            OffsetFactory.of(
                                (OffsetMath.getX(last.h().d()) - OffsetMath.getX(current.h().d())).absoluteValue,
                                (OffsetMath.getY(last.h().d()) - OffsetMath.getY(current.h().d())).absoluteValue,
                            )
                        )
                    )
                    last = current
                }
            }
        }

    // 累加所有相邻 item 之间的距离
    val difference =
        if (diffs.size == 1) {
            diffs.first().packedValue()
        } else {
            if (diffs.isEmpty()) {
                throw UnsupportedOperationException("Empty collection can't be reduced.")
            }
            var accumulator = diffs.first()
            for (index in 1..diffs.lastIndex) {
                accumulator = OffsetMath.wrap(OffsetMath.plus(accumulator.packedValue(), diffs[index].packedValue()))
            }

            accumulator.packedValue()
        }

    // 第二分量的累计距离小于第一分量时视为线性排列
    val xDifference = OffsetMath.component1(difference)
    // Example: h().d() points (0,0), (100,5) and (200,0) give the gap (100,5) twice, summing to
    // (200,10), so the items are linear; equal sums such as (10,10) count as not linear.
    return OffsetMath.component2(difference) < xDifference
}

internal fun p_2.isScrollableCollection(): Boolean {
    // True when m.a finds a value for either the a() key or the s() key of the node's l().
    return (m.a(l(), s_2.a_5.a()) != null) ||
        (m.a(l(), s_2.a_5.s()) != null)
}

private val b_2.isLazyCollection: Boolean
    get() = b() < 0 || a() < 0

internal fun setCollectionInfo(node: p_2, info: NodeInfo) {
    val nodeCollectionInfo = m.a(node.l(), s_2.a_5.a())
    // Explicit info takes priority and skips the item scan entirely.
    if (nodeCollectionInfo != null) {
        info.setCollectionInfo(nodeCollectionInfo.asCollectionInfo())
        return
    }

    val itemNodes =
        if (m.a(node.l(), s_2.a_5.s()) != null) {
            // Only direct children from r() that pass the t() check are counted as items.
            node.r().filter { it.l().i(s_2.a_5.t()) }
        } else {
            // 返回空列表
            emptyList()
        }

    if (itemNodes.isEmpty()) {
        // 为空直接返回
        return
    }

    // 判断 items 是否呈线性排列
    val isLinear = isLinearlyArranged(itemNodes)
    val collectionInfo =
        NodeInfo.CollectionInfo.obtain(
            // 如果是线性排列，物理行数为 1；否则非线性排列，行数为 node 个数
            if (isLinear) 1 else itemNodes.size,
            // 如果是线性排列，物理列数皆为 node 个数；否则非线性排列，列数为 1
            if (isLinear) itemNodes.size else 1,
            false,
            0,
        )
    info.setCollectionInfo(collectionInfo)
}

// 处理 items
internal fun setCollectionItemInfo(node: p_2, info: NodeInfo) {
    val itemInfo: c_2? = m.a(node.l(), s_2.a_5.b())
    if (itemInfo != null) {
        info.setCollectionItemInfo(itemInfo.asCollectionItemInfo(node))
    }

    val parent: p_2? = node.p()
    if (parent == null) {
        // 直接返回
        return
    }

    // Positions are computed only when the parent carries s() info and its a() info is either
    // absent or not lazy.
    if (m.a(parent.l(), s_2.a_5.s()) != null) {
        val parentCollectionInfo: b_2? = m.a(parent.l(), s_2.a_5.a())
        if (parentCollectionInfo == null || !parentCollectionInfo.isLazyCollection) {
            // A node that fails the t() check itself gets no computed item info.
            if (!node.l().i(s_2.a_5.t())) {
                return
            }

            // 所有有效的 item 列表
            val itemNodes: MutableList<p_2> = mutableListOf()

            // l0() 小于当前节点的 item 数量
            var itemRowIndex = 0

            // 遍历所有的子节点，过滤出 item 节点
            parent
                .r()
                .forEach { child: p_2 ->
                    if (child.l().i(s_2.a_5.t())) {
                        itemNodes.add(child)
                        // Example: item siblings with l0() values 0, 40 and 80, with this node at
                        // 80, give itemRowIndex 2.
                        if (child.o().l0() < node.o().l0()) {
                            itemRowIndex++
                        }
                    }
                }

            if (itemNodes.isEmpty()) {
                // 为空直接返回
                return
            }

            // 判断 items 是否呈线性排列
            val isLinear = isLinearlyArranged(itemNodes)
            // The first and third arguments swap with isLinear: linear items give 0 and
            // itemRowIndex, otherwise itemRowIndex and 0, with a span of 1 each.
            val itemInfo =
                NodeInfo.CollectionItemInfo.obtain(
                    if (isLinear) 0 else itemRowIndex,
                    1,
                    if (isLinear) itemRowIndex else 0,
                    1,
                    false,
                    node.l().p(s_2.a_5.t()) { false },
                )
            if (itemInfo != null) {
                info.setCollectionItemInfo(itemInfo)
            }
        }
    }
}

private fun c_2.asCollectionItemInfo(
    itemNode: p_2,
): NodeInfo.CollectionItemInfo {
    return NodeInfo.CollectionItemInfo.obtain(
        c(),
        d(),
        a(),
        b(),
        false,
        itemNode.l().p(s_2.a_5.t()) { false },
    )
}

private fun b_2.asCollectionInfo(): NodeInfo.CollectionInfo {
    // b() and a() fill the same argument slots that setCollectionInfo otherwise fills from
    // isLinear and the item count.
    return NodeInfo.CollectionInfo.obtain(b(), a(), false, 0)
}
