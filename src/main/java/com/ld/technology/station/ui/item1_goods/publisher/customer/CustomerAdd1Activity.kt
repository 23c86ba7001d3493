/*
 * Shows a form with one image upload and a name field, and checks both when the OK button is
 * pressed. onCreate sets the layout before loadData and initEvent, so the views looked up there
 * already exist. A photo path chosen in the dialog is handed to certificate1.
 */
package com.ld.technology.station.ui.item1_goods.publisher.customer

import android.os.Bundle
import android.widget.Button

import com.ld.library.dialog.scalePhoto
import com.ld.technology.station.R
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.custom.KtFormEditView
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.router.Router

import org.json.JSONObject

@Router("customerAdd1")
class CustomerAdd1Activity : BaseActivity() {
  /**客户信息*/
  private var cache: JSONObject? = null

  private var json1: JSONObject? = null
  private var json2: JSONObject? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_customer_add1)
    loadData()
    initEvent()
  }

  override fun initEvent() {
    // Built once and reused, so each tap sets the sample image and prompt again before calling
    // show.
    val td = TakePhotoDialog(this)
    findViewById<KtImageView>(R.id.imageUpload1).setOnClickListener {
      scalePhoto(findViewById<KtImageView>(R.id.imageUpload1).displayString) {
        td.image(R.mipmap.img_license_business_sample)
          .text("请上传企业营业执照\n请保证信息清晰，避免模糊、反光")
          .setOnPathCallback { certificate1(it) }
          .show()
      }
    }
    findViewById<Button>(R.id.buttonOk).setDelayClickListener {
      ok()
    }
  }

  private fun ok() {
    // Checks run in order and return at the first empty value, so only one toast appears. An empty
    // displayString counts as no image.
    if (findViewById<KtImageView>(R.id.imageUpload1).displayString.isEmpty()) {
      toast("请上传企业营业执照")
      return
    }
    if (findViewById<KtFormEditView>(R.id.formName).isEmpty()) {
      toast("请输入身份证上的姓名")
      return
    }

  }

  fun certificate1(path: String) {

  }

  override fun loadData() {
  }

  private fun initData(data: JSONObject) {

  }
}
