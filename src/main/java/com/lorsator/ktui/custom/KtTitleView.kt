/*
 * Builds a title bar: a layout inflated into this frame that holds a left image, a centre title,
 * and a right text or image. It also has properties that act on the hosting activity's window to
 * colour, hide or draw under the system bars. Every constructor ends in initXML, which inflates
 * the bar, binds the child views and reads the status bar height. It then replays any styled XML
 * attributes through the same property setters that code can call later. Most properties keep no
 * state of their own and read straight from the child views. The window properties cast context to
 * Activity and either do nothing or log when that fails, and the bar visibility and
 * light-appearance setters share two lazily created insets controllers.
 */
package com.lorsator.ktui.custom

import android.app.Activity
import android.content.Context
import android.content.res.TypedArray
import android.graphics.Color
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.Log
import android.util.TypedValue
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.core.content.res.getBooleanOrThrow
import androidx.core.content.res.getColorOrThrow
import androidx.core.content.res.getDimensionOrThrow
import androidx.core.content.res.getDrawableOrThrow
import androidx.core.content.res.getIntOrThrow
import androidx.core.content.res.getStringOrThrow
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lorsator.ktui.KtFrameLayout
import com.lorsator.ktui.KtUi
import com.lorsator.ktui.R
import com.lorsator.ktui.ktPx
import com.lorsator.ktui.setKtDelayClickListener

@Suppress("MemberVisibilityCanBePrivate", "unused")
open class KtTitleView : KtFrameLayout {

    /**
     * Root of the inflated layout. The four child views below are found inside it and assigned
     * once in initXML. barHeight edits the layout params that addView gives it.
     */
    lateinit var barView: FrameLayout
        internal set

    lateinit var imageLeftView: ImageView
        internal set

    lateinit var textTitleView: TextView
        internal set

    lateinit var textRightView: TextView
        internal set

    lateinit var imageRightView: ImageView
        internal set

    /**
     * Status bar height in pixels, looked up by name in the framework resources. statusFull uses
     * it as the top padding of this view.
     */
    var statusHeight = 0
        private set

