/*
 * A grid of post images that can be shown read-only or edited: images are added by the system
 * camera or a photo dialog, uploaded, replaced or deleted. setData turns a JSON array of strings
 * into PostImgBean rows in the adapter, and in edit mode it appends a trailing "add" placeholder.
 * getData returns the uploaded urls. Every url that is deleted or replaced is collected in
 * deleteArray. Each constructor runs onCreate first, which wires the grid, so the column count
 * from attributes replaces the 4-column default that onCreate sets.
 */
package com.ld.library.view.post

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout

import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager

import com.ld.library.R
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.url
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.PhotoConfig
import com.lorsator.camera.TakePhotoDialog
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.toJsonArray
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.addOnItemChildClickListener
import com.lorsator.mvp.ext_app.addOnItemClickListener
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_view.addOnClickView
import com.lorsator.mvp.list.QuickAdapter

import kotlinx.android.synthetic.main.item_post_image.view.*
import kotlinx.android.synthetic.main.view_post.view.*

import org.json.JSONArray

class PostImageView : LinearLayout {
    constructor(context: Context) : super(context) {
        onCreate()
    }

    /**
     * Property initializers, including adapter and deleteArray, run before this body. That lets
     * onCreate attach the adapter before init reads the styled attributes and loads the initial
     * data.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        onCreate()
        context.obtainStyledAttributes(attrs, R.styleable.PostImageView).apply {
            init(context, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        onCreate()
        context.obtainStyledAttributes(attrs, R.styleable.PostImageView, defStyleAttr, 0).apply {
            init(context, this)
        }
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(
        context,
        attrs,
        defStyleAttr,
        defStyleRes
    ) {
        onCreate()
        context.obtainStyledAttributes(attrs, R.styleable.PostImageView, defStyleAttr, defStyleRes)
            .apply {
                init(context, this)
            }
    }

    /**
     * When true the grid is read-only: no add placeholder, delete buttons are hidden, and the
     * empty view appears when there are no images.
     */
    private var isInfo = false
    private var isDelete = true
    var isPlay = false
    var isCamera = false
    /**
     * Upper limit on real images; the placeholder is removed once this many images are present.
     */
    private var maxCount = 99
    var type = 0
    /**
     * Lazy, so the cast to FragmentActivity happens only on the first non-camera add or replace.
     */
    private val photoDialog: TakePhotoDialog by lazy {
        TakePhotoDialog(
            context as FragmentActivity
        )
    }

    /**
     * The attribute defaults match the field initializers. The column default of 3 overrides the 4
     * columns set in onCreate, and calling setData with an empty array makes the add placeholder
     * appear at start in edit mode.
     */
    private fun init(context: Context, typedArray: TypedArray) {
        isInfo = typedArray.getBoolean(R.styleable.PostImageView_post_isInfo, false)
        isDelete = typedArray.getBoolean(R.styleable.PostImageView_post_isDelete, true)
        isPlay = typedArray.getBoolean(R.styleable.PostImageView_post_isPlay, false)
        isCamera = typedArray.getBoolean(R.styleable.PostImageView_post_isCamera, false)
        maxCount = typedArray.getInt(R.styleable.PostImageView_post_maxCount, 99)
        type = typedArray.getInt(R.styleable.PostImageView_post_type, 0)
        val column = typedArray.getInt(R.styleable.PostImageView_post_column, 3)
        typedArray.recycle()

        recyclerView.layoutManager = GridLayoutManager(context, column)
        setData(JSONArray())
    }

    /**
     * The isInfo argument defaults to the current mode and is kept for later calls. With maxCount
     * 3 in edit mode, two paths give three rows (two images plus the placeholder), while three
     * paths give three images and no placeholder.
     */
    fun setData(js: JSONArray, isInfo: Boolean = this.isInfo) {
        this.isInfo = isInfo
        val empty = this.isInfo && js.length() == 0
        viewEmpty?.isVisible = empty
        val list = arrayListOf<PostImgBean>()
        // A non-string element throws inside the loop, which ends it; the entries read before it
        // are kept.
        runCatching {
            for (index in 0 until js.length()) {
                val path = js[index] as String
                list.add(PostImgBean(false, "", path))
            }
        }
        // Trailing "add" placeholder while editing and below the limit
        if (list.size < maxCount && !this.isInfo) {
            list.add(PostImgBean())
        }
        adapter.setNewData(list)
    }

    /**
     * The placeholder is skipped and server urls are returned, not local file paths.
     */
    fun getData(): JSONArray {
        return adapter.data.filter { !it.isAdd }.map { it.url }.toJsonArray()
    }

