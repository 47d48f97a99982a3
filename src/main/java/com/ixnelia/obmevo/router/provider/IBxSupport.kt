package com.ixnelia.obmevo.router.provider

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import com.alibaba.android.arouter.facade.template.IProvider

/**
 * 迁移功能支持状态
 */
interface IBxSupport : IProvider {
    /**
     * 获取车机版本
     */
    fun getSupportVersion(): Int

    /**
     * 获取车机迁移功能使用状态
     */
    fun getSupportStatus(context: Context): Int

    /**
     * 创建提示Dialog
     */
    fun createDialog(
        context: Context,
        isIos: Boolean,
        isFinishSelf: Boolean,
        listener: DialogInterface.OnClickListener?,
    ): Dialog?

    override fun init(context: Context) {}
}
