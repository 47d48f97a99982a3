package com.ixnelia.obmevo.router.provider

import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 获取系统调试状态
 */
interface ISysUtils : IProvider {

    /**
     * 获取调试模式
     */
    fun isDebugMode(): Boolean

    /**
     * 是否是支持的系统
     */
    fun isSystemSupported(): Boolean
}
