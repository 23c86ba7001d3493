/*
 * Shows photos in a full-width, swipeable pager inside a dialog fragment, with buttons to save the
 * visible photo or to close the dialog. Callers chain the add, index and padding setters to fill
 * the URL and name lists, then call one of the show overloads, and each overload ends in the
 * FragmentManager version. When the dialog starts, onStart sizes and pads the window, clamps the
 * start index and hands the URL list to the pager, so the lists and index must be set before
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
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import com.ld.library.R
import com.ld.library.util.savePhoto
import com.lorsator.imageplayer.PhotoViewPager
import com.lorsator.mvp.ext_view.setDelayClickListener
import org.json.JSONArray

class ScalePhotoListDialog : DialogFragment() {
    private var index = 0
    private var onUpload: (() -> Unit)? = null
    /**
     * Every add path appends to urlList and nameList together, so entry i in one matches entry i
     * in the other.
     */
    private val urlList: MutableList<String> = mutableListOf()
    private val nameList: MutableList<String> = mutableListOf()
    /**
     * Stored in pixels: 10 dp at density 2.0 gives 10*2.0+0.5 = 20.5, which truncates to 20 px.
     */
    private var paddingHorizontal = 10.0.px()

    fun show(manager: FragmentManager, on: (() -> Unit)? = null) {
        // Any exception thrown while committing the dialog is logged and swallowed, so the caller
        // never sees an error.
        try {
            on?.let {
                onUpload = it
            }
            super.show(manager, "photo")
            Log.d("runtime", "show()")
        } catch (exception: Exception) {
            Log.e("AndroidRuntime", "" + exception)
        }
    }

    fun show(context: Context, on: (() -> Unit)? = null) {
        try {
            on?.let {
                onUpload = it
            }
            // Only a FragmentActivity can host the dialog, so for any other Context nothing is
            // shown.
            if (context is FragmentActivity) {
                show(context.supportFragmentManager)
            }
        } catch (exception: Exception) {
            Log.e("AndroidRuntime", "" + exception)
        }
    }

    fun show(fragment: Fragment, on: (() -> Unit)? = null) {
        try {
            on?.let {
                onUpload = it
            }
            show(fragment.childFragmentManager)
        } catch (exception: Exception) {
            Log.e("AndroidRuntime", "" + exception)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_scale_photo_list, container)
    }


    override fun onStart() {
        super.onStart()
        // This runs on every start, so the window settings, pager and click listeners are applied
        // again each time the dialog returns.
        dialog?.window?.let {
            val window = it
            window.setWindowAnimations(R.style.dialogImageAnimation)
            window.setBackgroundDrawableResource(android.R.color.transparent)
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM)
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            window.setGravity(Gravity.CENTER)
            // Padding on the decor view leaves a horizontal margin of paddingHorizontal pixels on
            // each side of the full-width window.
            window.decorView.setPadding(paddingHorizontal, 0, paddingHorizontal, 0)
            // Clamps an index past the end to the last photo, so index 5 with 3 URLs becomes 2.
            if (index >= urlList.size) index = urlList.size - 1
            val viewPager = requireView().findViewById<PhotoViewPager>(R.id.viewPager)
            viewPager.init(urlList, index, childFragmentManager)
            // Saves the photo on the pager's current page, which can differ from the starting
            // index after swiping.
            requireView().findViewById<TextView>(R.id.buttonSave).setDelayClickListener { context?.savePhoto(urlList[viewPager.currentItem]) }
            requireView().findViewById<TextView>(R.id.buttonCancel).setOnClickListener { dismiss() }
            requireView().findViewById<View>(R.id.viewOut).setOnClickListener { dismiss() }
        }
    }

    fun clear(): ScalePhotoListDialog {
        urlList.clear()
        nameList.clear()
        return this
    }

    fun paddingHorizontal(dp: Int): ScalePhotoListDialog {
        paddingHorizontal = dp.toDouble().px()
        return this
    }

    fun index(index: Int): ScalePhotoListDialog {
        this.index = index
        return this
    }

    fun add(name: String, url: String): ScalePhotoListDialog {
        urlList.add(url)
        nameList.add(name)
        return this
    }

    fun add(url: String): ScalePhotoListDialog {
        add("", url)
        return this
    }

    fun addList(list: List<Pair<String, String>>): ScalePhotoListDialog {
        list.forEach {
            add(it.first, it.second)
        }
        return this
    }

    fun addUrls(urlList: List<String>): ScalePhotoListDialog {
        urlList.forEach {
            add(it)
        }
        return this
    }

    /**
     * optString returns an empty string for a missing key, so such entries are added with an empty
     * name or URL.
     */
    fun addJsonArray(js: JSONArray, nameKey: String, urlKey: String): ScalePhotoListDialog {
        (0 until js.length()).forEach {
            js.optJSONObject(it).let { json ->
                add(json.optString(nameKey), json.optString(urlKey))
            }
        }
        return this
    }

    fun addJsonArray(js: JSONArray): ScalePhotoListDialog {
        return addJsonArray(js, "name", "url")
    }

    /**
     * Converts dp to px with the system display density and rounds half up by adding 0.5 before
     * truncating.
     */
    private fun Double.px(): Int {
        val scale = Resources.getSystem().displayMetrics.density
        return (this * scale + 0.5f).toInt()
    }
}
