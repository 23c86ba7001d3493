/*
 * A FrameLayout that shows the action buttons for one ship row of a parent list, and an item click
 * either opens the button's path or runs an action chosen by the button's name. When there are
 * more than four buttons, the list collapses to three buttons plus a toggle. init must run before
 * setData or any click, because both read parentBean and openMap. The expanded state is saved in
 * openMap under the ship id, so a reused row shows the same state again. A successful remove or
 * delete takes the row out of carAdapter at parentIndex.
 */
package com.ld.item_car.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ld.item_car.R
import com.ld.item_car.bean.CarButtonBean
import com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity
import com.ld.item_car.ui.car.motorcade.MotorcadeJoinActivity
import com.ld.library.bean.Car3Bean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.BaseView
import com.lorsator.mvp.ext_app.addDelayItemClickListener
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiCar
import com.tencent.qcloud.tuicore.api.apiShip

class ShipButtonsView2 :FrameLayout{
    private lateinit var carAdapter: QuickAdapter<Car3Bean>
    private var parentIndex=0
    private lateinit var openMap:HashMap<String,Boolean>
    private lateinit var parentBean:Car3Bean
    /**
     * The host context must be a BaseActivity; otherwise the cast fails the first time this is
     * read.
     */
    private val activity by lazy { context as BaseActivity }
    private var minList=ArrayList<CarButtonBean>()
    private var allList=ArrayList<CarButtonBean>()
    var count=0
    /**
     * Every assignment rebinds the adapter, even when the value is unchanged. For example, with
     * count 6 a closed view shows minList (three buttons plus a filler) and an open view shows
     * allList (six plus a filler). With count at four or less, the toggle is INVISIBLE, so it
     * keeps its space, and allList is shown.
     */
    var isOpen=false;set(value) {
        field=value
        if (count>4){
            findViewById<KtLinearLayout>(R.id.viewMore).visibility=View.VISIBLE
            if (isOpen){
                findViewById<TextView>(R.id.textMore).text="收起"
                // A negative vertical scale flips the arrow icon to point the other way while the
                // list is expanded.
                findViewById<ImageView>(R.id.imageMore).scaleY=-1f
                adapter.setNewData(allList)
            }else{
                findViewById<TextView>(R.id.textMore).text="更多"
                findViewById<ImageView>(R.id.imageMore).scaleY=1f
                adapter.setNewData(minList)
            }
        }else{
            findViewById<KtLinearLayout>(R.id.viewMore).visibility=View.INVISIBLE
            adapter.setNewData(allList)
        }
    }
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
     * Property initializers run before any secondary constructor body, so the adapter already
     * exists when initXML attaches it to the RecyclerView.
     */
    private val adapter=createAdapter<CarButtonBean>(
        R.layout.item_car_buttons
    ){holder,bean->
        this.findViewById<KtTextView>(R.id.textView).setText(bean.name)
        (this.findViewById<KtTextView>(R.id.textView)).setTextColor(bean.color)
    }
    /**
     * openMap用来记录是否开启展开下列表
     */
    fun init(carAdapter:QuickAdapter<Car3Bean>,index:Int,openMap:HashMap<String,Boolean>,bean:Car3Bean){
        this.carAdapter=carAdapter
        this.parentIndex=index
        this.openMap=openMap
        this.parentBean=bean
    }
    private fun initXML(){
        FrameLayout.inflate(context, R.layout.view_car_buttons2,this)
        // This writes the new state back into the shared openMap, so the ship's expanded state is
        // kept when the row is rebound.
        findViewById<KtLinearLayout>(R.id.viewMore).setOnClickListener {
            isOpen=!isOpen
            openMap[parentBean.id]=isOpen
        }
        val recyclerView=findViewById<KtRecyclerView>(R.id.recyclerView)
        recyclerView.adapter=adapter
        // The item is looked up in adapter.data, which is whichever list the setter last bound, so
        // the index matches what is on screen.
        recyclerView.addDelayItemClickListener { index ->
            onPath(adapter.data[index])
        }
    }

