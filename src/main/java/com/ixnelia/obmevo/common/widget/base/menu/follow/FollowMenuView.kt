/*
 * Shows the selected item's title and an arrow, both in one given colour, and opens a
 * single-choice popup of every stored item when tapped. setItems stores the list and selection.
 * Each tap builds a new popup from that list. Picking an item updates selectedIndex and reports it
 * through onItemClick, and closing the popup rewrites the title from selectedIndex.
 */
package com.ixnelia.obmevo.common.widget.base.menu.follow

import android.content.Context
import android.graphics.PorterDuff
import android.util.AttributeSet
import android.util.TypedValue
import android.view.MenuItem
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ixnelia.obmevo.common.widget.R
import flyme.support.v7.widget.PopupMenu

class FollowMenuView @JvmOverloads constructor(
    context: Context,
    mainColor: Int,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private var selectedIndex = 0
    private val items = mutableListOf<String>()

    var onItemClick: (Int) -> Unit = {}

    private val arrowView: ImageView
    private val titleView: TextView

    init {
        inflate(context, R.layout.widget_follow_menu, this)

        arrowView = findViewById<ImageView>(R.id.iv_arrow)!!
        arrowView.setColorFilter(mainColor, PorterDuff.Mode.SRC_IN)

        titleView = findViewById<TextView>(R.id.tv_title)!!
        titleView.setTextColor(mainColor)
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 11f)

        setOnClickListener {
            showPopupMenu(context, this, it)
        }
    }

    /**
     * Replaces the stored list and selection. An index outside the list leaves the title empty
     * instead of throwing.
     */
    fun setItems(titles: List<String>, selectIndex: Int) {
        items.clear()
        items.addAll(titles)
        selectedIndex = selectIndex
        titleView.text = titles.getOrNull(selectIndex) ?: ""
    }

    // Shows the items as a single-choice popup with the current selection checked.
    private fun showPopupMenu(context: Context, menuView: FollowMenuView, view: View) {
        with(PopupMenu(context, menuView)) {
            menuView.items.forEach {
                menu.add(it)
            }
            show()

            // Items added by title alone fall in group 0. Making that group exclusively checkable
            // lets exactly one item show a check mark.
            menu.setGroupCheckable(0, true, true)
            val count = menuView.items.size
            if (menuView.selectedIndex in 0 until count) {
                menu.getItem(menuView.selectedIndex).isChecked = true
            }
            setOnMenuItemClickListener {
                menuView.onMenuItemSelected(it)
            }
            setOnDismissListener {
                menuView.refreshTitle()
            }
        }
    }

    private fun onMenuItemSelected(item: MenuItem): Boolean {
        // The index is found by title, so duplicate titles resolve to the first match. A title not
        // in the list gives -1, which refreshTitle shows as an empty title.
        selectedIndex = items.indexOf(item.title)
        onItemClick(selectedIndex)
        return true
    }

    private fun refreshTitle() {
        titleView.text = items.getOrNull(selectedIndex) ?: ""
    }
}
