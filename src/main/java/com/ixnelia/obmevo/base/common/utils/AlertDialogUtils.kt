/*
 * Builds, shows and returns a two-button alert dialog from a fluent Config. Callers chain the
 * with-methods, or start from Config.build, to fill its fields and then pass it to
 * showCommonDialog. That method copies the fields into an AlertDialog.Builder only at call time,
 * so later changes to the Config do not reach a dialog that is already shown.
 */
package com.ixnelia.obmevo.base.common.utils

import android.content.Context
import androidx.appcompat.app.AlertDialog

/**
 * AlertDialog的工具类，统一做一下封装
 */
object AlertDialogUtils {

    /**
     * 显示默认的提示弹窗
     * @param context 弹窗所属的上下文
     * @param config 弹窗配置：标题、内容、按钮标题、按钮点击回调及是否可取消
     * @return 创建的 [AlertDialog]   实例
     */
    fun showCommonDialog(context: Context, config: Config): AlertDialog {
        // Each button handler runs its callback first and then dismisses, so the callback still
        // sees the dialog open. A null callback only dismisses.
        val dialog =
            AlertDialog.Builder(context).setTitle(config.title).setMessage(config.content)
                .setCancelable(config.isCancelable)
                .setPositiveButton(config.positive) { dialogInterface, _ ->
                    config.executeEvent?.invoke()
                    dialogInterface.dismiss()
                }.setNegativeButton(config.negative) { dialogInterface, _ ->
                    config.negativeEvent?.invoke()
                    dialogInterface.dismiss()
                }.create()
        // The dialog is already visible when returned, so callers keep the reference only to
        // dismiss or query it.
        dialog.show()
        return dialog
    }

    class Config {

        var title: String? = null
        var content: String? = null
        var positive: String? = null
        var negative: String? = null
        var executeEvent: (() -> Unit)? = null
        var negativeEvent: (() -> Unit)? = null
        /**
         * Defaults to true, which lets the user cancel the dialog without running either button
         * callback.
         */
        var isCancelable: Boolean = true

        fun withTitle(title: String?): Config {
            this.title = title
            return this
        }

        fun withContent(content: String?): Config {
            this.content = content
            return this
        }

        fun withPositive(positive: String?): Config {
            this.positive = positive
            return this
        }

        fun withNegative(negative: String?): Config {
            this.negative = negative
            return this
        }

        fun withExecuteEvent(block: (() -> Unit)?): Config {
            this.executeEvent = block
            return this
        }

        fun withNegativeEvent(block: (() -> Unit)?): Config {
            this.negativeEvent = block
            return this
        }

        fun withCancelable(isCancelable: Boolean): Config {
            this.isCancelable = isCancelable
            return this
        }

        companion object {

            /**
             * Shortcut for Config().withTitle(title); every other field keeps its default.
             */
            fun build(title: String?): Config {
                return Config().apply { withTitle(title) }
            }
        }
    }
}
