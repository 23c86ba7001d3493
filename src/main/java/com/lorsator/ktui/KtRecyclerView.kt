/*
 * Configures a RecyclerView from XML attributes: initXML picks a linear, grid or staggered layout
 * manager, works out per-side padding and adds one spacing decoration. The decoration depends on
 * the span count and orientation. onMeasure caps width and height by maxWidth and maxHeight, and
 * when scrolling is off it measures with a very large AT_MOST height so the list can grow to fit
 * its content. Alpha click dims the view while it is pressed or disabled. An optional scroll
 * callback receives the first attached child's adapter position and top offset.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorsator.ktui.util.KtCornerProvider
import com.lorsator.ktui.util.KtGridDecoration
import com.lorsator.ktui.util.KtHorizontalDecoration
import com.lorsator.ktui.util.KtVerticalDecoration

open class KtRecyclerView : RecyclerView {


    /**
     * Pixel caps read in initXML and applied in onMeasure; a value of 0 or less means no cap.
     */
    internal var maxWidth = 0
    internal var maxHeight = 0
    /**
     * Also selects the measuring path in onMeasure; initXML sets it from kt_isScroll, which
     * defaults to true.
     */
    var isScroll = true
        set(value) {
            field = value
            this.isNestedScrollingEnabled = value
        }

    /**
     * 透明点击
     */
    var isAlphaClick: Boolean = false
        set(value) {
            field = value
            // Making the view clickable lets it enter the pressed state that dispatchSetPressed
            // uses for dimming.
            isClickable = value
        }

    /**
     * Without attributes initXML receives null and does nothing, so this constructor sets no
     * layout manager and no decoration.
     */
    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtRecyclerView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtRecyclerView,defStyleAttr,0))
    }

    /**
     * Set once by initXML, and null for views created without XML attributes.
     */
    internal var decoration:ItemDecoration?=null
    private fun initXML(typedArray: TypedArray?=null){
        typedArray?.let {
            if (typedArray.hasValue(R.styleable.KtRecyclerView_kt_corner)) {
                val corner = typedArray.getDimensionOrThrow(R.styleable.KtRecyclerView_kt_corner).toInt()
                val direct = typedArray.getInt(R.styleable.KtRecyclerView_kt_cornerDirect,4)
                // kt_cornerDirect defaults to index 4 of KtDirects.
                outlineProvider = KtCornerProvider(corner, KtDirects[direct],this)
            }
            if (typedArray.hasValue(R.styleable.KtRecyclerView_kt_isAlphaClick)) isAlphaClick = typedArray.getBooleanOrThrow(R.styleable.KtRecyclerView_kt_isAlphaClick)

            if (typedArray.hasValue(R.styleable.KtRecyclerView_kt_maxWidth)) maxWidth = typedArray.getDimensionOrThrow(R.styleable.KtRecyclerView_kt_maxWidth).toInt()
            if (typedArray.hasValue(R.styleable.KtRecyclerView_kt_maxHeight)) maxHeight = typedArray.getDimensionOrThrow(R.styleable.KtRecyclerView_kt_maxHeight).toInt()

            // kt_list_type 1 gives a grid, 2 a staggered grid and anything else a linear list;
            // orientation defaults to 1, which is VERTICAL in LinearLayoutManager.
            val type = typedArray.getInt(R.styleable.KtRecyclerView_kt_list_type, 0)
            val count = typedArray.getInt(R.styleable.KtRecyclerView_kt_list_spanCount, 2)
            val orientation = typedArray.getInt(R.styleable.KtRecyclerView_kt_list_orientation, 1)
            val reverse = typedArray.getBoolean(R.styleable.KtRecyclerView_kt_list_reverse, false)

            var spanCount = count
            layoutManager = when (type) {
                1 -> {
                    GridLayoutManager(context, spanCount, orientation, reverse)
                }
                2 -> {
                    StaggeredGridLayoutManager(spanCount, orientation)
                }
                else -> {
                    // Linear lists count as one span, so the branch below gives them a linear
                    // decoration; a grid declared with spanCount 1 also gets a linear decoration.
                    spanCount = 1
                    LinearLayoutManager(context, orientation, reverse)
                }
            }

            // These reads decide the final caps that onMeasure uses; when the attribute is missing
            // the cap is 0, which means no cap.
            maxWidth = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_maxWidth, 0)
            maxHeight = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_maxHeight, 0)
            isScroll = typedArray.getBoolean(R.styleable.KtRecyclerView_kt_isScroll,true)
            // With scrolling off, item change animations are turned off by clearing the animator.
            if (!isScroll)itemAnimator=null

            val startSize = typedArray.getInt(R.styleable.KtRecyclerView_kt_list_startSize, 0)
            val space = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_space, 0)
            val padding = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_padding, 0)
            val paddingH = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_paddingH, 0)
            val paddingV = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_paddingV, 0)
            val space1 = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_paddingLeft, 0)
            val paddingTop = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_paddingTop, 0)
            val paddingRight = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_paddingRight, 0)
            val paddingBottom = typedArray.getDimensionPixelOffset(R.styleable.KtRecyclerView_kt_list_paddingBottom, 0)
            val paddings:Array<Int>
            // A uniform kt_list_padding takes priority. Otherwise the sides are ordered left, top,
            // right, bottom and filled first from paddingH and paddingV, then from each side's own
            // attribute where still 0. Example: paddingH 8 and paddingTop 4, with no paddingV,
            // gives [8, 4, 8, 0].
            if (padding!=0)paddings = arrayOf(padding,padding,padding,padding) else{
                paddings = arrayOf(0,0,0,0)
                if (paddingH!=0) {paddings[0] = paddingH;paddings[2] = paddingH}
                if (paddingV!=0) {paddings[1] = paddingV;paddings[3] = paddingV}
                if (paddings[0]==0) paddings[0] = space1
                if (paddings[1]==0) paddings[1] = paddingTop
                if (paddings[2]==0) paddings[2] = paddingRight
                if (paddings[3]==0) paddings[3] = paddingBottom
            }
            // Single-span lists get a horizontal or vertical decoration chosen by orientation;
            // grids and staggered grids share the grid decoration with their span count.
            decoration = if (spanCount==1){
                if (orientation==LinearLayoutManager.HORIZONTAL) {
                    KtHorizontalDecoration(paddings[0], paddings[1], paddings[2], paddings[3], space, startSize)
                }else {
                    KtVerticalDecoration(paddings[0], paddings[1], paddings[2], paddings[3], space, startSize)
                }
            }else{
                KtGridDecoration(paddings[0], paddings[1], paddings[2], paddings[3],spanCount, space, startSize)
            }

            addItemDecoration(decoration!!)
            // Recycle only after the last read, because the TypedArray must not be used once
            // recycled.
            typedArray.recycle()
        }
    }

    /**
     * Acts only when the adapter is a BaseQuickAdapter, so set the adapter before calling this;
     * with no adapter or another adapter type nothing happens.
     */
    fun setDefaultEmptyView(){
        adapter?.apply {
            if (this is BaseQuickAdapter<*, *>){
                setEmptyView(inflate(context, R.layout.kt_list_empty,null))
            }
        }
    }

    override fun dispatchSetPressed(pressed: Boolean) {
        if (isAlphaClick) {
            // The view shows at 0.75 alpha while pressed or disabled and at 1.0 otherwise.
            alpha = if (pressed) 0.75f else if (!isEnabled) 0.75f else 1.0f
        }
        super.dispatchSetPressed(pressed)
    }

    override fun setEnabled(enabled: Boolean) {
        // Applies only while alpha click is on; turning it off later leaves the last alpha in
        // place.
        if (isAlphaClick) alpha = if (enabled) 1.0f else 0.75f
        super.setEnabled(enabled)
    }

    internal var onListScroll:((Int,Int)->Unit)?=null
    fun setOnListScroll(block:(Int,Int)->Unit) {
        this.onListScroll = block
    }

    /**
     * Reports the first attached child rather than adapter item 0, and returns early when there
     * are no children. The offset is the child's top relative to this view, which turns negative
     * once the child is partly scrolled out.
     */
    override fun onScrolled(dx: Int, dy: Int) {
        onListScroll?.apply {
            val view = getChildAt(0) ?: return
            val position = (view.layoutParams as LayoutParams).viewAdapterPosition    //获取当前项的位置
            val offset = view.top //获取视图顶部关于父容器的位置
            invoke(position,offset)
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        if (!isScroll){
            // A non-scrolling list passes the width through unchanged and measures height as
            // AT_MOST of maxHeight, or without a cap as AT_MOST of the large value (1 shl 29) - 1,
            // so every item can be laid out.
            if (maxHeight > 0) { super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST)) }
            else { super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec((1 shl 29) - 1, MeasureSpec.AT_MOST)) }
        }else{
            // A scrolling list replaces each spec that has a cap with AT_MOST of that cap,
            // dropping the parent's mode; e.g. maxHeight 300 under a parent EXACTLY 500 measures
            // at most 300.
            val height = if (maxHeight > 0) MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST) else heightSpec
            val width = if (maxWidth > 0) MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST) else widthSpec
            super.onMeasure(width, height)
        }
    }

    /**
     * requestLayout makes onMeasure apply the new cap; a value of 0 or less removes the cap.
     */
    fun setMaxHeight(maxHeight: Int) {
        this.maxHeight = maxHeight
        this.requestLayout()
    }
}
