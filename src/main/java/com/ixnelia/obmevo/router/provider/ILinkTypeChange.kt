package com.ixnelia.obmevo.router.provider

import android.content.Context
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 通知服务切换链接
 */
interface ILinkTypeChange : IProvider {
    /**
     * 切换链接
     */
    fun switchLinkType(context: Context, isFinishSelf: Boolean)
}
