/*
 * Shows one fragment picked at runtime from intent extras: a class name if given, else a lookup by
 * router path. The fragment gets the intent's extras as arguments and goes into the content frame,
 * and any exception is logged rather than thrown.
 */
package com.lorsator.mvp

import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import com.lorsator.mvp.ext_app.addFragment
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.util.LoeRouter

class FragmentPathActivity : BaseActivity() {
    val fragPath: String by intentStringExtra("fragPath")
    val fragClass: String by intentStringExtra("fragClass")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fragment_path)
        try {
            // An explicit class name takes precedence over the router path
            val cn = if (fragClass.isNotEmpty()) Class.forName(fragClass) as Class<Fragment>
            else LoeRouter.getFragment(fragPath)
            // newInstance needs a public no-argument constructor, or it throws into the catch
            // below.
            val fragment = cn.newInstance()
            val bundle = intent.extras
            // The whole extras bundle, fragPath and fragClass included, becomes the fragment's
            // arguments.
            fragment.arguments = bundle
            val layout = findViewById<FrameLayout>(R.id.viewContent)
            addFragment(layout, fragment)
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "" + e)
        }
    }
}
