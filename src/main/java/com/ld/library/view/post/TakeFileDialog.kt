/*
 * Offers a bottom sheet with camera, album, file and cancel buttons, and sends whichever file the
 * user picks to one path callback. Builder-style setters store the config, callback, optional
 * image and text. show() builds and styles the sheet once, displays it, then calls onShow() to
 * bind the views. Each button passes activity, config and callback to LoeCamera or FileUtil and
 * dismisses the sheet, while cancel and back both call config.runError(). Setters should run
 * before show(), because onShow() reads the fields only at that moment.
 */
package com.ld.library.view.post

import android.view.View
import android.view.ViewGroup
import android.view.Window

import androidx.fragment.app.FragmentActivity

import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.ld.library.R
import com.lorsator.camera.LoeCamera
import com.lorsator.camera.PhotoConfig
import com.lorsator.mvp.util.FileUtil
import com.lorsator.mvp.util.PermissionUtil
import kotlinx.android.synthetic.main.dialog_take_file.view.*

class TakeFileDialog(activity: FragmentActivity) {
    private var dialog: BottomSheetDialog = BottomSheetDialog(activity)
    private var rootView: ViewGroup? = null
    // Set after the first setup, so later show() calls reuse the same content view instead of
    // rebuilding it.
    private var isInit: Boolean = false
    private var activity: FragmentActivity = activity
    // permissionTip() writes into whichever config is current, so calling config() afterwards
    // drops that tip.
    private var config: PhotoConfig = PhotoConfig()
    private var onPathCallback: LoeCamera.OnPathCallback? = null
    // Null leaves the image view as the layout defines it.
    private var imageRes: Int? = null
    // An empty string leaves the text view untouched.
    private var text: String = ""

    constructor(
        activity: FragmentActivity, config: PhotoConfig, onPathCallback: LoeCamera.OnPathCallback?
    ) : this(activity) {
        this.config = config
        this.onPathCallback = onPathCallback
    }

    fun config(config: PhotoConfig): TakeFileDialog {
        this.config = config
        return this
    }

    fun setOnPathCallback(onPathCallback: LoeCamera.OnPathCallback?): TakeFileDialog {
        this.onPathCallback = onPathCallback
        return this
    }

    fun image(resId: Int): TakeFileDialog {
        imageRes = resId
        return this
    }

    fun text(text: String): TakeFileDialog {
        this.text = text
        return this
    }

    fun permissionTip(tip: String): TakeFileDialog {
        config.permissionTip = tip
        return this
    }

    fun show() {
        // Calling show() while the sheet is visible does nothing.
        if (!dialog.isShowing) {
            val window: Window? = dialog.window
            // With a null window the setup is skipped and rootView stays null, so onShow() returns
            // without binding anything.
            if (!isInit && window != null) {
                dialog.setContentView(R.layout.dialog_take_file)
                window.setBackgroundDrawableResource(android.R.color.transparent)
                // The sheet container has its own background, so clearing only the window
                // background would still leave one showing.
                dialog.delegate.findViewById<View>(R.id.design_bottom_sheet)?.apply {
                    setBackgroundResource(android.R.color.transparent)
                }
                // BottomSheetBehavior.from throws when the view has no bottom sheet behavior; the
                // exception is swallowed and the sheet keeps its default behavior.
                try {
                    val behavior: BottomSheetBehavior<*> = BottomSheetBehavior.from<View>(
                        window.findViewById(R.id.design_bottom_sheet)
                    )
                    // With collapse skipped, a swipe down hides the sheet instead of stopping at
                    // the peek height.
                    behavior.skipCollapsed = true
                    behavior.peekHeight = 3000
                    behavior.state = BottomSheetBehavior.STATE_EXPANDED
                } catch (ignored: Exception) {
                }
                // The inflated layout sits inside the decor view, so onShow() finds the buttons
                // through it.
                rootView = window.decorView as ViewGroup
                rootView?.setPadding(0, 0, 0, 0)
                isInit = true
            }
            dialog.show()
            onShow()
        }
    }

    private fun onShow() {
        val view = rootView ?: return
        if (null != imageRes) {
            view.imageView.apply {
                visibility = View.VISIBLE
                setImageResource(imageRes!!)
            }
        }
        if (text.isNotEmpty()) {
            view.textView.apply {
                visibility = View.VISIBLE
                text = this@TakeFileDialog.text
            }
        }
        // Listeners are set again on each show, so they pick up the current config and callback.
        view.buttonCamera.setOnClickListener {
            LoeCamera.takePhotoSysCamera(activity, config, onPathCallback)
            dialog.dismiss()
        }
        view.buttonAlbum.setOnClickListener {
            LoeCamera.takePhotoAlbum(activity, config, onPathCallback)
            dialog.dismiss()
        }
        view.buttonFile.setOnClickListener {
            // The path reaches the callback only after the permission is granted and a PDF is
            // chosen, but the sheet is dismissed at once without waiting.
            PermissionUtil.requestFilePermission(activity) {
                FileUtil.takePdfFile(activity) {
                    onPathCallback?.onPath(it)
                }
            }
            dialog.dismiss()
        }
        view.buttonCancel.setOnClickListener {
            config.runError()
            dialog.dismiss()
        }
        // Back press or an outside touch counts as cancel, so the caller sees the same runError()
        // result as with the cancel button.
        dialog.setOnCancelListener {
            config.runError()
            dialog.dismiss()
        }
    }
}