    /**
     * Kotlin runs every property initializer and lazy delegate after the super call and before
     * this body. That lets initXML already rely on leftVisible, leftLink and the window
     * controllers. With no attribute array nothing is read, so barHeight keeps the params from
     * addView.
     */
    constructor(context: Context) : super(context) {
        initXML(null)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtTitleView))
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // A theme attribute named by defStyleAttr can supply defaults, and hasValue below counts
        // those like values written in the XML.
        initXML(context.obtainStyledAttributes(attrs, R.styleable.KtTitleView, defStyleAttr, 0))
    }


    private fun initXML(typedArray: TypedArray?) {

        // Inflated with a null root, so the layout root's own layout attributes are not kept.
        // addView then assigns this frame's default layout params, which barHeight later changes.
        barView = inflate(context, R.layout.kt_title_layout, null) as FrameLayout
        addView(barView)

        // findViewById searches this view's children, so these lookups only succeed after barView
        // has been added.
        imageLeftView = findViewById(R.id.imageTitleLeft)
        textTitleView = findViewById(R.id.textTitleTitle)
        textRightView = findViewById(R.id.textTitleRight)
        imageRightView = findViewById(R.id.imageTitleRight)

        // The identifier is resolved by name at run time, and getDimensionPixelSize returns the
        // size already converted to pixels.
        val resourceId = resources.getIdentifier("status_bar_height", "dimen", "android")
        statusHeight = resources.getDimensionPixelSize(resourceId)

        // Default left action: go back in the hosting activity. When context is not an Activity
        // the cast throws, the exception is swallowed and the tap does nothing. Setting leftLink
        // or calling setLeftListener replaces this listener.
        imageLeftView.setOnClickListener {
            try {
                (context as Activity).onBackPressed()
            } catch (ignore: Exception) {

            }
        }

        // The view's own padding is moved onto the bar
        barView.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom)
        // The padding read above was set from XML by the super constructor. Clearing it here keeps
        // that space inside the bar's background and leaves the outer top padding free for
        // statusFull to fill with statusHeight.
        setPadding(0, 0, 0, 0)

        // Each attribute is applied only when hasValue reports it, so unset ones keep what the
        // inflated layout defines. They go through the public setters, so XML and code follow the
        // same rules.
        typedArray?.apply {

            if (hasValue(R.styleable.KtTitleView_kt_leftVisible)) {
                leftVisible = getBooleanOrThrow(R.styleable.KtTitleView_kt_leftVisible)
            }

            if (hasValue(R.styleable.KtTitleView_kt_leftSrc)) {
                imageLeftView.setImageDrawable(getDrawableOrThrow(R.styleable.KtTitleView_kt_leftSrc))
            }

            if (hasValue(R.styleable.KtTitleView_kt_leftLink)) {
                // Runs after the default back listener was installed, so any link, even an empty
                // one, replaces the back action.
                leftLink = getStringOrThrow(R.styleable.KtTitleView_kt_leftLink)!!
            }

            if (hasValue(R.styleable.KtTitleView_kt_leftWidth)) {
                leftWidth = getDimensionOrThrow(R.styleable.KtTitleView_kt_leftWidth).toInt()
            }

            // The only attribute written whenever an array exists: without kt_barHeight it falls
            // back to ktPx(45.0).
            barHeight = getDimension(R.styleable.KtTitleView_kt_barHeight, ktPx(45.0).toFloat()).toInt()
            if (hasValue(R.styleable.KtTitleView_kt_barVisible)) {
                barView.visibility = if (getBooleanOrThrow(R.styleable.KtTitleView_kt_barVisible)) VISIBLE else GONE
            }
            if (hasValue(R.styleable.KtTitleView_kt_barBg)) {
                barView.background = getDrawableOrThrow(R.styleable.KtTitleView_kt_barBg)
            }

            if (hasValue(R.styleable.KtTitleView_kt_titleText)) {
                textTitleView.text = getStringOrThrow(R.styleable.KtTitleView_kt_titleText)
            }
            if (hasValue(R.styleable.KtTitleView_kt_titleBold)) {
                val b = getBooleanOrThrow(R.styleable.KtTitleView_kt_titleBold)
                textTitleView.typeface = if (b) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            }
            if (hasValue(R.styleable.KtTitleView_kt_titleSize)) {
                // The dimension comes back in pixels, and titleSize applies it with
                // COMPLEX_UNIT_PX, so a value such as 18sp is converted once by the resources and
                // not again by the TextView.
                titleSize = getDimensionOrThrow(R.styleable.KtTitleView_kt_titleSize)
            }
            if (hasValue(R.styleable.KtTitleView_kt_titleGravity)) {
                val titleGravity = getIntOrThrow(R.styleable.KtTitleView_kt_titleGravity)
                textTitleView.gravity = titleGravity
            }

            if (hasValue(R.styleable.KtTitleView_kt_rightText)) {
                val text = getStringOrThrow(R.styleable.KtTitleView_kt_rightText)!!
                textRightView.text = text
                // A non-empty text shows the text and hides the image. An empty one hides the text
                // but does not bring the image back, so neither right view may be visible.
                if (text.isNotEmpty()) {
                    textRightView.visibility = VISIBLE
                    imageRightView.visibility = GONE
                } else {
                    textRightView.visibility = GONE
                }
            }
            if (hasValue(R.styleable.KtTitleView_kt_rightWidth)) {
                rightWidth = getDimensionOrThrow(R.styleable.KtTitleView_kt_rightWidth).toInt()
            }
            // Read after kt_rightText, so when both are given the image wins: the text view made
            // visible above is hidden again here.
            if (hasValue(R.styleable.KtTitleView_kt_rightSrc)) {
                textRightView.visibility = GONE
                imageRightView.visibility = VISIBLE
                imageRightView.setImageDrawable(getDrawableOrThrow(R.styleable.KtTitleView_kt_rightSrc))
            }
            if (hasValue(R.styleable.KtTitleView_kt_rightEnable)) {
                rightEnable = getBooleanOrThrow(R.styleable.KtTitleView_kt_rightEnable)
            }
            if (hasValue(R.styleable.KtTitleView_kt_rightLink)) {
                rightLink = getStringOrThrow(R.styleable.KtTitleView_kt_rightLink)!!
            }

            if (hasValue(R.styleable.KtTitleView_kt_color)) {
                color = getColorOrThrow(R.styleable.KtTitleView_kt_color)
            }

            if (hasValue(R.styleable.KtTitleView_kt_statusFull)) {
                // These window attributes act on the activity window during inflation, so one
                // title view declared in XML styles the system bars for the whole screen.
                statusFull = getBooleanOrThrow(R.styleable.KtTitleView_kt_statusFull)
            }
            if (hasValue(R.styleable.KtTitleView_kt_statusBgColor)) {
                statusBgColor = getColorOrThrow(R.styleable.KtTitleView_kt_statusBgColor)
            }
            if (hasValue(R.styleable.KtTitleView_kt_statusVisible)) {
                statusVisible = getBooleanOrThrow(R.styleable.KtTitleView_kt_statusVisible)
            }
            if (hasValue(R.styleable.KtTitleView_kt_captionVisible)) {
                captionVisible = getBooleanOrThrow(R.styleable.KtTitleView_kt_captionVisible)
            }
            if (hasValue(R.styleable.KtTitleView_kt_navigationVisible)) {
                navigationVisible = getBooleanOrThrow(R.styleable.KtTitleView_kt_navigationVisible)
            }
            if (hasValue(R.styleable.KtTitleView_kt_imeVisible)) {
                imeVisible = getBooleanOrThrow(R.styleable.KtTitleView_kt_imeVisible)
            }
            if (hasValue(R.styleable.KtTitleView_kt_statusLight)) {
                statusLight = getBooleanOrThrow(R.styleable.KtTitleView_kt_statusLight)
            }
            if (hasValue(R.styleable.KtTitleView_kt_navigationLight)) {
                navigationLight = getBooleanOrThrow(R.styleable.KtTitleView_kt_navigationLight)
            }

            // Recycled only after every attribute has been read; the array must not be used after
            // this call.
            recycle()
        }


    }

    /**
     * Reads and writes the height of barView's layout params, which exist only because initXML
     * added barView. Reassigning the params object makes the view lay out again.
     */
    var barHeight: Int
        get() = barView.layoutParams.height
        set(value) {
            val params = barView.layoutParams
            params.height = value
            barView.layoutParams = params
        }

    /**
     * Tints both images with a colour filter and sets both text colours. The getter reads only the
     * title's text colour, so it reports a different value if the title colour was changed
     * directly.
     */
    var color
        @ColorInt
        get() = textTitleView.currentTextColor
        set(@ColorInt value) {
            imageLeftView.setColorFilter(value)
            textTitleView.setTextColor(value)
            textRightView.setTextColor(value)
            imageRightView.setColorFilter(value)
        }

    /**
     * Reads and writes the title text directly; unlike rightText, setting it never changes any
     * view's visibility.
     */
    var titleText: CharSequence
        get() = textTitleView.text
        set(value) {
            textTitleView.text = value
        }

    var titleBold
        get() = textTitleView.typeface == Typeface.DEFAULT_BOLD
        set(value) {
            textTitleView.typeface = if (value) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }

    /**
     * Both sides are in pixels: textSize returns pixels and the setter uses COMPLEX_UNIT_PX, so
     * setting 48f reads back as 48f.
     */
    var titleSize: Float
        get() = textTitleView.textSize
        set(value) {
            textTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, value)
        }



    var titleGravity
        get() = textTitleView.gravity
        set(value) {
            textTitleView.gravity = value
        }

    var rightText: CharSequence
        get() = textRightView.text
        set(value) {
            // Same text and image swap as the kt_rightText attribute, so code and XML end in the
            // same visible state.
            textRightView.text = value
            if (value.isNotEmpty()) {
                textRightView.visibility = VISIBLE
                imageRightView.visibility = GONE
            } else {
                textRightView.visibility = GONE
            }
        }

    /**
     * Only the image's width changes; the right text view keeps its own width.
     */
    var rightWidth
        get() = imageRightView.layoutParams.width
        set(value) {
            val params = imageRightView.layoutParams
            params.width = value
            imageRightView.layoutParams = params
        }

    var rightEnable: Boolean
        get() = false
        set(value) {
            textRightView.isEnabled = value
            textRightView.alpha = if (value) {
                1f
            } else {
                0.65f
            }

            imageRightView.isEnabled = value
            imageRightView.alpha = if (!value) {
                0.65f
            } else {
                1f
            }
        }

    /**
     * One listener goes on both right views, because only one of them is visible at a time. It
     * replaces any listener installed by rightLink.
     */
    fun setRightListener(onClick: (View) -> Unit) {
        textRightView.setOnClickListener(onClick)
        imageRightView.setOnClickListener(onClick)
    }

    /**
     * rightLink installs its click handling through this method, so calling it afterwards drops
     * the link handler.
     */
    fun setDelayRightListener(onClick: (View) -> Unit) {
        textRightView.setKtDelayClickListener(0, 1200, onClick)
        imageRightView.setKtDelayClickListener(0, 1200, onClick)
    }

    var leftWidth
        get() = imageLeftView.layoutParams.width
        set(value) {
            val params = imageLeftView.layoutParams
            params.width = value
            imageLeftView.layoutParams = params
        }

    /**
     * The initial true is not pushed to imageLeftView, so the layout's own visibility applies
     * until this setter runs.
     */
    var leftVisible = true
        get() = field
        set(value) {
            field = value
            imageLeftView.visibility = if (value) VISIBLE else GONE
        }

    fun setLeftListener(onClick: (View) -> Unit) {
        imageLeftView.setOnClickListener(onClick)
    }

    fun setDelayLeftListener(onClick: (View) -> Unit) {
        imageLeftView.setKtDelayClickListener(0, 1200, onClick)
    }

    /**
     * Every assignment installs a new left listener that passes context and the captured value to
     * KtUi.onLink when one is registered. Otherwise the tap does nothing. Assigning an empty
     * string still installs it and removes the back action.
     */
    var leftLink: String = ""
        get() = field
        set(value) {
            field = value
            setDelayLeftListener {
                KtUi.onLink?.invoke(context, value)
            }
        }

    /**
     * Works like leftLink for both right views, replacing any listener from setRightListener.
     */
    var rightLink: String = ""
        get() = field
        set(value) {
            field = value
            setDelayRightListener {
                KtUi.onLink?.invoke(context, value)
            }
        }


    /**
     * Created on first access, for example when initXML applies a visibility or light attribute.
     * It is null when context is not an Activity.
     */
    val oldWindowController: WindowInsetsControllerCompat? by lazy {
        createOldWindowController(this)
    }

    val newWindowController: WindowInsetsController? by lazy {
        createNewWindowController(this)
    }

    /**
     * The initial false is only a field value: nothing is hidden until the setter runs.
     */
    var systemBarsVisible = false
        set(value) {
            field = value
            // The compat controller is used whenever it exists. The platform controller is only
            // tried when it is null, and its failures are logged instead of thrown.
            if (oldWindowController != null) {
                if (value) {
                    oldWindowController?.show(WindowInsetsCompat.Type.systemBars())
                } else {
                    oldWindowController?.hide(WindowInsetsCompat.Type.systemBars())
                }
            } else {
                try {
                    if (value) {
                        newWindowController?.show(WindowInsets.Type.systemBars())
                    } else {
                        newWindowController?.hide(WindowInsets.Type.systemBars())
                    }
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

    /**
     * Reads and writes the activity window's status bar colour. The setter silently does nothing
     * if context is not an Activity.
     */
    var statusBgColor: Int
        @ColorInt
        get() {
            return (context as Activity).window.statusBarColor
        }
        set(@ColorInt value) {
            try {
                val window = (context as Activity).window
                window.statusBarColor = value
            } catch (E: java.lang.Exception) {
            }
        }

    /**
     * True makes the status bar transparent, lets content lay out under it, and pads this view's
     * top by statusHeight so the bar still sits below the status bar. For example, with a 63 px
     * status bar the outer top padding becomes 63 while barView keeps its XML padding. False
     * restores only LAYOUT_STABLE and zero padding; the colour stays transparent until
     * statusBgColor is set.
     */
    var statusFull = false
        get() = field
        set(value) {
            field = value
            try {
                val window = (context as Activity).window
                if (value) {
                    window.statusBarColor = Color.TRANSPARENT
                    window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    window.decorView.systemUiVisibility =
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                } else {
                    window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                }
                // Inside the try, so when the Activity cast fails the padding is left unchanged.
                setPadding(0, if (value) statusHeight else 0, 0, 0)
            } catch (E: java.lang.Exception) {
            }
        }

    /**
     * Shows or hides only the status bars, choosing the controller the same way as
     * systemBarsVisible.
     */
    var statusVisible = false
        get() = field
        set(value) {
            field = value
            if (oldWindowController != null) {
                if (value) {
                    oldWindowController?.show(WindowInsetsCompat.Type.statusBars())
                } else {
                    oldWindowController?.hide(WindowInsetsCompat.Type.statusBars())
                }
            } else {
                try {
                    if (value) {
                        newWindowController?.show(WindowInsets.Type.statusBars())
                    } else {
                        newWindowController?.hide(WindowInsets.Type.statusBars())
                    }
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

    /**
     * Shows or hides the caption bar, with the same controller choice and error logging.
     */
    var captionVisible = false
        get() = field
        set(value) {
            field = value
            if (oldWindowController != null) {
                if (value) {
                    oldWindowController?.show(WindowInsetsCompat.Type.captionBar())
                } else {
                    oldWindowController?.hide(WindowInsetsCompat.Type.captionBar())
                }
            } else {
                try {
                    if (value) {
                        newWindowController?.show(WindowInsets.Type.captionBar())
                    } else {
                        newWindowController?.hide(WindowInsets.Type.captionBar())
                    }
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

    /**
     * Shows or hides the navigation bars, with the same controller choice and error logging.
     */
    var navigationVisible = false
        get() = field
        set(value) {
            field = value
            if (oldWindowController != null) {
                if (value) {
                    oldWindowController?.show(WindowInsetsCompat.Type.navigationBars())
                } else {
                    oldWindowController?.hide(WindowInsetsCompat.Type.navigationBars())
                }
            } else {
                try {
                    if (value) {
                        newWindowController?.show(WindowInsets.Type.navigationBars())
                    } else {
                        newWindowController?.hide(WindowInsets.Type.navigationBars())
                    }
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

    /**
     * Asks the window to show or hide the soft keyboard through the insets controller; the initial
     * false hides nothing.
     */
    var imeVisible = false
        get() = field
        set(value) {
            field = value
            if (oldWindowController != null) {
                if (value) {
                    oldWindowController?.show(WindowInsetsCompat.Type.ime())
                } else {
                    oldWindowController?.hide(WindowInsetsCompat.Type.ime())
                }
            } else {
                try {
                    if (value) {
                        newWindowController?.show(WindowInsets.Type.ime())
                    } else {
                        newWindowController?.hide(WindowInsets.Type.ime())
                    }
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

    /**
     * With the compat controller, the light status bar appearance is set to the opposite of value.
     * On the platform path, true passes 0 and false passes the APPEARANCE_LIGHT_STATUS_BARS bit.
     * That same bit is the mask, so no other appearance flag changes.
     */
    var statusLight = false
        get() = field
        set(value) {
            field = value
            if (oldWindowController != null) {
                oldWindowController?.isAppearanceLightStatusBars = !value
            } else {
                val flag = if (value) {
                    0
                } else {
                    WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                }
                try {
                    newWindowController?.setSystemBarsAppearance(
                        flag,
                        WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS
                    )
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

    /**
     * Mirrors statusLight for the navigation bar: the compat path takes the opposite of value, and
     * the platform path uses a mask that limits the change to the light navigation bit.
     */
    var navigationLight = false
        get() = field
        set(value) {
            field = value
            if (oldWindowController != null) {
                oldWindowController?.isAppearanceLightNavigationBars = !value
            } else {
                val flag = if (value) {
                    0
                } else {
                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                }
                try {
                    newWindowController?.setSystemBarsAppearance(
                        flag,
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                    )
                } catch (e: Exception) {
                    Log.e("KtUiRuntime", "" + e)
                }
            }
        }

}

/**
 * The compat insets controller of the activity window the view is shown in; null outside an
 * activity.
 */
private fun createOldWindowController(view: View): WindowInsetsControllerCompat? =
    (view.context as? Activity)?.window?.let { WindowInsetsControllerCompat(it, view) }

/**
 * The platform insets controller of the activity window (API 30 and up), else null.
 */
private fun createNewWindowController(view: View): WindowInsetsController? =
    if (android.os.Build.VERSION.SDK_INT >= 30) (view.context as? Activity)?.window?.insetsController else null
