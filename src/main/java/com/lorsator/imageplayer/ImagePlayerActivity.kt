package com.lorsator.imageplayer

import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.FragmentActivity

/**
 * The page that [ImagePlayer.open] starts: the images on a black [PhotoViewPager].
 */
class ImagePlayerActivity : FragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val pager = PhotoViewPager(this)
        pager.id = View.generateViewId()
        pager.setBackgroundColor(Color.BLACK)
        setContentView(pager)
        val urls = intent.getStringArrayExtra("urls")?.toList() ?: emptyList()
        pager.init(urls, intent.getIntExtra("index", 0), supportFragmentManager)
    }
}
