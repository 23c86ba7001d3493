/*
 * Lets the user pick a receiving bank account from a searchable, refreshable list and hands it
 * back to the caller. selectTransBankcard starts the screen with an id extra and, on an OK result,
 * passes the Serializable Bean stored under "bean" to the callback. The list reloads on every
 * resume and on each search. The refresh handler queries one of two order-API lists, chosen by
 * TransType.type, with the search text and that id. Tapping a row stores that row's Bean under the
 * same "bean" key, sets RESULT_OK and closes the screen.
 */
package com.ld.technology.station.ui.item1_goods.quoter.trans_car.select

import android.content.Context
import com.lorsator.mvp.ext_app.openIntent
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.ld.item_bankcard.ui.BankcardActivity
import com.ld.library.util.TransType
import com.ld.library.util.okRefreshSuccess
import com.ld.library.util.setColorStringBg
import com.ld.library.view.LdSearchView
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtListView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.R
import com.lorsator.ktui.custom.KtRefreshLayout
import com.lorsator.ktui.custom.ui_CustomView
import com.lorsator.ktui.custom.ui_RefreshLayout
import com.lorsator.ktui.custom.ui_TitleView
import com.lorsator.ktui.findView
import com.lorsator.ktui.ui_FrameLayout
import com.lorsator.ktui.ui_Image
import com.lorsator.ktui.ui_LinearLayout
import com.lorsator.ktui.ui_List
import com.lorsator.ktui.ui_Text
import com.lorsator.ktui.util.KtColor
import com.lorsator.ktui.util.ui_Shape
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.finish
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOrder
import java.io.Serializable
import kotlin.text.startsWith

/**
 * The keys "id" and "bean" must stay in step with pId and listItemConvert below, because the
 * result is cast straight to a non-null Bean.
 */
fun Context.selectTransBankcard(id: String, onResult: (bean: SelectTransBankcardActivity.Bean) -> Unit) {
    openIntent(SelectTransBankcardActivity::class)
            .putExtra("id", id)
            .onResultOk {
                val bean = it.getSerializable("bean") as SelectTransBankcardActivity.Bean
                onResult.invoke(bean)
            }
            .start()
}

@Router("selectTransBankcard")
class SelectTransBankcardActivity : BaseActivity() {

