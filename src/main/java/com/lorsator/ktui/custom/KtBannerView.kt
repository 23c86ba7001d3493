/*
 * Auto-advancing pager. refreshData copies the list and rebuilds every page, and the adapter makes
 * each page from itemUI and then itemConvert. The next runnable loops on ktHandler from attach
 * until detach.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.ktHandler
import com.lorsator.ktui.UiFrameLayout

/**
 * A banner: one page per BannerBean, each built from itemUI and filled by itemConvert. While
 * shown it moves to the next page every interval ms, back to the first after the last.
 */
class KtBannerView : FrameLayout {
    var itemUI: UiFrameLayout? = null
    var itemConvert: (KtFrameLayout.(data: BannerBean, index: Int) -> Unit)? = null
    var interval = 3000L
    private val list = ArrayList<BannerBean>()
    private val viewPager = ViewPager(context)
    /**
     * Reposts itself on every run, so one post starts a loop that only removeCallbacks stops. With
     * 0 or 1 item it keeps ticking but never moves the page. Example: with 3 items, page 2 wraps
     * to (2 + 1) % 3 = 0.
     */
    private val next = object : Runnable {
        override fun run() {
            if (list.size > 1) {
                viewPager.currentItem = (viewPager.currentItem + 1) % list.size
            }
            ktHandler.postDelayed(this, interval)
        }
    }

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    init {
        addView(viewPager, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
        viewPager.adapter = object : PagerAdapter() {
            override fun getCount(): Int = list.size

            override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val item = KtFrameLayout(context)
                // itemUI fills the page first, and itemConvert runs last, once the page is already
                // in the container, to bind list[position].
                itemUI?.initUI(context, item)
                container.addView(item, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT)
                itemConvert?.invoke(item, list[position], position)
                return item
            }

            override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                container.removeView(obj as View)
            }

            // POSITION_NONE makes notifyDataSetChanged drop and rebuild every page, so refreshData
            // shows new data even where the item count is unchanged.
            override fun getItemPosition(obj: Any): Int = POSITION_NONE
        }
    }

    fun refreshData(list: List<BannerBean>) {
        this.list.clear()
        this.list.addAll(list)
        viewPager.adapter?.notifyDataSetChanged()
        viewPager.currentItem = 0
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Removing first keeps repeated attaches from running two loops at once. interval is read
        // at each post, so a change applies from the next tick.
        ktHandler.removeCallbacks(next)
        ktHandler.postDelayed(next, interval)
    }

    override fun onDetachedFromWindow() {
        ktHandler.removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
