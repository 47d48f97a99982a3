package loading

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A small dialog with a spinner and a line of text. */
class LoadingDialog(context: Context) : Dialog(context) {
    private val textView = TextView(context)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            setPadding(48, 48, 48, 48)
            addView(ProgressBar(context))
            addView(textView)
        })
    }

    fun setLoadingText(text: CharSequence) {
        textView.text = text
    }
}
