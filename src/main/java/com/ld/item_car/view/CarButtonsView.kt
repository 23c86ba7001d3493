/*
 * Shows a grid of per-car action buttons inside a FrameLayout whose layout every constructor
 * inflates. Callers clear it with resetUI, then call the add_ methods that apply to a CarBean;
 * each one makes a preset button visible, wires its click handler and increments count. Callers
 * then set isOpen, whose setter reads count to decide whether the collapse toggle appears.
 * Clicking the toggle flips isOpen and reports the new state through the listener given to
 * setOnOpen. Click handlers show a toast, open another activity with the car id, or confirm in a
 * dialog before calling apiCar and then the caller's onOk.
 */
package com.ld.item_car.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.forEach
import com.google.android.flexbox.FlexboxLayout
import com.ld.item_car.R
import com.ld.item_car.ui.car.motorcade.JoinedMotorcadeActivity
import com.ld.item_car.ui.car.motorcade.MotorcadeJoinActivity
import com.ld.item_car.ui.car.owner.CarOwnerInfoActivity
import com.ld.item_car.ui.car.owner.CarOwnerUploadActivity
import com.ld.library.bean.CarBean
import com.ld.library.dialog.DoubleDialog
import com.ld.library.util.okSuccess
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.util.KtColor
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.openIntent
import com.lorsator.mvp.ext_app.px
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.tencent.qcloud.tuicore.api.apiCar

class CarButtonsView : FrameLayout {

    /**
     * Lazy, so the cast runs on first use rather than during construction. The hosting context
     * must be a BaseActivity, or that first use throws ClassCastException.
     */
    val activity: BaseActivity by lazy { context as BaseActivity }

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

    private var onOpen: ((Boolean) -> Unit)? = null

    /**
     * The setter lays out the menu again from the current count, so assign it after the add_
     * calls. resetUI does not rerun it, so isOpen must be assigned again after a refresh.
     */
    var isOpen = false
        set(open) {
            field = open
            // With more than three buttons the toggle shows, and the menu either collapses to 50
            // px or expands to wrap content. For example, four add_ calls followed by isOpen =
            // false give a 50 px strip. With three or fewer, the toggle stays INVISIBLE and still
            // takes its space, and the menu wraps its content.
            if (count > 3) {
                findViewById<KtLinearLayout>(R.id.viewMore).visibility = View.VISIBLE
                if (open) {
                    findViewById<TextView>(R.id.textMore).text = "收起"
                    // Mirrors the arrow image vertically while open and restores it on close.
                    findViewById<ImageView>(R.id.imageMore).scaleY = -1f
                    val menus: FlexboxLayout? = findViewById(R.id.viewMenus)
                    val param = menus?.layoutParams
                    // The layout params are assigned back after the height changes so that the
                    // view requests a new layout.
                    param?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    menus?.layoutParams = param
                } else {
                    findViewById<TextView>(R.id.textMore).text = "更多"
                    findViewById<ImageView>(R.id.imageMore).scaleY = 1f
                    val menus: FlexboxLayout? = findViewById(R.id.viewMenus)
                    val param = menus?.layoutParams
                    param?.height = 50.px()
                    menus?.layoutParams = param
                }
            } else {
                findViewById<KtLinearLayout>(R.id.viewMore).visibility = View.INVISIBLE
                val menus: FlexboxLayout? = findViewById(R.id.viewMenus)
                val param = menus?.layoutParams
                param?.height = ViewGroup.LayoutParams.WRAP_CONTENT
                menus?.layoutParams = param
            }
        }

    /**
     * Counts add_ calls since the last resetUI, not distinct buttons. Calling the same add_ twice
     * counts two while only one button shows.
     */
    var count = 0
        private set

    fun setOnOpen(onOpen: (Boolean) -> Unit) {
        this.onOpen = onOpen
    }

    private fun initXML() {
        inflate(context, R.layout.view_car_buttons, this)
        // Flips the state before invoking the listener, so the listener receives the value already
        // applied to the views.
        findViewById<KtLinearLayout>(R.id.viewMore).setOnClickListener {
            isOpen = !isOpen
            onOpen?.invoke(isOpen)
        }
    }

    fun resetUI() {
        // Hides every child of the menu, including any that no add_ method sets up, so each
        // refresh starts from an empty grid.
        findViewById<FlexboxLayout>(R.id.viewMenus).forEach { it.visibility = View.GONE }
        count = 0
    }

