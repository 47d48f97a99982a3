package com.ixnelia.obmevo.common.widget.album

/**
 * 通用结果，作为基础的结果均可使用该类型
 */
data class CheckResult(val isChecked: Boolean)