    /**
     * Account filter sent with every list request, read from the "id" extra that
     * selectTransBankcard sets.
     */
    val pId by intentStringExtra("id")
    val searchView by lazy { findView<LdSearchView>("searchView") }
    val refreshLayout by lazy { findView<KtRefreshLayout>("refreshLayout") }
    private val listView by lazy { findView<KtListView<Bean>>("listView") }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ui_LinearLayout {
            width = -1
            ui_TitleView {
                color = KtColor.white
                bg = KtColor.main
                statusFull = true
                statusLight = true
                titleText = "选择收款账户"
                rightText = "新增"
                // Opens the account-adding screen; a new account appears on return because
                // onResume reloads the list.
                onRightClick {
                    openIntent(BankcardActivity::class)
                        .start()
                }
            }
            ui_CustomView("searchView") {
                width = -1
                marginH = 15
                marginTop = 12
                loadView {
                    LdSearchView(root).apply {
                        hint = "请输入银行卡号"
                        setOnSearchListener {
                            loadData()
                        }
                    }
                }
            }
            ui_RefreshLayout("refreshLayout") {
                marginTop = 12
                height = -1
                onRefresh {
                    // Type 1 and type 3 use different list endpoints, and any other type sends no
                    // request at all.
                    when(TransType.type){
                        1 -> apiOrder.selectBankcardList(searchView.string,pId).okRefreshSuccess(base,refreshLayout){
                            refreshLayout.setData(it.array.toList(Bean::class.java))
                        }
                        3 -> apiOrder.selectBankcard3List(searchView.string,pId).okRefreshSuccess(base,refreshLayout){
                            refreshLayout.setData(it.array.toList(Bean::class.java))
                        }
                    }
                }
                ui_List<Bean>("listView") {
                    width = -1
                    height = -1
                    scrollbars = 1
                    itemUI = listItemUI
                    // The receiver here is the row holder, which is passed on as listItemConvert's
                    // holder.
                    itemConvert { _, position, item ->
                        listItemConvert(this, position, item)
                    }
                }
            }
        }?.createView(this)
            .let {
                setContentView(it)
            }
    }

    /**
     * Reloads every time the screen comes to the foreground, including the first show, so accounts
     * added on another screen appear.
     */
    override fun onResume() {
        super.onResume()
        loadData()
    }

    /**
     * Row template built once with the activity object and reused for every item; listItemConvert
     * replaces its sample texts.
     */
    val listItemUI = ui_FrameLayout {
        isAlphaClick = true
        ui_FrameLayout("viewItem") {
            width = -1
            marginH = 15
            marginBottom = 12
            // Default gradient only; listItemConvert then applies the Bean's color string to this
            // card through setColorStringBg.
            bg = ui_Shape {
                colors = arrayOf(
                    0xFFFF7063.toInt(),
                    0xFFFD616A.toInt()
                )
                gradientAngle = 0
            }
            corner = 5
            ui_Image("imageIcon") {
                width = 40
                height = 40
                marginLeft = 15
                marginTop = 15
                bg = KtColor.bgDeep
                scaleType = ImageView.ScaleType.CENTER_CROP
                corner = 5
            }
            ui_Text("textBank") {
                // The text starts right of the icon: a 15 margin plus a 40 width plus a 12 gap
                // gives 67.
                marginLeft = 40 + 15 + 12
                marginTop = 14
                textSize = 16
                textColor = KtColor.white
                bold = true
                text = "中国工商银行"
            }
            ui_Text("textName") {
                marginLeft = 40 + 15 + 12
                // 14 + 18 + 8 = 40 places the holder-name line below the bank name, which starts
                // at 14.
                marginTop = 14 + 18 + 8
                textSize = 13
                textColor = KtColor.white
                text = "开户名：示例商贸集团"
            }
            ui_Text("textCode") {
                marginH = 20
                marginTop = 70
                marginBottom = 20
                textSize = 18
                textColor = KtColor.white
                text = "6200 0000 0000 0000"
            }
        }
    }

    /**
     * Fills one row from a Bean and wires up its click; the list calls it for each item it binds.
     */
    fun listItemConvert(holder: KtFrameLayout, position: Int, item: Bean) {
        val viewItem = holder.findView<View>("viewItem")
        val imageIcon = holder.findView<KtImageView>("imageIcon")
        val textBank = holder.findView<KtTextView>("textBank")
        val textName = holder.findView<KtTextView>("textName")
        val textCode = holder.findView<KtTextView>("textCode")
        viewItem.setColorStringBg(item.color)

        // icon may be a url, a path relative to the base url, a color or a mipmap name
        val imageView: ImageView = imageIcon
        val icon = item.icon
        // A value starting with http or file: is loaded as given, while one starting with / is
        // appended to KtUi.baseUrl, so /a.png becomes baseUrl followed by /a.png.
        if (icon.startsWith("http") || icon.startsWith("file:") || icon.startsWith("/")) {
            val path = if (icon.startsWith("http") || icon.startsWith("file:")) icon else KtUi.baseUrl + icon
            // file: paths go through pathString and everything else through urlString, before
            // Glide loads the image with the library's placeholder and error images.
            if (imageView is KtImageView) {
                if (path.startsWith("file:")) {
                    imageView.pathString = path
                } else {
                    imageView.urlString = path
                }
            }
            Glide.with(imageView)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(path)
                .dontAnimate()
                .placeholder(R.mipmap.kt_default_load)
                .error(R.mipmap.kt_default_error)
                .into(imageView)
        } else if (icon.startsWith("#")) {
            // Starts at 0 so that an unparsable colour leaves a fully transparent drawable instead
            // of throwing.
            var color = 0
            try {
                color = Color.parseColor(icon)
            } catch (e: Exception) {
            }
            imageView.setImageDrawable(ColorDrawable(color))
        } else {
            // Any other value is treated as a mipmap resource name looked up in the app's own
            // package, and errors during the lookup or the load are swallowed.
            try {
                imageView.setImageResource(
                    imageView.context.resources.getIdentifier(icon, "mipmap", imageView.context.packageName)
                )
            } catch (e: Exception) {
            }
        }

        textBank.text = item.bankName
        textName.text = "开户名：" + item.accountName
        textCode.text = item.accountNumber
        // Returns the whole Bean under "bean", the key selectTransBankcard reads, then closes the
        // screen.
        holder.setDelayClickListener {
            setResult(Activity.RESULT_OK, Intent().putExtra("bean", item))
            holder.finish()
        }
    }

    /**
     * Called from search and from onResume; the refresh layout does the actual reload.
     */
    override fun loadData() {
        refreshLayout.loadData()
    }

    /**
     * Serializable because it is returned as an Intent extra; the list shows only icon, color,
     * bankName, accountName and accountNumber.
     */
    class Bean : Serializable {
        var bankTypeID = 0   //银行卡类型
        var status = 0      //账户状态
        var type = 0      //存储类型

        var id = ""
        var icon = ""        //头像
        var color = ""        //颜色
        var personaCardNumber = ""     //身份证
        var accountName = ""        //账户姓名
        var accountNumber = ""      //账户号码
        var accountNumberPoint = ""     //有小点点的账户号码
        var bankName = ""      //银行名称
        var provinceCityTitle = ""   //开户行城市
        var openingBank = ""   //开户行名称
    }
}