    /**
     * An empty list hides the view with GONE, but allList still gets one filler bean.
     */
    fun setData(list:List<CarButtonBean>){
        this.visibility=if (list.isNotEmpty()) View.VISIBLE else View.GONE
        minList.clear()
        allList.clear()
        count=list.size
        // Only the collapsed list is built for more than four buttons. For example, seven buttons
        // give a minList of the first three plus a filler.
        if (list.size>4){
            minList.addAll(list.subList(0,3)+CarButtonBean(""))
        }
        // Exactly four buttons are shown as they are. Any other size gets a filler appended, so
        // three become four entries and five become six.
        if (list.size==4) {
            allList.addAll(list)
        }else{
            allList.addAll(list+CarButtonBean(""))
        }
        // Assigning isOpen runs its setter, which picks the list to show. A ship with no entry in
        // openMap starts collapsed.
        isOpen=openMap[parentBean.id] ?: false
    }

    private fun onPath(buttonBean: CarButtonBean){
        // A non-empty path takes precedence, and the name-based actions below are never reached.
        if (buttonBean.path.isNotEmpty()){
            openIntent(buttonBean.path).start()
        }else{
            when(buttonBean.name){
                "加盟船队" -> {
                    // Joining a fleet needs both ownership and a license status of 1. Each failed
                    // check shows a toast and returns before the screen opens.
                    if (!parentBean.isOwner){
                        activity.toast("您不是该辆车车主，无法操作")
                        return
                    }
                    if (parentBean.carLicenseStatus!=1){
                        activity.toast("行驶证未审核通过，无法操作")
                        return
                    }
                    openIntent(MotorcadeJoinActivity::class)
                        .putExtra("id",parentBean.id)
                        .start()
                }
                "移出船队"->{
                    // The row is removed only after the user confirms and the request succeeds.
                    // parentIndex is fixed at init, so it must still match the row's current
                    // position.
                    DoubleDialog(activity as Activity,"您确认要将这艘船移出船队吗？")
                        .okText("确定移出")
                        .okColor(KtColor.red)
                        .show {
                            apiCar.removeMotorcade(parentBean.id).okSuccess(activity as BaseView){
                                carAdapter.remove(parentIndex)
                            }
                        }
                }
                "删除船舶"->{
                    DoubleDialog(activity as Activity,"您确认要删除这艘船吗？")
                        .okText("确定删除")
                        .okColor(KtColor.red)
                        .show {
                            apiShip.deleteShip(parentBean.id).okSuccess(activity as BaseView){
                                carAdapter.remove(parentIndex)
                            }
                        }
                }
                "创建船队"->{
                        // Creating a fleet asks for no confirmation and shows the server's message
                        // on success.
                        apiCar.createMotorcade(parentBean.id).okSuccess(activity as BaseView){
                        activity.toast(it.msg)
                    }
                }
                "船主认证","已认证"->{
                    // When carOwnerTips is non-empty, the tip is shown as a toast.
                    if (parentBean.carOwnerTips.isEmpty()){
                        when(parentBean.carOwnerAuditStatus){
                        }
                    }else{
                        activity.toast(parentBean.carOwnerTips)
                    }
                }
                "解除加盟"->{
                    // Leaving a fleet uses the same owner and license checks as joining, then
                    // opens the joined-fleet screen for this ship id.
                    if (!parentBean.isOwner){
                        activity.toast("您不是该艘船船主，无法操作")
                        return
                    }
                    if (parentBean.carLicenseStatus!=1){
                        activity.toast("行驶证未审核通过，无法操作")
                        return
                    }
                    openIntent(JoinedMotorcadeActivity::class)
                        .putExtra("id",parentBean.id)
                        .start()
                }
                "船长管理"->{

                }
                "收款设置"->{

                }
                "分享船舶"->{

                }
                "船舶轨迹"->{

                }
                "日常报销"->{

                }
                "权限管理"->{

                }
                "油卡管理"->{

                }
                "维修维保"->{

                }
                "船主申诉"->{

                }
                "解除绑定"->{

                }
                "所属船队"->{

                }
                "所属船长"->{

                }
                "邀请加盟"->{

                }
                "加盟管理"->{

                }
            }

        }
    }
}
