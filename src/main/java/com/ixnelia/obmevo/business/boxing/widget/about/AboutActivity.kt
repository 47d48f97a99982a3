/*
 * Shows the About screen. It inflates the layout, wires a back button and a registration-number
 * link, and places an AboutFragment in a container. Both the back button and the toolbar home item
 * finish the activity. The link opens a web page in one specific browser package, and a failure to
 * start it is only logged.
 */
package com.ixnelia.obmevo.business.boxing.widget.about

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import com.alibaba.android.arouter.facade.annotation.Route
import com.ixnelia.obmevo.business.boxing.R
import com.ixnelia.obmevo.business.boxing.ui.base.AppBaseActivity
import com.ixnelia.obmevo.common.widget.base.setDullClickListener

@Route(path = "/boxing/about")
class AboutActivity : AppBaseActivity() {
    lateinit var aboutFragment: AboutFragment


    override val isDoBackAction get() = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)

        findViewById<View>(R.id.btn_back)?.setDullClickListener { finish() }
        findViewById<View>(R.id.tv_record_number)?.setDullClickListener { openRecordNumberPage() }

        showAboutFragment()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            finish()
        }
        // The item is still passed to the base class after finish is called.
        return super.onOptionsItemSelected(item)
    }

    private fun showAboutFragment() {
        aboutFragment = AboutFragment()
        // The platform fragmentManager is used because AboutFragment extends the platform
        // PreferenceFragment. Replace drops any fragment already in the container, so a recreated
        // activity ends up with just one.
        fragmentManager.beginTransaction().replace(R.id.about_fragment_container, aboutFragment, "about_fragment").commit()
    }

    private fun openRecordNumberPage() {
        val uri = Uri.parse("https://beian.miit.gov.cn/")
        try {
            val browserIntent = Intent(Intent.ACTION_VIEW, uri).apply {
                // Pinning the package makes startActivity throw when that browser is missing; the
                // catch below swallows this, so nothing opens.
                setPackage("com.android.browser")
            }
            startActivity(browserIntent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
