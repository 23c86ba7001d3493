/*
 * Fragment using the demo_fragment layout whose start button opens DemoTabActivity and whose
 * PostImageView is given a JSON-wrapped image URL through jsOf.
 */
package com.ld.technology.station.ui.demo

import android.os.Bundle
import android.widget.Button
import com.ld.library.view.post.PostImageView
import com.lorsator.json_ext.jsOf
import com.lorsator.mvp.BaseFragment
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.ld.technology.station.R

class DemoFragment :BaseFragment(){

    override fun getLayout(): Int {
        return R.layout.demo_fragment
    }
    override fun onCreated(savedInstanceState: Bundle?) {


        // view!! throws if the fragment has no view yet, so this only works while a view exists.
        view!!.findViewById<Button>(R.id.buttonStart).setDelayClickListener {
            openIntent(DemoTabActivity::class).start()
        }
        view!!.findViewById<PostImageView>(R.id.postImageView).setData(jsOf("https://ss3.bdstatic.com/70cFv8Sh_Q1YnxGkpoWK1HF6hhy/it/u=2110693287,2304898228&fm=26&gp=0.jpg"))

    }
}