    /**
     * True when the adapter holds nothing but the placeholder, or nothing at all.
     */
    fun isEmpty(): Boolean {
        return adapter.data.none { !it.isAdd }
    }

    /**
     * postFile is called on this, so the hosting context must be a BaseActivity.
     */
    val activity by lazy {
        context as BaseActivity
    }

    private fun onCreate() {
        View.inflate(context, R.layout.view_post, this)
        recyclerView.layoutManager = GridLayoutManager(context, 4)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // Child clicks come from the delete button registered in the adapter. The removed url goes
        // to deleteArray, and a placeholder is re-added when the list was full and had none.
        recyclerView.addOnItemChildClickListener { position ->
            adapter.getItem(position)?.let {
                deleteArray.put(it.url)
                adapter.remove(position)
                if (adapter.data.isEmpty() || !adapter.data[adapter.data.size - 1].isAdd) {
                    adapter.addData(PostImgBean())
                }
            }
        }
        recyclerView.addOnItemClickListener { position ->
            adapter.getItem(position)?.let { postBean ->
                if (postBean.isAdd) {
                    if (isCamera) {
                        // postFile yields the uploaded url: the bean keeps it for getData and
                        // keeps the local file for display.
                        LoeCamera.takePhotoSysCamera(activity, PhotoConfig()) { path ->
                            LoeLogger.d(path)
                            activity.postFile(type, path) {
                                val bean = PostImgBean(false, "", it)
                                bean.path = "file://$path"
                                // Inserting at the placeholder's position pushes the placeholder
                                // to the end.
                                adapter.addData(position, bean)
                                // Limit reached: drop the trailing "add" placeholder
                                if (adapter.data.size == maxCount + 1) {
                                    adapter.remove(maxCount)
                                }
                            }
                        }
                    } else {
                        photoDialog.setOnPathCallback {
                            LoeLogger.d(it)
                            activity.postFile(type, it) { url ->
                                val bean = PostImgBean(false, "", url)
                                bean.path = "file://$it"
                                adapter.addData(position, bean)
                                if (adapter.data.size == maxCount + 1) {
                                    adapter.remove(maxCount)
                                }
                            }
                        }.show()
                    }
                } else {
                    // In read-only or play mode the photo is only previewed, with no replace
                    // action.
                    if (isInfo || isPlay) {
                        context.scalePhoto(postBean.getDisplayString())
                    } else {
                        // Preview with an option to replace the image
                        context.scalePhoto(postBean.getDisplayString()) {
                            if (isCamera) {
                                LoeCamera.takePhotoSysCamera(activity, PhotoConfig()) { path ->
                                    LoeLogger.d(path)
                                    activity.postFile(type, path) {
                                        // The old url is recorded once the new one is uploaded, so a
                                        // failed upload keeps it.
                                        deleteArray.put(postBean.url)
                                        // The id is cleared because the bean now refers to a new
                                        // upload rather than the item it was loaded as.
                                        postBean.id = ""
                                        postBean.url = it
                                        postBean.path = "file://$path"
                                        adapter.notifyItemChanged(position)
                                    }
                                }
                            } else {
                                photoDialog.setOnPathCallback {
                                    LoeLogger.d(it)
                                    activity.postFile(type, it) { url ->
                                        deleteArray.put(postBean.url)
                                        postBean.id = ""
                                        postBean.url = url
                                        postBean.path = "file://$it"
                                        adapter.notifyItemChanged(position)
                                    }
                                }.show()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * The placeholder shows the add icon with no delete button. Real images prefer the local path,
     * so a freshly taken photo shows without reloading from the url. The delete button is
     * registered as a child view, so its clicks reach the listener in onCreate.
     */
    val adapter: QuickAdapter<PostImgBean> = createAdapter<PostImgBean>(R.layout.item_post_image) { h, item ->
        if (item.isAdd) {
            buttonDelete?.isGone = true
            imageView.setImageResource(R.mipmap.icon_post_add)
        } else {
            if (item.path.isNotEmpty()) {
                imageView.url = item.path
            } else {
                imageView.url = item.url
            }
            if (isInfo) {
                buttonDelete?.isGone = true
            } else {
                buttonDelete?.isGone = !isDelete
                h.addOnClickView(buttonDelete)
            }
        }
    }

    /**
     * Urls accumulate here across deletes and replacements; setData does not reset it.
     */
    var deleteArray: JSONArray = JsonArray()

    /**
     * The default constructor builds the add placeholder, because isAdd defaults to true.
     */
    class PostImgBean(var isAdd: Boolean = true, var id: String = "", var url: String = "") {
        var path = ""

        // Returns the local file path when set, and otherwise the url, for preview.
        fun getDisplayString(): String {
            return path.ifEmpty { url }
        }
    }
}
