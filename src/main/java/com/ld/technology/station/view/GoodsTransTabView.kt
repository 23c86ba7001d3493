/*
 * Three-step progress tab bar inflated from a layout, where tabs unlock in order and the selected
 * tab stays in sync with an optional KtViewPager. Calling next() raises maxIndex, whose setter
 * redraws the connector lines and icons and then selects the newly unlocked tab through index. The
 * index setter dims the labels, moves the pager and fires onSelect. When the pager itself changes
 * page, moveLock lets index update without pushing the change back to the pager or calling
 * onSelect.
 */
package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.ld.library.util.TransType
import com.ld.technology.station.R
import com.lorsator.ktui.KtViewPager
import com.lorsator.ktui.other.ShapeView
import com.lorsator.ktui.util.KtColor

class GoodsTransTabView : FrameLayout {
    private var onSelect: ((Int) -> Unit)? = null

    /**
     * Currently selected tab, 0 to 2
     */
    var index: Int = 0
        get() = field
        private set(value) {
            field = value
            // textTab1 is fully opaque once tab 1 or later is selected, and textTab2 only on tab
            // 2; e.g. index 1 gives alpha 1 and 0.5.
            findViewById<TextView>(R.id.textTab1).alpha = if (index > 0) 1f else 0.5f
            findViewById<TextView>(R.id.textTab2).alpha = if (index > 1) 1f else 0.5f
            // Skipped while the change comes from the pager's own page selection, so the pager is
            // not set again and onSelect fires only for changes made in this view.
            if (!moveLock) {
                viewPager?.currentItem = value
                // Pager moving is switched on when tab 2 is reached; nothing in this class
                // switches it off again.
                if (value == 2) {
                    viewPager?.canMove = true
                }
                onSelect?.invoke(value)
            }
        }

    /**
     * Highest tab that has been unlocked, 0 to 2
     */
    var maxIndex: Int = 0
        get() = field
        set(value) {
            // Tracing next() from 0 to 1: viewLine1 turns solid white, imageTab1 uses the _1
            // icons, viewLine2 gets a white-to-blue gradient, imageTab2 keeps its _0 icon, and tab
            // 1 is selected.
            field = value

            findViewById<ShapeView>(R.id.viewLine1).setShape {
                if (maxIndex > 0) {
                    color = KtColor.white
                } else {
                    gradientAngle = 0
                    colors = arrayOf(KtColor.white, 0xFF1B55CC.toInt())
                }
            }
            findViewById<ImageView>(R.id.imageTab1).setImageResource(
                TransType.int(
                    if (maxIndex > 0) {
                        R.mipmap.icon_goods_trans_tab1_1
                    } else {
                        R.mipmap.icon_goods_trans_tab1_0
                    },
                    0,
                    if (maxIndex > 0) {
                        R.mipmap.icon_goods_trans_tab13_1
                    } else {
                        R.mipmap.icon_goods_trans_tab13_0
                    }
                )
            )

            findViewById<ShapeView>(R.id.viewLine2).setShape {
                // The second line is solid blue while only tab 0 is open, a gradient toward tab 2
                // once tab 1 opens, and solid white when all three are open.
                when (maxIndex) {
                    0 -> {
                        color = 0xFF1B55CC.toInt()
                    }
                    1 -> {
                        gradientAngle = 0
                        colors = arrayOf(KtColor.white, 0xFF1B55CC.toInt())
                    }
                    2 -> {
                        color = KtColor.white
                    }
                }
            }
            findViewById<ImageView>(R.id.imageTab2).setImageResource(
                if (maxIndex > 1) {
                    R.mipmap.icon_goods_trans_tab2_1
                } else {
                    R.mipmap.icon_goods_trans_tab2_0
                }
            )

            // Setting maxIndex always selects the highest unlocked tab, which moves the pager and
            // calls onSelect.
            index = maxIndex
        }

    fun setOnSelect(onSelect: (Int) -> Unit) {
        this.onSelect = onSelect
    }

    fun next() {
        // Unlocks the next tab and selects it through the maxIndex setter.
        maxIndex += 1
    }

    private var moveLock = false
    var viewPager: KtViewPager? = null
        set(value) {
            field = value
            // Brings a newly attached pager to the current tab without animation.
            value?.setCurrentItem(index, false)
            value?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageScrollStateChanged(arg0: Int) {
                }

                override fun onPageScrolled(arg0: Int, arg1: Float, arg2: Int) {
                }

                override fun onPageSelected(index: Int) {
                    // The lock is set around the assignment so the index setter only restyles the
                    // labels.
                    moveLock = true
                    this@GoodsTransTabView.index = index
                    moveLock = false
                }
            })
        }


    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML()
    }

    private fun initXML() {
        inflate(context, R.layout.view_goods_trans_tab, this)

        // Tab 0 is always clickable; the later tabs respond only once maxIndex has unlocked them.
        findViewById<LinearLayout>(R.id.viewTab0).setOnClickListener { index = 0 }
        findViewById<LinearLayout>(R.id.viewTab1).setOnClickListener {
            if (maxIndex > 0) {
                index = 1
            }
        }
        findViewById<LinearLayout>(R.id.viewTab2).setOnClickListener {
            if (maxIndex > 1) {
                index = 2
            }
        }
    }
}
