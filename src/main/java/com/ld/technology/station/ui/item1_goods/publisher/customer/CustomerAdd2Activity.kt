/*
 * Shows a form with two image uploads and a name field, and checks all three when the OK button is
 * pressed. onCreate sets the layout before loadData and initEvent, so the views looked up there
 * already exist. Both upload views share one photo dialog. The path it reports goes to
 * certificate1 for the first view and to certificate2 for the second.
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

@Router("customerAdd2")
class CustomerAdd2Activity : BaseActivity() {
  /**客户信息*/
  private var cache: JSONObject? = null

  private var json1: JSONObject? = null
  private var json2: JSONObject? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_customer_add2)
    loadData()
    initEvent()
  }

  override fun initEvent() {
    // Shared by both upload views, so each click handler sets its own sample image, prompt and
    // path callback before calling show.
    val td = TakePhotoDialog(this)
    findViewById<KtImageView>(R.id.imageUpload1).setOnClickListener {
      scalePhoto(findViewById<KtImageView>(R.id.imageUpload1).displayString) {
        td.image(R.mipmap.img_certification_sample1)
          .text("请上传身份证人像面\n请保证信息清晰，避免模糊、反光")
          .setOnPathCallback { certificate1(it) }
          .show()
      }
    }
    // Same flow as the first view, but with the second sample image, and the chosen path goes to
    // certificate2.
    findViewById<KtImageView>(R.id.imageUpload2).setOnClickListener {
      scalePhoto(findViewById<KtImageView>(R.id.imageUpload2).displayString) {
        td.image(R.mipmap.img_certification_sample2)
          .text("请上传身份证国徽面\n请保证信息清晰，避免模糊、反光")
          .setOnPathCallback { certificate2(it) }
          .show()
      }
    }
    findViewById<Button>(R.id.buttonOk).setDelayClickListener {
      ok()
    }
  }

  private fun ok() {
    // Checked in order: first image, second image, then name. The first empty one gets a toast and
    // ends the method.
    if (findViewById<KtImageView>(R.id.imageUpload1).displayString.isEmpty()) {
      toast("请上传身份证人像面")
      return
    }
    if (findViewById<KtImageView>(R.id.imageUpload2).displayString.isEmpty()) {
      toast("请上传身份证国徽面")
      return
    }
    if (findViewById<KtFormEditView>(R.id.formName).isEmpty()) {
      toast("请输入身份证上的姓名")
      return
    }

  }

  fun certificate1(path: String) {

  }

  fun certificate2(path: String) {
  }


  override fun loadData() {
  }

  private fun initData(data: JSONObject) {

  }
}
