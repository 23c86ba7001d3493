package com.ld.technology.station.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.ui_View
import com.ld.library.view.FilterBean
import com.ld.library.view.FilterItem
import com.lorsator.ktui.util.KtColor

class MaskPopView : KtFrameLayout {


    constructor(context: Context) : super(context){
        initXML()
    }
    constructor(context: Context, attrs: AttributeSet) : super(context, attrs){
        initXML()
    }
    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr){
        initXML()
    }

    /**
     * Looked up by name on first access, so it only works after initXML has built the view tree in
     * the constructor.
     */
    val maskList: KtListView<FilterBean> by lazy { findView<KtListView<FilterBean>>("maskList") }
    val viewMask: KtView by lazy { findView<KtView>("viewMask") }


    /**
     * Taken from the list on first use; the list must already have its adapter, or the non-null
     * assertion throws.
     */
    val adapter: BaseQuickAdapter<FilterBean, *> by lazy { maskList.uiAdapter!! }


    private var arrowView: View?=null
    /**
     * Also calls hide, so the arrow gets its normal orientation if the popup is currently open.
     */
    private fun setArrowView(view: View){
        this.arrowView=view
        hide()
    }

    var paramKey=""
        private set
    var defText=""
        private set
    /**
     * Index of the chosen row in the adapter's data; -1 means nothing is chosen.
     */
    var selectIndex=-1
        private set

    private var onSelectListener:((FilterBean?)->Unit)?=null

    private fun initXML() {
        ui_FrameLayout {
            width = -1

            // Translucent backdrop over the whole layout; tapping it closes the popup without
            // changing the selection.
            ui_View("viewMask"){
                width = -1
                height = -1
                bg = "#88000000"
                onClick {
                    hide()
                }
            }

            ui_List<FilterBean>("maskList"){

                width = -1
                bg = KtColor.white
                maxHeight=300

                listPaddingV=5

                // Anchors vertical scaling at the top edge, so the open and close animations grow
                // and shrink the list downward from there.
                pivotY=0.0
                itemUI = ui_FrameLayout {
                    ui_Text("textView") {
                        width = -1
                        height = 40
                        gravity = Gravity.CENTER
                        isAlphaClick = true
                        textSize=14
                    }
                }
                itemConvert { adapter, i, bean ->
                    val view=findView<KtTextView>("textView")
                    view.text= bean.name
                    // The selected row is drawn in the main colour and all others in the text
                    // colour; the full refresh below repaints every row after a change.
                    view.setTextColor(if(selectIndex==i) KtColor.main else KtColor.text)
                    view.setOnClickListener {
                        // Tapping the already chosen row clears the choice and passes null;
                        // tapping any other row selects it and passes its bean.
                        if(i == selectIndex){
                            selectIndex=-1
                            onSelectListener?.invoke(null)
                        }else{
                            selectIndex=i
                            onSelectListener?.invoke(bean)
                        }
                        adapter.notifyDataSetChanged()
                        hide()
                    }
                }
            }
        }.createView(context, this)
        // Starts hidden until show or toggle is called.
        visibility=View.GONE
    }



    fun setData(item: FilterItem){
        paramKey=item.paramKey
        defText=item.title
        adapter.setNewData(item.list)
    }

    fun hide(){
        if(maskList.visibility!= View.VISIBLE)return
        maskList.animate().setDuration(80).scaleY(0.0f)
        viewMask.animate().setDuration(80).alpha(0.0f).run {
            // Runs when the 80 ms backdrop fade ends: the arrow is turned back upright and the
            // whole view is removed from layout.
            withEndAction {
                arrowView?.scaleY=1.0f
                visibility= View.GONE
            }
        }

    }

    fun toggle(){
        if(visibility == View.VISIBLE){
            hide()
        }else{
            show()
        }
    }

    fun show() {
        if(visibility == View.VISIBLE)return
        visibility = View.VISIBLE
        // A vertical scale of -1 flips the arrow while the popup is open.
        arrowView?.scaleY=-1.0f

        // Resets the start values so each opening animates from a collapsed list and a clear
        // backdrop.
        maskList.scaleY=0.0f
        viewMask.alpha=0.0f

        maskList.animate().setDuration(80).scaleY(1.0f)
        viewMask.animate().setDuration(80).alpha(1.0f)
    }

    fun setOnSelectListener(arrowView: View, on:((FilterBean?)->Unit)){
        setArrowView(arrowView)
        onSelectListener=on
        // Reports the current choice at once; with no choice, index -1 makes the lookup throw,
        // which is caught and logged, so the listener is not called.
        try {
            on.invoke(adapter.data[selectIndex])
        }catch (e:Exception){
            Log.e("AndroidRuntime",""+e)
        }
    }

}
