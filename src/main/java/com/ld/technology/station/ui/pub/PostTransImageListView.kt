/*
 * A grid of up to five uploaded image tiles, plus an add tile, that the user edits with the
 * camera. Each photo taken is uploaded through postFile, and the grid stores the URL that comes
 * back. The adapter's list holds image beans followed by at most one add bean; the click handlers
 * keep the add bean last. URLs of removed or replaced images gather in deleteArray, and getData
 * returns the URLs still shown.
 */
package com.ld.technology.station.ui.pub

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.GridLayoutManager
import com.ld.library.dialog.scalePhoto
import com.ld.library.util.url
import com.ld.library.view.post.postFile
import com.ld.technology.station.R
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.PhotoConfig
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.toJsonArray
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_app.addOnItemChildClickListener
import com.lorsator.mvp.ext_app.addOnItemClickListener
import com.lorsator.mvp.ext_app.createAdapter
import com.lorsator.mvp.ext_view.addOnClickView
import com.lorsator.mvp.list.QuickAdapter
import org.json.JSONArray

class PostTransImageListView : LinearLayout {

    /**
     * Kotlin runs every property initializer before a secondary constructor body, so adapter,
     * maxCount and deleteArray are ready when onCreate uses them.
     */
    constructor(context: Context) : super(context) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) :
            super(context, attrs, defStyleAttr, defStyleRes) {
        onCreate()
    }

    val activity: BaseActivity by lazy { context as BaseActivity }
    /**
     * Binds each row: the add bean shows a fixed icon with no delete button, and image beans show
     * the local file if there is one, otherwise the remote URL.
     */
    val adapter: QuickAdapter<PostImgBean> = createAdapter<PostImgBean>(
        R.layout.item_trans_post_image
    ) { holder, post -> val v = this
        if (post.isAdd) {
            v.findViewById<KtImageView>(R.id.buttonDelete)?.visibility = View.GONE
            v.findViewById<KtImageView>(R.id.imageView).setImageResource(R.mipmap.icon_trans_post_add)
        } else {
            if (post.path.isNotEmpty()) v.findViewById<KtImageView>(R.id.imageView)
                .url = post.path
            else v.findViewById<KtImageView>(R.id.imageView)
                .url = post.url
            v.findViewById<KtImageView>(R.id.buttonDelete)?.visibility = View.VISIBLE
            // Registers the delete button as a child click target, which the child click listener
            // in onCreate handles.
            holder.addOnClickView(v.findViewById<KtImageView>(R.id.buttonDelete))
        }
    }

    private fun onCreate() {
        inflate(context, R.layout.view_trans_post, this)
        setData(JSONArray())
        val recyclerView = findViewById<KtRecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = GridLayoutManager(context, 2)
        recyclerView.itemAnimator = DefaultItemAnimator()
        recyclerView.adapter = adapter
        // Deleting records the bean's URL before removing the row. If that leaves no add tile at
        // the end, one is appended: five images with no add tile become four images plus an add
        // tile.
        recyclerView.addOnItemChildClickListener {
            adapter.getItem(it)?.let { bean ->
                deleteArray.put(bean.url)
                adapter.remove(it)
                if (adapter.data.isEmpty() || !adapter.data[adapter.data.size - 1].isAdd) {
                    adapter.addData(PostImgBean())
                }
            }
        }
        recyclerView.addOnItemClickListener { position ->
            var postBean = adapter.getItem(position)
            if (postBean?.isAdd == true) { // add
                // The new bean is inserted at the add tile's position, which pushes the add tile
                // one slot down.
                LoeCamera.takePhotoSysCamera(activity, PhotoConfig()) { path ->
                    LoeLogger.d(path)
                    activity.postFile(1, path) { url ->
                        postBean = PostImgBean(false, "", url)
                        postBean?.path = "file://$path"
                        adapter.addData(position, postBean!!)
                        // With four images and an add tile, inserting at index 4 gives six rows,
                        // so the add tile, now at index 5, is dropped to cap the grid at five
                        // images.
                        if (adapter.data.size == maxCount + 1) {
                            adapter.remove(maxCount)
                        }
                    }
                }
            } else { // preview and re-post
                // Tapping an image opens a preview; its callback takes a new photo and, once that
                // upload finishes, swaps it into this bean in place.
                postBean?.apply {
                    context.scalePhoto(this.getDisplayString()) {
                        LoeCamera.takePhotoSysCamera(activity, PhotoConfig()) { path ->
                            LoeLogger.d(path)
                            activity.postFile(1, path) { url ->
                                // The old URL is recorded once the new one is uploaded.
                                deleteArray.put(this.url)
                                postBean?.id = ""
                                postBean?.url = url
                                postBean?.path = "file://$path"
                                adapter.notifyItemChanged(position)
                            }
                        }
                    }
                }

            }
        }
    }

    private var maxCount = 5

    var deleteArray = JsonArray()

    /**
     * Each entry is read as a URL string. An entry that is not a String ends the loop, and the
     * entries read before it are kept.
     */
    fun setData(js: JSONArray) {
        val data = mutableListOf<PostImgBean>()
        try {
            for (i in 0 until js.length()) {
                val id = js[i] as String
                data.add(PostImgBean(isAdd = false, id = "", url = id))
            }
        } catch (e: Throwable) {
        }


        // The add tile appears only below the limit, so five URLs give five tiles and no add tile.
        if (data.size < maxCount) data += PostImgBean() // add
        adapter.setNewData(data)
    }

    fun getData(): JSONArray {
        return adapter.data.filter {
            !it.isAdd
        }.map {
            it.url
        }.toJsonArray()
    }

    /**
     * True when the list holds nothing but the add tile.
     */
    fun isEmpty() = adapter.data.none { !it.isAdd }

    class PostImgBean(
        var isAdd: Boolean = true,
        var id: String = "",
        var url: String = "",
    ) {
        var path: String = ""
        /**
         * Prefers the local file path over the remote URL, the same choice the binder makes.
         */
        fun getDisplayString() = path.ifEmpty { url }
    }
}
