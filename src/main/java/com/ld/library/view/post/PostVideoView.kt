/*
 * Shows a grid of video thumbnails where the user can record, upload and remove videos, with a
 * trailing "add" slot while more videos are allowed. Each constructor inflates the layout and
 * wires the list listeners through onCreate. The constructors that take attributes then read the
 * styled flags and column count in init, which resets the list through setData. Tapping the add
 * slot records a video, uploads it and inserts the returned url before that slot; when neither
 * isInfo nor isPlay is set, tapping an existing video records a replacement for it. setData loads
 * urls from a JSONArray and getData returns the urls of every non-add item.
 */
package com.ld.library.view.post

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.ld.library.R
import com.ld.library.util.url
import com.lorsator.camera.LoeCamera
import com.lorsator.json_ext.toJsonArray
import com.lorsator.ktui.KtImageView
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.addDelayItemClickListener
import com.lorsator.mvp.ext_app.addOnItemChildClickListener
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_view.addOnClickView
import kotlinx.android.synthetic.main.view_post.view.*
import org.json.JSONArray

class PostVideoView : LinearLayout {
    constructor(context: Context) : super(context) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        onCreate()
        // init recycles this TypedArray, so it cannot be read again after that call.
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostVideoView)
        init(context, typedArray)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreate()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostVideoView, defStyleAttr, 0)
        init(context, typedArray)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        onCreate()
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.PostVideoView, defStyleAttr, defStyleRes)
        init(context, typedArray)
    }

    private class PostImgBean(var isAdd: Boolean = true, var id: String = "", var url: String = "") {
        var path = ""
    }

    private fun init(context: Context, typedArray: TypedArray) {
        isInfo = typedArray.getBoolean(R.styleable.PostVideoView_post_isInfo, false)
        isDelete = typedArray.getBoolean(R.styleable.PostVideoView_post_isDelete, true)
        isPlay = typedArray.getBoolean(R.styleable.PostVideoView_post_isPlay, true)
        // maxCount limits real videos only; the add slot is not counted.
        maxCount = typedArray.getInt(R.styleable.PostVideoView_post_maxCount, 99)
        val title = typedArray.getString(R.styleable.PostVideoView_post_title) ?: ""
        val column = typedArray.getInt(R.styleable.PostVideoView_post_column, 4)
        typedArray.recycle()
        // Replaces the default four-column manager set in onCreate.
        recyclerView.layoutManager = GridLayoutManager(context, column)
        // Runs after the flags are read so that the empty view and the add slot follow them; with
        // an empty array the list becomes only the add slot, or nothing in info mode.
        setData(JSONArray())
    }

    private fun onCreate() {
        inflate(context, R.layout.view_post, this)
        // Default grid for the one-argument constructor, which never calls init.
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        recyclerView.addOnItemChildClickListener { p ->
            val activity = context as BaseActivity
            adapter.getItem(p)?.run {
                // The item is only removed once the delete callback runs; the file is named by its url,
                // as the items hold no id.
                activity.deleteFile(url) {
                    adapter.remove(p)
                    // Keep the trailing "add" slot present after a removal
                    if ((adapter.data.isEmpty() || !adapter.data[adapter.data.size - 1].isAdd)) {
                        adapter.addData(PostImgBean())
                    }
                }
            }
        }
        recyclerView.addDelayItemClickListener { p ->
            var bean = adapter.getItem(p)
            if (bean?.isAdd == true) {
                val activity = context as BaseActivity
                LoeCamera.takeVideo(activity) { path ->
                    LoeLogger.d(path)
                    activity.postFile(0, path) { url ->
                        bean = PostImgBean(false, "", url)
                        bean?.path = "file://$path"
                        // Inserting at p, the add slot's position, pushes that slot one place to
                        // the right.
                        adapter.addData(p, bean!!)
                        // Example: with maxCount 3, two videos plus the add slot make size 3;
                        // adding one makes size 4, so index 3, the add slot, is removed.
                        if (adapter.data.size == maxCount + 1) {
                            adapter.remove(maxCount)
                        }
                    }
                }
            } else if (isInfo || isPlay) {
                if ((context is Activity)) {
                    val item = bean
                }
            } else if (bean != null) {
                // The tapped item is updated in place: its url and path are overwritten and only
                // that cell is rebound.
                val activity = context as BaseActivity
                LoeCamera.takeVideo(activity) { path ->
                    LoeLogger.d(path)
                    activity.postFile(0, path) { url ->
                        bean?.id = ""
                        bean?.url = url
                        bean?.path = "file://$path"
                        adapter.notifyItemChanged(p)
                    }
                }
            }
        }
    }

    private var isInfo = false
    private var isDelete = true

    /**
     * 是否可以预览
     */
    private var isPlay = true
    private var maxCount = 99

    /**
     * The binder runs with the cell view as receiver, so findViewById searches only that cell; the
     * delete button's child clicks are handled by the listener in onCreate.
     */
    private var adapter = createAdapter<PostImgBean>(R.layout.item_post_video) { holder, item ->
        if (item.isAdd) {
            findViewById<KtImageView>(R.id.buttonDelete)?.visibility = View.GONE
            findViewById<KtImageView>(R.id.imageView).setImageResource(R.mipmap.icon_post_camera)
            findViewById<ImageView>(R.id.imagePlay)?.visibility = View.GONE
        } else {
            // The local path is preferred, so a freshly recorded video previews from the device
            // rather than the network.
            findViewById<KtImageView>(R.id.imageView).url = if (item.path.isNotEmpty()) item.path else item.url
            findViewById<ImageView>(R.id.imagePlay)?.visibility = View.VISIBLE

            if (isInfo)
                findViewById<KtImageView>(R.id.buttonDelete)?.visibility = View.GONE
            else {
                findViewById<KtImageView>(R.id.buttonDelete)?.visibility = if (isDelete) View.VISIBLE else View.GONE
                holder.addOnClickView(findViewById<KtImageView>(R.id.buttonDelete))
            }
        }
    }

    fun setData(js: JSONArray, isInfo: Boolean = this.isInfo) {
        this.isInfo = isInfo
        // The empty view shows only in info mode when there are no urls.
        viewEmpty?.visibility = if (isInfo && js.length() == 0) View.VISIBLE else View.GONE
        val list = arrayListOf<PostImgBean>()
        // A non-String element throws, which runCatching swallows; the loop stops there and keeps
        // the urls parsed before it.
        kotlin.runCatching {
            for (i in 0 until js.length()) {
                val url = js[i] as String
                list.add(PostImgBean(false, "", url))
            }
        }
        // The add slot is appended only outside info mode and below maxCount; with maxCount 3 and
        // three urls, no slot is added.
        if (list.size < maxCount && !isInfo) {
            list.add(PostImgBean())
        }
        adapter.setNewData(list)
    }

    fun getData(): JSONArray {
        // Drops the add slot, and returns only the uploaded urls, never local paths.
        val list = adapter.data.filter {
            !it.isAdd
        }
        return list.map { it.url }.toJsonArray()
    }

    fun getDataString(): String {
        // Gives the JSON text of the url array, for example ["u1","u2"].
        return getData().toString()
    }
}
