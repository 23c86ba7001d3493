/*
 * Shows one oil station's details and hands off to payment. onCreate wires the call and pay
 * buttons first, then loadData gets a location, requests the station info for that position and
 * passes the response data to initData. initData fills the text views, the logo, the guide button
 * and the fuel list. The phone number is shared state that stays empty until initData runs, so a
 * call tap before the response arrives passes an empty string to the call helper.
 */
package com.ld.item_oil.ui.oil1

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.ld.item_oil.R
import com.ld.item_oil.view.Bean
import com.ld.item_oil.view.OilStationInfoListView
import com.ld.library.selectlocation.LocationUtil
import com.ld.library.selectlocation.MapGuideUtil
import com.ld.library.util.okSuccess
import com.lorsator.json_ext.gotArray
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.toList
import com.lorsator.ktui.GLIDE_OPTION
import com.lorsator.ktui.KtButton
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtTextView
import com.lorsator.ktui.KtUi
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.intentIntExtra
import com.lorsator.mvp.ext_app.intentStringExtra
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.util.SystemUtil
import com.lorsator.router.Router
import com.tencent.qcloud.tuicore.api.apiOilStation
import org.json.JSONObject

@Router("oilStationInfo")
class OilStationInfoActivity : BaseActivity() {

    /**
     * Read from the launching intent; the pay button forwards all three unchanged to
     * OilPayActivity.
     */
    val oilStationID by intentStringExtra("oilStationID")
    private val oilCardID by intentStringExtra("oilCardID")
    private val oilCardType by intentIntExtra("oilCardType")

    /**
     * Set from the response's tel field in initData and read by the call button.
     */
    private var callPhone = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oil_station_info)
        initView()
        initEvent()
        loadData()
    }

    override fun initView() {
    }

    override fun initEvent() {
        findViewById<KtButton>(R.id.buttonCall).setDelayClickListener {
            SystemUtil.callPhone(root, callPhone)
        }
        findViewById<Button>(R.id.buttonToPay).setDelayClickListener {
            openIntent(OilPayActivity::class)
                .putExtra("oilStationID", oilStationID)
                .putExtra("oilCardID", oilCardID)
                .putExtra("oilCardType", oilCardType)
                .start()
        }
    }

    fun initData(data: JSONObject) {
        findViewById<TextView>(R.id.textTitle).text = data.gotString("stationName")
        // The open_time value is shown after a fixed business-hours label.
        findViewById<TextView>(R.id.textTime).text = "营业时间：" + data.gotString("open_time")

        // Logo may be a full url/file path, a server-relative path, a "#color" or a mipmap name
        val imageLogo: ImageView = findViewById<KtImageView>(R.id.imageLogo)
        val imgUrl = data.gotString("imgUrl")
        // For http or file: strings, a KtImageView also records the string, in pathString for
        // file: and in urlString otherwise. Glide then loads it with the shared default options
        // and the load and error mipmaps.
        if (imgUrl.startsWith("http") || imgUrl.startsWith("file:")) {
            if (imageLogo is KtImageView) {
                if (imgUrl.startsWith("file:")) {
                    imageLogo.pathString = imgUrl
                } else {
                    imageLogo.urlString = imgUrl
                }
            }
            Glide.with(imageLogo)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(imgUrl)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageLogo)
        } else if (imgUrl.startsWith("/")) {
            // A server-relative path is joined to the base URL, so "/img/a.png" becomes
            // KtUi.baseUrl + "/img/a.png" and then goes through the same steps as above.
            val url = KtUi.baseUrl + imgUrl
            if (imageLogo is KtImageView) {
                if (url.startsWith("file:")) {
                    imageLogo.pathString = url
                } else {
                    imageLogo.urlString = url
                }
            }
            Glide.with(imageLogo)
                .setDefaultRequestOptions(GLIDE_OPTION)
                .load(url)
                .dontAnimate()
                .placeholder(com.lorsator.ktui.R.mipmap.kt_default_load)
                .error(com.lorsator.ktui.R.mipmap.kt_default_error)
                .into(imageLogo)
        } else if (imgUrl.startsWith("#")) {
            // If parseColor throws, color stays 0, which is fully transparent, so an invalid value
            // such as "#zz" shows a clear drawable instead of crashing.
            var color = 0
            try {
                color = Color.parseColor(imgUrl)
            } catch (e: Exception) {
            }
            imageLogo.setImageDrawable(ColorDrawable(color))
        } else {
            // Any other value is treated as a mipmap name in this app's package. getIdentifier
            // returns 0 when no resource has that name, and any exception from this step is
            // ignored.
            try {
                imageLogo.setImageResource(
                    imageLogo.context.resources.getIdentifier(imgUrl, "mipmap", imageLogo.context.packageName)
                )
            } catch (e: Exception) {
            }
        }

        findViewById<TextView>(R.id.textAddress).text = data.gotString("address")
        // The distance value is shown with a "km" suffix on the same view that opens navigation.
        findViewById<KtTextView>(R.id.buttonGuide).text = data.gotString("distance") + "km"
        callPhone = data.gotString("tel")
        // The click listener captures this response's lat and lon strings.
        findViewById<KtTextView>(R.id.buttonGuide).setDelayClickListener {
            MapGuideUtil.gotoGuide(this, data.gotString("lat"), data.gotString("lon"))
        }
        // Each fuelList entry is mapped to a Bean, and the result is handed to the list view.
        findViewById<OilStationInfoListView>(R.id.listView).setNewData(
            data
                .gotArray("fuelList")
                .toList(Bean::class.java)
        )
    }

    override fun loadData() {
        // The location callback supplies the coordinates. Only a result accepted by okSuccess
        // reaches initData.
        LocationUtil.locationOrCache(this) {
            apiOilStation.stationInfo(
                oilStationID, it.latitude, it.longitude
            ).okSuccess(base) {
                initData(it.data)
            }
        }
    }

}
