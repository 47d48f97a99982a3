/*
 * Mutable list-header data in which desc and progress each have a show flag and isFail marks a
 * failure.
 */
package com.ixnelia.obmevo.common.widget.base

data class ListHeaderBean(
    var title: String,
    var subTitle: String,
    var desc: String,
    var showDesc: Boolean = false,
    var progress: Float = 0f,
    var showProgress: Boolean = false,
    var isFail: Boolean = false
)
