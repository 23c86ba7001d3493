/*
 * A form field that lets the user pick files, uploads each one and lists it with an icon, an open
 * action and a delete button. Tapping the add button opens a file dialog; each picked path goes
 * through the activity's postFile, and the returned url is added as a row. Deleted rows have their
 * urls collected in deleteArray. setData loads rows from JSON, and data turns them back into JSON.
 * XML attributes set the modes: isInfo is read-only, and isSingle allows one file.
 */
package com.ld.library.view.post

import android.content.Context
import android.content.res.TypedArray
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseViewHolder
import com.ld.library.R
import com.lorsator.camera.LoeCamera
import com.lorsator.http.HttpFileUtil
import com.lorsator.json_ext.Json
import com.lorsator.json_ext.JsonArray
import com.lorsator.json_ext.gotString
import com.lorsator.json_ext.jsOf
import com.lorsator.json_ext.toJsonArrayString
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtImageView
import com.lorsator.ktui.KtLinearLayout
import com.lorsator.ktui.KtRecyclerView
import com.lorsator.ktui.KtTextView
import com.lorsator.logger.LoeLogger
import com.lorsator.mvp.BaseActivity
import com.lorsator.mvp.ext_view.setDelayClickListener
import com.lorsator.mvp.list.QuickAdapter
import org.json.JSONArray
import org.json.JSONObject

