/*
 * Shows a car's action buttons in a list that can fold when long, and runs the action for a tapped
 * button. The owning row must call init with the car list adapter, its row index, a shared
 * fold-state map and the car before setData, because setData, the fold toggle and every action
 * read those lateinit fields. setData builds a short list and a full list, then restores the fold
 * state by car id; isOpen's setter picks which list the inner adapter shows. Taps go to onPath,
 * which opens the button's path if it has one and otherwise dispatches on the button name, with
 * most actions gated by ifAuth.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

import com.ld.item_car.R
import com.ld.item_car.bean.CarButtonBean
import com.ld.item_car.ui.ShareCarDialog
import com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity
import com.ld.item_car.ui.car.motorcade.MotorcadeJoinActivity
import com.ld.item_car.ui.car.owner.CarOwnerInfoActivity
import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity
import com.ld.item_car.ui.car.select.SetCarBankcardActivity
import com.ld.library.bean.CarBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.addDelayItemClickListener
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.list.QuickAdapter
import com.tencent.qcloud.tuicore.api.apiCar
import kotlinx.android.synthetic.main.item_car_buttons.view.*
import kotlinx.android.synthetic.main.view_car_buttons2.view.*

class CarButtonsView2 : FrameLayout {
    // The cast is unchecked, so the view must be hosted by a BaseActivity or its first use throws
    // ClassCastException.
    private val activity: BaseActivity by lazy { context as BaseActivity }
    // The inner adapter binds each button's name and colour; isOpen swaps its data between minList
    // and allList.
    private val adapter: QuickAdapter<CarButtonBean> = createAdapter(R.layout.item_car_buttons) { _, item ->
        textView.text = item.name
        textView.setTextColor(item.color)
    }
    private lateinit var parentBean: CarBean
    private lateinit var carAdapter: QuickAdapter<CarBean>
    // This is the car's position in carAdapter, fixed at init; deleting the car or moving it out
    // of the fleet removes this position on success.
    private var parentIndex = 0
    // The map is shared with the caller and keyed by car id, so re-binding the view to the same
    // car restores whether it was open.
    private lateinit var openMap: HashMap<String, Boolean>

    // Filled only when there are more than four buttons: it holds the first three plus one entry
    // built from CarButtonBean("").
    private var minList = arrayListOf<CarButtonBean>()
    private var allList = arrayListOf<CarButtonBean>()
    // Set to the size of the list passed to the last setData call; above 4 the fold control
    // appears.
    var count = 0

    // With more than 4 buttons the list can be folded to its first entries
    var isOpen = false
        set(value) {
            field = value
            // For example, 6 buttons folded show minList's 4 entries and opened show allList's 7;
            // with 4 or fewer the control is INVISIBLE, so it keeps its space, and the full list
            // always shows.
            if (count > 4) {
                viewMore.visibility = VISIBLE
                if (value) {
                    textMore.text = "收起"
                    // This flips the arrow image vertically to mark the opened state.
                    imageMore.scaleY = -1f
                    adapter.setNewData(allList)
                } else {
                    textMore.text = "更多"
                    imageMore.scaleY = 1f
                    adapter.setNewData(minList)
                }
            } else {
                viewMore.visibility = INVISIBLE
                adapter.setNewData(allList)
            }
        }

    constructor(context: Context) : super(context) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initXML()
    }

    fun init(carAdapter: QuickAdapter<CarBean>, index: Int, openMap: HashMap<String, Boolean>, bean: CarBean) {
        this.carAdapter = carAdapter
        this.parentIndex = index
        this.openMap = openMap
        this.parentBean = bean
    }

    private fun initXML() {
        // Inflation must come first, because the synthetic view references below resolve against
        // the inflated children.
        FrameLayout.inflate(context, R.layout.view_car_buttons2, this)
        viewMore.setOnClickListener {
            isOpen = !isOpen
            // This needs init to have run, otherwise parentBean is uninitialised and the click
            // throws.
            openMap[parentBean.id] = isOpen
        }
        recyclerView.adapter = adapter
        recyclerView.addDelayItemClickListener {
            // The position indexes whichever list is currently shown, so while folded a tap maps
            // into minList.
            onPath(adapter.data[it])
        }
    }

    fun setData(list: List<CarButtonBean>) {
        // An empty list hides the whole view and takes no space in the layout.
        visibility = if (list.isNotEmpty()) VISIBLE else GONE
        minList.clear()
        allList.clear()
        count = list.size
        // For example, 5 buttons give minList 3 plus the extra entry and allList 5 plus the extra
        // entry; exactly 4 buttons give allList the 4 buttons only; 3 buttons give 3 plus the
        // extra entry.
        if (list.size > 4) {
            minList.addAll(list.subList(0, 3) + CarButtonBean(""))
        }
        if (list.size == 4) {
            allList.addAll(list)
        } else {
            allList.addAll(list + CarButtonBean(""))
        }
        // This assignment runs the setter, which is what actually loads the adapter with the new
        // lists.
        isOpen = openMap.getOrElse(parentBean.id) { false }
    }

    private fun onPath(buttonBean: CarButtonBean) {
        // A non-empty path takes priority over any name-based action.
        if (buttonBean.path.isNotEmpty()) {
            openIntent(buttonBean.path).start()
        } else {
            // Names with empty bodies, and names not listed here, do nothing.
            when (buttonBean.name) {
                "维修维保" -> {}
                "所属司机" -> {}
                "所属车队" -> {}
                "已认证" -> ifAuth {
                    // A non-empty tip blocks the action and is shown as a toast instead; an audit
                    // status of 0 opens the upload screen, and any other status opens the info
                    // screen with the owner type.
                    if (parentBean.carOwnerTips.isEmpty()) {
                        if (parentBean.carOwnerAuditStatus == 0) {
                            openIntent(CarOwnerUploadActivity::class).putExtra("id", parentBean.id).start()
                        } else {
                            openIntent(CarOwnerInfoActivity::class)
                                    .putExtra("id", parentBean.id)
                                    .putExtra("type", parentBean.carOwnerType)
                                    .start()
                        }
                    } else {
                        activity.toast(parentBean.carOwnerTips)
                    }
                }
                "车主申诉" -> {}
                "车主认证" -> ifAuth {
                    if (parentBean.carOwnerTips.isEmpty()) {
                        if (parentBean.carOwnerAuditStatus == 0) {
                            openIntent(CarOwnerUploadActivity::class).putExtra("id", parentBean.id).start()
                        } else {
                            openIntent(CarOwnerInfoActivity::class)
                                    .putExtra("id", parentBean.id)
                                    .putExtra("type", parentBean.carOwnerType)
                                    .start()
                        }
                    } else {
                        activity.toast(parentBean.carOwnerTips)
                    }
                }
                "加盟管理" -> {}

                "创建车队" -> ifAuth {
                    // On success, the response message is shown as a toast.
                    apiCar.createMotorcade(parentBean.id).okSuccess(activity) { activity.toast(it.msg) }
                }
                "分享车辆" -> ifAuth {
                    ShareCarDialog(activity, parentBean).show()
                }
                "解除绑定" -> {}
                "司机管理" -> {}
                "油卡管理" -> {}
                "收款设置" -> {
                    openIntent(SetCarBankcardActivity::class).putExtra("vehicleID", parentBean.id).start()
                }
                "删除车辆" -> {
                    // Deletion runs only after the user confirms; when the API succeeds, the row
                    // at parentIndex is removed from the parent list.
                    DoubleDialog(activity, "您确认要删除这辆车吗？")
                            .okText("确定删除")
                            .okColor(KtColor.red)
                            .show {
                                apiCar.deleteCar(parentBean.id).okSuccess(activity) { carAdapter.remove(parentIndex) }
                            }
                }
                "邀请加盟" -> {}
                "车辆轨迹" -> {}
                "加盟车队" -> ifAuth {
                    // Only the car's owner may continue; anyone else gets a toast.
                    if (parentBean.isOwner) {
                        openIntent(MotorcadeJoinActivity::class).putExtra("id", parentBean.id).start()
                    } else {
                        activity.toast("您不是该辆车车主，无法操作")
                    }
                }
                "解除加盟" -> ifAuth {
                    if (parentBean.isOwner) {
                        openIntent(JoinedMotorcadeActivity::class).putExtra("id", parentBean.id).start()
                    } else {
                        activity.toast("您不是该辆车车主，无法操作")
                    }
                }
                "移出车队" -> ifAuth {
                    // This follows the same confirm-then-remove flow as deletion, but only after
                    // ifAuth passes.
                    DoubleDialog(activity, "您确认要将这辆车移出车队吗？")
                            .okText("确定移出")
                            .okColor(KtColor.red)
                            .show {
                                apiCar.removeMotorcade(parentBean.id).okSuccess(activity) { carAdapter.remove(parentIndex) }
                            }
                }
                "日常报销" -> {}
                "权限管理" -> {}
                "创建车队" -> {}
            }
        }
    }

    private inline fun ifAuth(action: () -> Unit) {
        // Only a license status of exactly 1 lets the action run; any other value shows a toast
        // and skips it. Because the function is inline, the lambda bodies run directly in onPath.
        if (parentBean.carLicenseStatus != 1) {
            activity.toast("行驶证未审核通过，无法操作")
        } else {
            action.invoke()
        }
    }
}
