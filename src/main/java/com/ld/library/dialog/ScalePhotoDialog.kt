/*
 * Shows a full-width dialog that pages through a list of image URLs, with buttons to save the
 * visible image, close, and optionally upload. Callers build it fluently with add, addList,
 * addUrls or addJsonArray, may set the index, the padding and the upload callback, and then call
 * one of the show overloads, which all end in showNow with the tag photo. The window and the pager
 * are set up in onStart from the collected urlList and index, so both should be set before
 * showing.
 */
package com.ld.library.dialog

import android.content.Context
import android.content.res.Resources
import android.os.Bundle
import android.util.Log
import android.util.Pair
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ld.library.R
import com.ld.library.util.savePhoto
import com.lorsator.imageplayer.PhotoViewPager
import com.lorsator.mvp.ext_view.setDelayClickListener
import kotlinx.android.synthetic.main.dialog_scale_photo.*
import org.json.JSONArray

// 是否显示上传按钮，默认不显示
class ScalePhotoDialog(
        private val isUpload: Boolean = false
) : DialogFragment() {
    private val urlList: MutableList<String> = mutableListOf()
    private val nameList: MutableList<String> = mutableListOf()
    private var onUpload: (() -> Unit)? = null

    /**
     * This is the page opened first; onStart clamps it to the last URL, and the save button writes
     * the current page back into it.
     */
    private var index = 0
    private var paddingHorizontal = px(10.0)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val v = inflater.inflate(R.layout.dialog_scale_photo, container)
        return v
    }

    override fun onStart() {
        super.onStart()
        Log.d("runtime", "onStart()")
        // 设置dialog宽度铺满、高度自适应并居中
        getDialog()?.let { dialog ->
            dialog.window?.apply {
                setWindowAnimations(R.style.dialogImageAnimation)
                setBackgroundDrawableResource(android.R.color.transparent)
                clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
                setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
                setGravity(Gravity.CENTER)
                decorView.apply {
                    setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
                }
                // 初始化
                if (index >= urlList.size) {
                    index = urlList.size - 1
                }
                (viewPager as PhotoViewPager).init(urlList, index, childFragmentManager)
                // 上传
                buttonUpload.visibility = if (isUpload()) View.VISIBLE else View.GONE
                // The dialog is dismissed before the callback runs, so the callback runs while the
                // dialog is already closing.
                buttonUpload.setDelayClickListener {
                    dismiss()
                    onUpload?.invoke()
                }
                // 保存
                buttonSave.setDelayClickListener {
                    // Reads the pager's current page, so the saved URL is the one on screen and
                    // not the one the dialog opened on.
                    index = (viewPager as PhotoViewPager).currentItem
                    this@ScalePhotoDialog.context?.savePhoto(urlList[index])
                }
                // 取消
                buttonCancel.setOnClickListener {
                    dismiss()
                }
                viewOut.setOnClickListener {
                    dismiss()
                }
            }
        }
    }

    fun isUpload(): Boolean = isUpload

    /**
     * Any dialog already shown under the photo tag is dismissed first, so a repeated call replaces
     * the earlier viewer; showNow commits synchronously, and any failure is only logged.
     */
    fun show(manager: FragmentManager, on: (() -> Unit)? = null) {
        try {
            (manager.findFragmentByTag("photo") as DialogFragment?)?.dismiss()
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "$e")
        }
        try {
            if (on != null) {
                onUpload = on
            }
            showNow(manager, "photo")
            Log.d("runtime", "show()")
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "$e")
        }
    }

    fun show(context: Context?, on: (() -> Unit)? = null) {
        try {
            // The callback is stored here because the delegated call passes none, and a null on
            // never clears a callback set earlier through onUpload.
            if (on != null) {
                onUpload = on
            }
            // A context that is not a FragmentActivity, including null, shows nothing.
            if (context is FragmentActivity) {
                show(context.supportFragmentManager)
            }
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "$e")
        }
    }

    fun show(fragment: Fragment, on: (() -> Unit)? = null) {
        try {
            if (on != null) {
                onUpload = on
            }
            show(fragment.childFragmentManager)
        } catch (e: Exception) {
            Log.e("AndroidRuntime", "$e")
        }
    }

    fun onUpload(on: (() -> Unit)? = null): ScalePhotoDialog {
        onUpload = on
        return this
    }

    fun clear(): ScalePhotoDialog {
        urlList.clear()
        nameList.clear()
        return this
    }

    fun paddingHorizontal(dp: Int): ScalePhotoDialog {
        paddingHorizontal = px(dp.toDouble())
        return this
    }

    fun index(index: Int): ScalePhotoDialog {
        this.index = index
        return this
    }

    /**
     * Adds to both lists together, so urlList and nameList stay the same length and index i refers
     * to the same entry in each.
     */
    fun add(name: String, url: String): ScalePhotoDialog {
        urlList.add(url)
        nameList.add(name)
        return this
    }

    fun add(url: String): ScalePhotoDialog {
        add("", url)
        return this
    }

    fun addList(list: List<Pair<String, String>>): ScalePhotoDialog {
        list.forEach { pair -> add(pair.first, pair.second) }
        return this
    }

    fun addUrls(urlList: MutableList<String>): ScalePhotoDialog {
        urlList.forEach { add(it) }
        return this
    }

    fun addJsonArray(js: JSONArray, nameKey: String?, urlKey: String?): ScalePhotoDialog {
        js.apply {
            for (i: Int in 0 until js.length()) {
                val json = js.optJSONObject(i)
                add(json.optString(nameKey), json.optString(urlKey))
            }
        }
        return this
    }

    fun addJsonArray(js: JSONArray): ScalePhotoDialog {
        addJsonArray(js, "name", "url")
        return this
    }

    /**
     * Converts dp to pixels with the system density, rounded to the nearest whole pixel: 10 dp at
     * density 3.0 gives 30.5, which truncates to 30.
     */
    private fun px(dp: Double) = (dp * Resources.getSystem().displayMetrics.density + 0.5).toInt()

}