class PostFileView : KtFrameLayout {
    constructor(context: Context) : super(context) {
        onCreate()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        // The attributes are passed to onCreate, which reads them and then recycles them.
        onCreate(context.obtainStyledAttributes(attrs, R.styleable.PostFileView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        onCreate(context.obtainStyledAttributes(attrs, R.styleable.PostFileView, defStyleAttr, 0))
    }

    /**
     * resetButton reads views that onCreate inflates, so it only works after inflation has
     * happened.
     */
    var isInfo = false
        set(value) {
            field = value
            resetButton()
        }
    var notNull: Boolean = false
        set(value) {
            field = value
            // Shows or hides the required-field marker.
            findViewById<TextView>(R.id.textNotNull).visibility = if (value) View.VISIBLE else View.GONE
        }

    /**
     * The upload type passed to postFile. It defaults to 1 unless the post_type attribute
     * overrides it.
     */
    var type = 1

    private var isSingle = false

    /**
     * The dialog is built lazily on the first tap of the add button. The host context must be a
     * BaseActivity or the cast throws.
     */
    private val fileDialog by lazy {
        TakeFileDialog(context as BaseActivity).setOnPathCallback(object : LoeCamera.OnPathCallback {
            override fun onPath(path: String) {
                LoeLogger.d(path)
                // Upload the picked file, then append it to the list with the returned url
                activity.postFile(type, path) {
                    adapter.addData(PostFileBean.createByPath(it, path))
                    findViewById<KtRecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
                    resetButton()
                }
            }
        })
    }

    /**
     * Holds the urls of removed rows. Nothing in this view clears it, not even setData.
     */
    var deleteArray: JSONArray = JsonArray()

    class PostFileBean {
        var url: String = ""
        var fileName: String = ""
        var path: String = ""

        // path is left out, so only the url and the name are saved.
        fun toJson(): JSONObject {
            return Json().put("url", url).put("fileName", fileName)
        }

        companion object {
            fun create(url: String, fileName: String): PostFileBean {
                val postFileBean = PostFileBean()
                postFileBean.url = url
                postFileBean.fileName = fileName
                return postFileBean
            }

            fun createByPath(url: String, path: String): PostFileBean {
                val postFileBean = PostFileBean()
                postFileBean.url = url
                postFileBean.path = path
                // The display name comes from the local path when there is one, and from the url
                // otherwise.
                postFileBean.fileName = HttpFileUtil.getUrlNameExt(path.ifEmpty { url })
                return postFileBean
            }
        }
    }

    val activity by lazy { context as BaseActivity }

    val adapter: QuickAdapter<PostFileBean> = object : QuickAdapter<PostFileBean>(R.layout.item_post_file) {
        override fun View.convert(holder: BaseViewHolder, bean: PostFileBean) {
            findViewById<KtTextView>(R.id.textName).text = bean.fileName
            val ext = HttpFileUtil.getExtension(bean.fileName)
            // A prefix check, so both "doc" and "docx" get the Word icon.
            when {
                ext.startsWith("doc") -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.icon_file_doc)
                ext == "pdf" -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.icon_file_pdf)
                ext == "jpg" || ext == "png" || ext == "jpeg" || ext == "gif" || ext == "bmp" -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.icon_file_pic)
                else -> findViewById<ImageView>(R.id.imageIcon).setImageResource(R.mipmap.icon_file_def)
            }
            findViewById<KtTextView>(R.id.textName).setDelayClickListener {
                // Opens the local copy if the file was picked in this session, and the remote url
                // for rows loaded through setData.
                LoeCamera.open(context, bean.path.ifEmpty { bean.url })
            }
            // Read-only mode hides deletion, and resetButton rebinds the rows so this line runs
            // again.
            findViewById<KtImageView>(R.id.buttonDelete).visibility = if (isInfo) View.GONE else View.VISIBLE
            findViewById<KtImageView>(R.id.buttonDelete).setOnClickListener {
                deleteArray.put(bean.url)
                remove(holder.layoutPosition)
                // Here data is the adapter's list, not this view's data string. The list is hidden
                // once the last row is removed.
                this@PostFileView.findViewById<KtRecyclerView>(R.id.recyclerView).visibility = if (data.isEmpty()) View.GONE else View.VISIBLE
                this@PostFileView.findViewById<KtLinearLayout>(R.id.buttonAdd).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Returns "" when there are no rows; otherwise a JSON array of {url, fileName} objects.
     */
    val data: String
        get() {
            return if (isEmpty()) "" else {
                adapter.data.map { it.toJson() }.toJsonArrayString()
            }
        }

    /**
     * For single mode: the first row's url, or null if the list is empty.
     */
    val singleData: String?
        get() {
            return if (adapter.data.isEmpty()) null else {
                adapter.data[0].url
            }
        }

    /**
     * The checks run in order: read-only hides the add button; single mode shows it only while
     * empty; otherwise it is always shown.
     */
    internal fun resetButton() {
        if (isInfo) {
            findViewById<KtLinearLayout>(R.id.buttonAdd).visibility = View.GONE
            // Rebinds the rows so their delete buttons follow the new isInfo value.
            adapter.notifyDataSetChanged()
        } else if (isSingle) {
            findViewById<KtLinearLayout>(R.id.buttonAdd).visibility = if (adapter.data.isEmpty()) View.VISIBLE else View.GONE
        } else {
            findViewById<KtLinearLayout>(R.id.buttonAdd).visibility = View.VISIBLE
        }
    }

    private fun onCreate(typedArray: TypedArray? = null) {
        // Inflation must come before any findViewById call, including those in the property
        // setters below.
        inflate(context, R.layout.view_post_file, this)
        typedArray?.apply {
            val title = getString(R.styleable.PostFileView_post_title)
            findViewById<TextView>(R.id.textTitle).text = title ?: ""
            notNull = getBoolean(R.styleable.PostFileView_post_notNull, false)
            isSingle = getBoolean(R.styleable.PostFileView_post_isSingle, false)
            isInfo = getBoolean(R.styleable.PostFileView_post_isInfo, false)
            type = getInt(R.styleable.PostFileView_post_type, type)
            recycle()
        }
        findViewById<KtRecyclerView>(R.id.recyclerView).adapter = adapter
        // With no item animator, rows appear and disappear without animation.
        findViewById<KtRecyclerView>(R.id.recyclerView).itemAnimator = null
        findViewById<KtLinearLayout>(R.id.buttonAdd).setDelayClickListener {
            fileDialog.show()
        }
    }

    var title: String
        get() {
            val view = findViewById<View>(R.id.textTitle)
            return if (view is TextView) {
                view.text.trim().toString()
            } else {
                ""
            }
        }
        set(value) {
            findViewById<TextView>(R.id.textTitle).text = value
        }

    /**
     * An empty url clears the list rather than adding a blank row.
     */
    fun setData(url: String, name: String) {
        if (url.isNotEmpty()) {
            setData(jsOf(Json().put("url", url).put("fileName", name)))
        } else {
            setData(JsonArray())
        }
    }

    fun setData(js: JSONArray) {
        val list = mutableListOf<PostFileBean>()
        // A non-object entry throws and stops parsing, but earlier entries are kept. For example,
        // [{"url":"a"}, 5] gives one row.
        runCatching {
            for (i in 0 until js.length()) {
                val j = js[i] as JSONObject
                list.add(PostFileBean.create(j.gotString("url"), j.gotString("fileName")))
            }
        }
        // Replaces every existing row.
        adapter.setNewData(list)
        findViewById<KtRecyclerView>(R.id.recyclerView).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
        resetButton()
    }

    fun isEmpty(): Boolean {
        return adapter.data.isEmpty()
    }
}
