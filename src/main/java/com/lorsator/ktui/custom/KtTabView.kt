/*
 * Builds a horizontal tab strip: a FrameLayout holds `content` (wrapped in a HorizontalScrollView
 * when scrolling is enabled), which stacks a LinearLayout of tab items and an optional indicator
 * line. Setting `datas` inflates one item per entry through `itemUI` and `itemConvert`, then
 * registers the items for clicks and reselects `index`. Clicks pass through `select`, which may be
 * vetoed by `onItemIntercept`, then notify every item through `onItemSelect` and move the attached
 * ViewPager. Pager scroll events feed `onScrolled`, which computes the line's x and width, and
 * `updateLine` applies them as left margin and width and keeps the scroll view following the line.
 * `content` must exist before `initScrollOrContent` and `initTabLayout` run, and the line exists
 * only when `kt_lineBg` is set.
 */
package com.lorsator.ktui.custom

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.res.getResourceIdOrThrow
import androidx.core.view.forEach
import androidx.viewpager.widget.ViewPager
import com.lorsator.ktui.R
import com.lorsator.ktui.UiView
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.ui_Text

open class KtTabView : FrameLayout, View.OnClickListener {
    /**
     * Without attributes the strip is non-scrolling and its tab row fills the width.
     */
    constructor(context: Context) : super(context) {
        initXML()
        initScrollOrContent(isScroll)
        initTabLayout(ViewGroup.LayoutParams.MATCH_PARENT)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KtTabView)
        initXML(typedArray)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.KtTabView, defStyle, 0)
        initXML(typedArray)
    }

    lateinit var content: FrameLayout
        private set
    lateinit var tabLayout: LinearLayout
        internal set
    private var scrollView: HorizontalScrollView? = null

    /**
     * `content` is created first because both the container setup and the tab row attach to it;
     * every styled attribute is read here, with the current property values as fallbacks.
     */
    private fun initXML(typedArray: TypedArray? = null) {
        this.content = FrameLayout(context)
        if (typedArray != null) {
            val widthLine = typedArray.getDimensionPixelOffset(R.styleable.KtTabView_kt_tabWidth, -1)
            isScroll = typedArray.getBoolean(R.styleable.KtTabView_kt_isScroll, this.isScroll)
            // A scrolling strip lets the row grow with its items; otherwise `kt_tabWidth` is used,
            // and -1 equals MATCH_PARENT.
            val tabW = if (this.isScroll) ViewGroup.LayoutParams.WRAP_CONTENT else widthLine
            this.initScrollOrContent(this.isScroll)
            this.initTabLayout(tabW)
            this.scrollOffset = typedArray.getFloat(R.styleable.KtTabView_kt_scrollOffset, this.scrollOffset.toFloat()).toDouble()
            if (typedArray.hasValue(R.styleable.KtTabView_kt_divider)) {
                tabLayout.dividerDrawable = typedArray.getDrawable(R.styleable.KtTabView_kt_divider)
                tabLayout.showDividers = typedArray.getInt(R.styleable.KtTabView_kt_showDividers, LinearLayout.SHOW_DIVIDER_MIDDLE)
            }
            index = typedArray.getInt(R.styleable.KtTabView_kt_index, this.index)

            // The indicator line and all its geometry are configured only when a line background
            // is given, so without `kt_lineBg` `tabLine` stays null and `updateLine` only moves
            // the scroll view.
            if (typedArray.hasValue(R.styleable.KtTabView_kt_lineBg)) {
                this.linePaddingH = typedArray.getDimensionPixelOffset(R.styleable.KtTabView_kt_linePaddingH, ktPx(8.0))
                this.lineLen = typedArray.getDimensionPixelOffset(R.styleable.KtTabView_kt_lineLen, ktPx(24.0))
                this.lineTransZ = typedArray.getDimension(R.styleable.KtTabView_kt_lineTransZ, -0.1f)
                this.lineGravity = typedArray.getInt(R.styleable.KtTabView_kt_lineGravity, Gravity.BOTTOM)
                this.isAuto = typedArray.getBoolean(R.styleable.KtTabView_kt_isAuto, this.isAuto)
                this.isWorm = typedArray.getBoolean(R.styleable.KtTabView_kt_isWorm, this.isWorm)
                this.initTabLine(typedArray.getDimensionPixelOffset(R.styleable.KtTabView_kt_lineHeight, ktPx(2.0)))
                tabLine?.background = typedArray.getDrawable(R.styleable.KtTabView_kt_lineBg)
            }

            this.isSmooth = typedArray.getBoolean(R.styleable.KtTabView_kt_isSmooth, this.isSmooth)

            if (typedArray.hasValue(R.styleable.KtTabView_kt_viewPagerId)) {
                val vpId = typedArray.getResourceIdOrThrow(R.styleable.KtTabView_kt_viewPagerId)
                // the ViewPager is only reachable once the layout is attached
                post { viewPager = rootView.findViewById<ViewPager>(vpId) }
            }


            typedArray.recycle()
        }
    }

    private var isScroll = false

    /**
     * In scroll mode `content` sits inside the HorizontalScrollView so it can be wider than this
     * view; otherwise it is added directly and fills it.
     */
    internal fun initScrollOrContent(isScroll: Boolean) {
        if (isScroll) {
            this.scrollView = HorizontalScrollView(context)
            this.scrollView?.addView(this.content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
            this.addView(this.scrollView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT)
        } else {
            this.addView(this.content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    internal fun initTabLayout(w: Int) {
        this.tabLayout = LinearLayout(context)
        this.tabLayout.orientation = LinearLayout.HORIZONTAL
        this.content.addView(this.tabLayout, w, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    var tabLine: View? = null
        internal set

    private var lineParams: FrameLayout.LayoutParams? = null

    /**
     * The line spans the full width until `updateLine` replaces its width and left margin; its
     * gravity chooses the top or bottom edge.
     */
    internal fun initTabLine(h: Int) {
        this.tabLine = View(context)
        this.content.addView(this.tabLine, ViewGroup.LayoutParams.MATCH_PARENT, h)
        this.tabLine?.translationZ = lineTransZ
        this.lineParams = this.tabLine?.layoutParams as FrameLayout.LayoutParams?
        this.lineParams?.gravity = this.lineGravity
        this.resetLinePosition()
    }

    var index = 0
        internal set
    /**
     * Both callbacks take the tab view as receiver; returning true from `onItemIntercept` cancels
     * the selection.
     */
    internal var onItemSelect: (KtTabView.(itemView: View, isSelect: Boolean, position: Int, data: Any?) -> Unit)? = null
    internal var onItemIntercept: (KtTabView.(itemView: View, position: Int, data: Any?) -> Boolean)? = null
    private var lineX = 0f
    private var lineW = 0f
    var scrollOffset = 0.3
    internal var lineLen = 0
    internal var lineGravity = Gravity.BOTTOM
    internal var linePaddingH = 0
    internal var lineTransZ = 0f
    var isAuto = false
    var isWorm = false
    var isSmooth = true

    var viewPager: ViewPager? = null
        set(value) {
            field = value
            value?.setCurrentItem(index, false)
            value?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
                override fun onPageSelected(index: Int) {
                    this@KtTabView.selectTab(index)
                    this@KtTabView.index = index
                }

                override fun onPageScrolled(i: Int, scale: Float, arg2: Int) {
                    this@KtTabView.onScrolled(i, scale)
                }

                override fun onPageScrollStateChanged(arg0: Int) {}
            })
        }

    /**
     * Kotlin does not run the setter for this initial value, so the weight and height defaults
     * below apply only to later assignments.
     */
    var itemUI: UiView? = ui_Text {
        padding(ktPx(5.0), ktPx(15.0), ktPx(5.0), ktPx(15.0))
        turn(Gravity.CENTER)
        textSizeDp(15.0)
    }
        set(value) {
            // In a non-scrolling strip an item without a width gets width 0 and weight 1, so all
            // items share the row equally.
            if (!isScroll && value?.width == null) {
                value?.width = 0
                value?.weight = 1.0
            }
            if (value != null) {
                value.height = value.height ?: ViewGroup.LayoutParams.MATCH_PARENT
            }
            field = value
        }
    internal var itemConvert: ((view: View, position: Int, data: Any?) -> Unit)? = { view, _, data ->
        (view as? TextView)?.text = data?.toString()
    }
    var datas: List<Any> = ArrayList()
        set(value) {
            field = value
            this.tabLayout.removeAllViews()
            if (this.itemUI != null) {
                value.forEachIndexed { i, t ->
                    val view = this.itemUI!!.createView(context, this.tabLayout)
                    this.itemConvert?.invoke(view, i, t)
                }
            }
            this.initTabViews()
            this.resetLinePosition()
        }

    fun setItemConvert(itemConvert: (view: View, position: Int, data: Any?) -> Unit) {
        this.itemConvert = itemConvert
    }

    fun setOnItemSelect(onItemSelect: (itemView: View, isSelect: Boolean, position: Int, data: Any?) -> Unit) {
        this.onItemSelect = { itemView, isSelect, position, data ->
            onItemSelect(itemView, isSelect, position, data)
        }
    }

    fun setOnItemIntercept(onItemIntercept: (itemView: View, position: Int, data: Any?) -> Boolean) {
        this.onItemIntercept = { itemView, position, data ->
            onItemIntercept(itemView, position, data)
        }
    }

    /**
     * Clears the old list before collecting, so calling it again does not register a child twice.
     */
    fun initTabViews() {
        list.clear()
        this.tabLayout.forEach { child ->
            addChild(child)
        }
        this.select(index)
    }

    val list = ArrayList<View>()

    private fun addChild(view: View) {
        list.add(view)
        view.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        // A view that is not in `list` leaves position at 0.
        var position = 0
        list.forEachIndexed { index, t ->
            if (t == view) {
                position = index
            }
        }
        this.select(position)
    }

    fun select(position: Int) {
        // Items and `datas` are indexed together, so `datas` needs an entry for each position
        // selected.
        if (onItemIntercept != null) {
            if (onItemIntercept!!.invoke(this, list[position], position, datas[position])) return
        }
        selectTab(position)
        viewPager?.setCurrentItem(position, isSmooth)
    }

    private fun selectTab(position: Int) {
        // Every item is notified, with isSelect true only for the chosen position, so the callback
        // can style both selected and unselected items.
        this.index = position
        list.forEachIndexed { index, t ->
            onItemSelect?.invoke(this, t, this.index == index, index, datas[index])
        }
    }

    /**
     * `i` is the left page and `scale` its offset toward the next one. Example without worm or
     * auto: x 0, widths 100 and 100, lineLen 24, scale 1 gives lineX 12+... = 38+100 = 138, the
     * centred spot on the second tab.
     */
    open fun onScrolled(i: Int, scale: Float) {
        try {
            val first = list[i]
            // the last tab has no neighbour, so it is measured against itself
            val secondWidth = if (i < list.size - 1) list[i + 1].width else first.width
            if (isWorm) {
                // Worm mode stretches the line over both tabs during the first half and shrinks it
                // from the left in the second. Example: x 0, widths 100 and 200, scale 0.75 gives
                // shift 50, lineX 50, lineW 250; at scale 1 it reaches x 100, width 200.
                if (isAuto) {
                    if (scale < 0.5) {
                        lineX = first.x
                        lineW = first.width + secondWidth * scale * 2
                    } else {
                        val shift = first.width * (scale - 0.5f) * 2
                        lineX = first.x + shift
                        lineW = first.width + secondWidth - shift
                    }
                } else {
                    if (scale < 0.5) {
                        lineX = first.x + (first.width - lineLen) / 2f
                        lineW = lineLen + (secondWidth + first.width) * scale
                    } else {
                        lineX = first.x + (first.width - lineLen) / 2f + (first.width + secondWidth) * (scale - 0.5f)
                        lineW = lineLen + (secondWidth + first.width) * (1 - scale)
                    }
                }
            } else {
                if (isAuto) {
                    // Auto mode moves the line and blends its width from the first tab to the
                    // second.
                    lineX = first.x + first.width * scale
                    lineW = first.width + (secondWidth - first.width) * scale
                } else {
                    lineX = (first.x + (first.width - lineLen) / 2f) + ((secondWidth + first.width) / 2f) * scale
                    lineW = lineLen.toFloat()
                }
            }
        } catch (e: Exception) {
        }
        updateLine()
    }

    fun resetLinePosition() {
        // The call is posted so it runs after layout, when the tabs' x and width are measured.
        post(object : Runnable {
            override fun run() {
                onScrolled(index, 0f)
            }
        })
    }

    private fun updateLine() {
        val margin: Float
        val len: Float
        // In auto mode the line is inset by `linePaddingH` on each side. Example: lineX 100, lineW
        // 200, padding 8 gives margin 109, width 184.
        if (isAuto) {
            margin = lineX + linePaddingH + 1
            len = lineW - linePaddingH * 2
        } else {
            margin = lineX + 2
            len = lineW
        }
        lineParams?.setMargins(margin.toInt(), 0, 0, 0)
        lineParams?.width = len.toInt()
        // The params must be assigned again for the new margin and width to trigger a layout.
        tabLine?.layoutParams = lineParams
        scrollView?.run {
            // keep the line within scrollOffset of the view's width around the center
            val scrollMax = this@KtTabView.width * scrollOffset
            // `scx` is the scroll position that would centre the line. Example: view width 1000,
            // offset 0.3, lineX 1500, lineW 100 gives scx 1048 and scrollMax 300; from scrollX 0
            // it scrolls to 748.
            val scx = (lineX - 2 - (this@KtTabView.width - lineW) / 2).toInt()
            if (this.scrollX - scx > scrollMax) {
                this.smoothScrollTo((scx + scrollMax).toInt(), 0)
            }
            if (this.scrollX - scx < -scrollMax) {
                this.smoothScrollTo((scx - scrollMax).toInt(), 0)
            }
        }
    }
}
