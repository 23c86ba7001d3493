/*
 * Builds the whole screen in code, with no layout file: one pager filled from the url list and
 * start index that the launching Intent carries.
 */
package com.lorsator.imageplayer

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * The page that [ImagePlayer.open] starts: the images on a black [PhotoViewPager].
 */
class ImagePlayerActivity : FragmentActivity() {

    private var pagerId = View.NO_ID

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pager = PhotoViewPager(this)
        // The id is saved and restored so that after recreation the pager has the same id as
        // before, letting its saved view state and the fragments the fragment manager restores
        // find it again; a newly generated id could differ.
        pagerId = savedInstanceState?.getInt("pagerId", View.NO_ID)?.takeIf { it != View.NO_ID }
            ?: View.generateViewId()
        pager.id = pagerId
        pager.setBackgroundColor(Color.BLACK)
        setContentView(pager)
        // A missing extra gives an empty list, so the pager opens with no pages.
        val urls = intent.getStringArrayExtra("urls")?.toList() ?: emptyList()
        pager.init(urls, intent.getIntExtra("index", 0), supportFragmentManager)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putInt("pagerId", pagerId)
    }
}