    //*************************************
    //车主申诉
    fun add_车主申诉(bean: CarBean) {
        // Every add_ method follows this pattern. The click lambda captures the CarBean passed
        // here, so acting on newer data requires calling add_ again.
        count++
        findViewById<KtTextView>(R.id.button_车主申诉).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_车主申诉).setDelayClickListener {

        }
    }

    //申请绑定
    fun add_申请绑定(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_申请绑定).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_申请绑定).setDelayClickListener {

        }
    }

    //创建车队
    fun add_创建车队(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_创建车队).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_创建车队).setDelayClickListener {

        }
    }

    //邀请加盟
    fun add_邀请加盟(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_邀请加盟).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_邀请加盟).setDelayClickListener {

        }
    }

    //所属司机
    fun add_所属司机(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_所属司机).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_所属司机).setDelayClickListener {

        }
    }

    //所属车队
    fun add_所属车队(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_所属车队).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_所属车队).setDelayClickListener {

        }
    }

    //权限管理
    fun add_权限管理(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_权限管理).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_权限管理).setDelayClickListener {

        }
    }

    //解除绑定
    fun add_解除绑定(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_解除绑定).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_解除绑定).setDelayClickListener {

        }
    }

    //分享车辆
    fun add_分享车辆(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_分享车辆).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_分享车辆).setDelayClickListener {

        }
    }

    //车主认证
    fun add_车主认证(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_车主认证).visibility = View.VISIBLE
        // The label uses the first text when carOwnerAuditStatus is 3 or 5, and the second text
        // for any other value, including 0.
        findViewById<KtTextView>(R.id.button_车主认证).text =
            if (listOf(3, 5).contains(bean.carOwnerAuditStatus)) "已认证" else "车主认证"
        findViewById<KtTextView>(R.id.button_车主认证).setDelayClickListener {
            // A non-empty carOwnerTips blocks navigation and is shown as a toast instead.
            if (bean.carOwnerTips.isEmpty()) {
                // Status 0 opens the upload screen with the car id. Any other status, for example
                // 3, opens the info screen with the car id and carOwnerType.
                if (bean.carOwnerAuditStatus == 0) {
                    openIntent(CarOwnerUploadActivity::class)
                        .putExtra("id", bean.id)
                        .start()
                } else {
                    openIntent(CarOwnerInfoActivity::class)
                        .putExtra("id", bean.id)
                        .putExtra("type", bean.carOwnerType)
                        .start()
                }
            } else {
                activity.toast(bean.carOwnerTips)
            }
        }
    }

    //*************************************
    //加盟车队
    fun add_加盟车队(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_加盟车队).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_加盟车队).setDelayClickListener {
            // The checks run in order. A non-owner gets the first toast even when the license
            // status is 1. An owner with carLicenseStatus 2 gets the second toast. Only an owner
            // whose status is exactly 1 reaches MotorcadeJoinActivity.
            if (!bean.isOwner) {
                activity.toast("您不是该辆车车主，无法操作")
            } else if (bean.carLicenseStatus != 1) {
                activity.toast("行驶证未审核通过，无法操作")
            } else {
                openIntent(MotorcadeJoinActivity::class)
                    .putExtra("id", bean.id)
                    .start()
            }
        }
    }

    //收款设置
    fun add_收款设置(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_收款设置).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_收款设置).setDelayClickListener {

        }
    }

    //司机管理
    fun add_司机管理(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_司机管理).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_司机管理).setDelayClickListener {

        }
    }

    //加盟管理
    fun add_加盟管理(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_加盟管理).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_加盟管理).setDelayClickListener {

        }
    }

    //油卡管理
    fun add_油卡管理(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_油卡管理).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_油卡管理).setDelayClickListener {

        }
    }

    //维修维保
    fun add_维修维保(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_维修维保).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_维修维保).setDelayClickListener {

        }
    }

    //日常报销
    fun add_日常报销(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_日常报销).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_日常报销).setDelayClickListener {

        }
    }

    //车辆轨迹
    fun add_车辆轨迹(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_车辆轨迹).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_车辆轨迹).setDelayClickListener {

        }
    }

    //解除加盟
    fun add_解除加盟(bean: CarBean) {
        count++
        findViewById<KtTextView>(R.id.button_解除加盟).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_解除加盟).setDelayClickListener {
            // Uses the same ownership and license checks as add_加盟车队, but ends at
            // JoinedMotorcadeActivity.
            if (!bean.isOwner) {
                activity.toast("您不是该辆车车主，无法操作")
            } else if (bean.carLicenseStatus != 1) {
                activity.toast("行驶证未审核通过，无法操作")
            } else {
                openIntent(JoinedMotorcadeActivity::class)
                    .putExtra("id", bean.id)
                    .start()
            }
        }
    }

    //*************************************
    //移出车队
    fun add_移出车队(bean: CarBean, onOk: () -> Unit) {
        count++
        findViewById<KtTextView>(R.id.button_移出车队).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_移出车队).setDelayClickListener {
            // The removal request is made from the callback handed to show, not directly on the
            // click.
            DoubleDialog(activity, "您确认要将这辆车移出车队吗？")
                .okText("确定移出")
                .okColor(KtColor.red)
                .show {
                    apiCar.removeMotorcade(bean.id).okSuccess(activity) {
                        // onOk is handed to okSuccess along with the activity, so the caller's
                        // follow-up is tied to the request result instead of running immediately.
                        onOk()
                    }
                }
        }
    }

    //删除车辆
    fun add_删除车辆(bean: CarBean, onOk: () -> Unit) {
        count++
        findViewById<KtTextView>(R.id.button_删除车辆).visibility = View.VISIBLE
        findViewById<KtTextView>(R.id.button_删除车辆).setDelayClickListener {
            DoubleDialog(activity, "您确认要删除这辆车吗？")
                .okText("确定删除")
                .okColor(KtColor.red)
                .show {
                    // Uses the same confirm-then-request flow as add_移出车队, calling deleteCar with
                    // the car id.
                    apiCar.deleteCar(bean.id).okSuccess(activity) {
                        onOk()
                    }
                }
        }
    }
}
