/*
 * Holds loosely typed, nullable view attributes and applies them to an Android View in two steps.
 * initUI sets background, padding, transform, focus and click state on the view. addToParent
 * builds layout params of the class the parent container expects and attaches the view. createView
 * runs the two in that order on a new KtView, and both it and initUI are open. Size-like values
 * share one conversion: a String is parsed as raw pixels, an Int -1 or -2 passes through as
 * MATCH_PARENT or WRAP_CONTENT, and any other number is taken as dp and rounded to pixels with the
 * system display density. The style property copies another holder's non-null fields onto this one
 * by reflection.
 */
package com.lorsator.ktui

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.GridLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.flexbox.FlexboxLayout
import com.lorsator.ktui.util.KtCornerProvider
import com.lorsator.ktui.util.UiShape

/**
 * When id is set, initUI registers it with KtUi.addId against the created view; the RelativeLayout
 * rules of other views refer to it by this string.
 */
open class UiView(var id: String? = null) {
    /**
     * Installed with setOnClickListener in initUI, and always called with the view that initUI
     * received.
     */
    open var onClick: ((view: View) -> Unit)? = null
    /**
     * Installed through setKtDelayClickListener after the link handler and after onClick.
     */
    open var delayClick: ((view: View) -> Unit)? = null
    /**
     * addToParent calls this before it checks the parent, so it runs even when parent is null; in
     * createView the view is already configured by initUI but has no layout params yet.
     */
    open var onCreateView:((view: View)->Unit)? = null
    /**
     * Width and height accept a String of raw pixels, an Int -1 or -2, or any other number as dp.
     * addToParent writes WRAP_CONTENT back into a null field, so after one attach to a non-null
     * parent these fields are no longer null.
     */
    open var width: Any? = null
    open var height: Any? = null

    /**
     * Passed only to FlexboxLayout params through setAlignSelf; every other parent ignores it.
     */
    open var alignSelf: Int? = null
    /**
     * When set, initUI installs the handler from linkClickCallback for this string as a delayed
     * click listener.
     */
    open var link: String? = null

    /**
     * 外边距
     */
    open var margin: Any? = null
    /**
     * margin, when set, is used for all four sides and the other margin fields are ignored.
     * Otherwise marginH fills left and right and marginV fills top and bottom. A per-side field is
     * used only for a side that is still 0 after that.
     */
    open var marginH: Any? = null
    open var marginV: Any? = null
    open var marginLeft: Any? = null
    open var marginTop: Any? = null
    open var marginRight: Any? = null
    open var marginBottom: Any? = null

    /**
     * 内边距
     */
    open var padding: Any? = null
    /**
     * The precedence is the same as for margins. When padding is null, initUI always calls
     * setPadding, even if every padding field is null.
     */
    open var paddingH: Any? = null
    open var paddingV: Any? = null
    open var paddingLeft: Any? = null
    open var paddingTop: Any? = null
    open var paddingRight: Any? = null
    open var paddingBottom: Any? = null

    /**
     * These are narrowed to Float and copied to the matching View properties with no unit
     * conversion, so pivots are in pixels.
     */
    open var alpha: Double? = null
    open var scaleX: Double? = null
    open var scaleY: Double? = null
    open var pivotX: Double? = null
    open var pivotY: Double? = null
    open var rotation: Double? = null
    /**
     * The flex values reach only FlexboxLayout params and are passed to its setters unchanged.
     */
    open var flexGrow: Double? = null
    open var flexShrink: Double? = null
    open var flexBasisPercent: Double? = null
    /**
     * The max sizes go only to FlexboxLayout params. The min sizes go there and also to the view's
     * minimumWidth and minimumHeight in initUI.
     */
    open var maxHeight: Any? = null
    open var maxWidth: Any? = null
    open var minHeight: Any? = null
    open var minWidth: Any? = null
    open var isWrapBefore: Boolean? = null
    /**
     * This becomes translationZ. A String is read as raw pixels; any other value is multiplied by
     * density without rounding, and -1 and -2 get no special case.
     */
    open var transZ: Any? = null
    /**
     * Used only by FlexboxLayout params through setOrder.
     */
    open var order: Int? = null
    /**
     * Used only when the parent is a LinearLayout.
     */
    open var weight: Double? = null
    /**
     * corner is converted by the shared rule and handed, with cornerDirect, to KtCornerProvider as
     * the view's outline provider.
     */
    open var corner: Any? = null
    open var cornerDirect: String? = null
    /**
     * bg accepts a UiShape, an Int colour, or any other value, which is read through toString;
     * initUI lists the string forms.
     */
    open var bg: Any? = null
    /**
     * bgRes is applied after bg, so a resource set here replaces whatever bg produced.
     */
    open var bgRes: Int? = null
    /**
     * false maps to GONE, not INVISIBLE, so a hidden view takes no space in its parent.
     */
    open var visible: Boolean? = null
    open var clickable: Boolean? = null
    open var focus: Boolean? = null
    /**
     * Applied only when the created view is a KtView.
     */
    open var isAlphaClick:Boolean?=null
    open var style: Any? = null
        set(value) {
            // The raw value is stored first. addStyle then writes into this object's backing
            // fields directly, so a style object's own style value is copied without running this
            // setter again, and nested styles are not expanded. Properties assigned after style
            // override it; properties assigned before it are overwritten by any non-null style
            // value.
            field = value
            if (value != null) {
                // A list is applied element by element in order, skipping null entries, so a later
                // style overwrites fields that an earlier one set.
                if(value is List<*>){
                    value.forEach { view ->
                        if (view != null) {
                            this.addStyle(view)
                        }
                    }
                }else{
                    this.addStyle(value)
                }
            }
        }

    /**
     * These builder-style setters replace the stored callback; they do not chain with a previous
     * one.
     */
    open fun onClick(onClick: (view: View) -> Unit) {
        this.onClick = onClick
    }

    open fun delayClick(delayClick: (view: View) -> Unit){
        this.delayClick = delayClick
    }

    open fun onCreateView(onCreateView:(view: View)->Unit){
        this.onCreateView = onCreateView
    }

    /**
     * Builds layout params from the size, margin and per-container fields, then adds the view to
     * the parent with them. With a null parent, only onCreateView runs.
     */
    fun addToParent(parent: ViewGroup?, view: View) {
        onCreateView?.invoke(view)
        val parent=parent?:return
        // For example, at density 2.0, margin = 8 becomes 8 * 2.0 + 0.5 = 16.5, truncated to 16 px
        // on every side, while margin = "8" stays 8 px. A non-numeric String throws
        // NumberFormatException from toInt, and addToParent does not catch it.
        val margins = if (margin != null) {
            val m: Int = when (val im = margin) {
                is String ->im.toInt()
                -2,-1 ->im as Int
                else ->im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
            }
            // The array order is left, top, right, bottom, which matches the argument order of
            // setMargins.
            arrayOf(m, m, m, m)
        } else {
            // marginH fills indices 0 and 2 (left and right), and marginV fills indices 1 and 3
            // (top and bottom).
            var margins = arrayOf(0,0,0,0)
            if (marginH != null) {
                val m: Int = when (val im = marginH) {
                    is String ->im.toInt()
                    -2,-1 ->im as Int
                    else ->im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                margins[0] = m
                margins[2] = m
            }
            if (marginV != null) {
                val m: Int = when (val im = marginV) {
                    is String ->im.toInt()
                    -2,-1 ->im as Int
                    else ->im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                margins[1] = m
                margins[3] = m
            }
            // A side already set by marginH or marginV keeps that value. With marginH = 8 and
            // marginLeft = 4, the left margin is 8 dp. If marginH resolves to 0, the side counts
            // as unset and marginLeft applies.
            if (margins[0] == 0) {
                val m: Int = when (val im = marginLeft) {
                    is String -> im.toInt()
                    -2, -1 -> im as Int
                    else -> im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
                margins[0] = m
            }
            if (margins[1] == 0) {
                val m: Int = when (val im = marginTop) {
                    is String -> im.toInt()
                    -2, -1 -> im as Int
                    else -> im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
                margins[1] = m
            }
            if (margins[2] == 0) {
                val m: Int = when (val im = marginRight) {
                    is String -> im.toInt()
                    -2, -1 -> im as Int
                    else -> im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
                margins[2] = m
            }
            if (margins[3] == 0) {
                val m: Int = when (val im = marginBottom) {
                    is String -> im.toInt()
                    -2, -1 -> im as Int
                    else -> im?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
                margins[3] = m
            }
            margins
        }
        // The default is stored in the fields, not only in a local, so later reads of width and
        // height see -2.
        width = width ?: WRAP_CONTENT
        height = height ?: WRAP_CONTENT
        // The branches are tested in order and the first type match wins. A ScrollView parent,
        // being a FrameLayout, gets FrameLayout params. Any other container falls back to
        // MarginLayoutParams, which carry size and margins only.
        val layoutParams: ViewGroup.LayoutParams = when (parent) {
            is FrameLayout -> {
                val fl = FrameLayout.LayoutParams(
                    when (val w = width) {
                        is String -> w.toInt()
                        -1, -2 -> w as Int
                        else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    },
                    when (val h = height) {
                        is String -> h.toInt()
                        -1, -2 -> h as Int
                        else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    }
                )
                // layoutGravity is applied only when set; weight has no meaning for this parent
                // and is not used.
                layoutGravity?.let { fl.gravity = it }
                fl.setMargins(margins[0], margins[1], margins[2], margins[3])
                fl
            }
            is LinearLayout -> {
                val ll = LinearLayout.LayoutParams(
                    when (val w = width) {
                        is String -> w.toInt()
                        -1, -2 -> w as Int
                        else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    },
                    when (val h = height) {
                        is String -> h.toInt()
                        -1, -2 -> h as Int
                        else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    }
                )
                layoutGravity?.let { ll.gravity = it }
                // weight is applied only in this branch. For example, width = 0 converts to 0 *
                // density + 0.5, which truncates to 0 px, so in a horizontal LinearLayout the
                // width then comes from the weight share.
                weight?.let { ll.weight = it.toFloat() }
                ll.setMargins(margins[0], margins[1], margins[2], margins[3])
                ll
            }
            is RelativeLayout -> {
                val rl = RelativeLayout.LayoutParams(
                    when (val w = width) {
                        is String -> w.toInt()
                        -1, -2 -> w as Int
                        else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    },
                    when (val h = height) {
                        is String -> h.toInt()
                        -1, -2 -> h as Int
                        else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    }
                )
                // For the Boolean rules, false passes 0 as the subject, which RelativeLayout
                // treats as the rule being off; true passes RelativeLayout.TRUE. A null field adds
                // no rule.
                rl.setMargins(margins[0], margins[1], margins[2], margins[3])
                centerHorizontal?.let {
                    rl.addRule(RelativeLayout.CENTER_HORIZONTAL, if (it) RelativeLayout.TRUE else 0)
                }
                centerVertical?.let {
                    rl.addRule(RelativeLayout.CENTER_VERTICAL, if (it) RelativeLayout.TRUE else 0)
                }
                centerInParent?.let {
                    rl.addRule(RelativeLayout.CENTER_IN_PARENT, if (it) RelativeLayout.TRUE else 0)
                }
                alignParentLeft?.let {
                    rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT, if (it) RelativeLayout.TRUE else 0)
                }
                alignParentTop?.let {
                    rl.addRule(RelativeLayout.ALIGN_PARENT_TOP, if (it) RelativeLayout.TRUE else 0)
                }
                alignParentRight?.let {
                    rl.addRule(
                        RelativeLayout.ALIGN_PARENT_RIGHT,
                        if (it) RelativeLayout.TRUE else 0
                    )
                }
                alignParentBottom?.let {
                    rl.addRule(
                        RelativeLayout.ALIGN_PARENT_BOTTOM,
                        if (it) RelativeLayout.TRUE else 0
                    )
                }
                // Sibling names are resolved to view ids through KtUi.getId at the moment this
                // view is added, not later.
                above?.let {
                    rl.addRule(
                        RelativeLayout.ABOVE,
                        KtUi.getId(it)
                    )
                }
                below?.let {
                    rl.addRule(
                        RelativeLayout.BELOW,
                        KtUi.getId(it)
                    )
                }
                toLeftOf?.let {
                    rl.addRule(
                        RelativeLayout.LEFT_OF,
                        KtUi.getId(it)
                    )
                }
                toRightOf?.let {
                    rl.addRule(
                        RelativeLayout.RIGHT_OF,
                        KtUi.getId(it)
                    )
                }
                alignLeft?.let {
                    rl.addRule(
                        RelativeLayout.ALIGN_LEFT,
                        KtUi.getId(it)
                    )
                }
                alignTop?.let {
                    rl.addRule(
                        RelativeLayout.ALIGN_TOP,
                        KtUi.getId(it)
                    )
                }
                alignRight?.let {
                    rl.addRule(
                        RelativeLayout.ALIGN_RIGHT,
                        KtUi.getId(it)
                    )
                }
                alignBottom?.let {
                    rl.addRule(
                        RelativeLayout.ALIGN_BOTTOM,
                        KtUi.getId(it)
                    )
                }
                // The params are also assigned to the view here; addView below receives the same
                // object.
                view.layoutParams = rl
                rl
            }
            is GridLayout -> {
                // Width and height are assigned as fields because this branch uses the no-argument
                // GridLayout params constructor.
                val gl = GridLayout.LayoutParams()
                gl.width = when (val w = width) {
                    is String -> w.toInt()
                    -1, -2 -> w as Int
                    else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
                gl.height = when (val h = height) {
                    is String -> h.toInt()
                    -1, -2 -> h as Int
                    else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
                gl.setMargins(margins[0], margins[1], margins[2], margins[3])
                // An unset column or row starts at GridLayout.UNDEFINED, which leaves placement to
                // GridLayout. The span defaults to 1 and the weight to 0. The three-argument spec
                // that takes a weight needs API 21.
                gl.columnSpec = GridLayout.spec(
                    layoutColumn ?: GridLayout.UNDEFINED,
                    layoutColumnSpan ?: 1,
                    (layoutColumnWeight ?: 0).toFloat()
                )
                gl.rowSpec = GridLayout.spec(
                    layoutRow ?: GridLayout.UNDEFINED,
                    layoutRowSpan ?: 1,
                    (layoutRowWeight ?: 0).toFloat()
                )
                layoutGravity?.let { gl.setGravity(it) }
                gl
            }
            is FlexboxLayout -> {
                val fl = FlexboxLayout.LayoutParams(
                    when (val w = width) {
                        is String -> w.toInt()
                        -1, -2 -> w as Int
                        else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    },
                    when (val h = height) {
                        is String -> h.toInt()
                        -1, -2 -> h as Int
                        else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    }
                )
                // layoutGravity and weight are not used for this parent.
                fl.setMargins(margins[0], margins[1], margins[2], margins[3])
                alignSelf?.let { fl.setAlignSelf(it) }
                flexGrow?.let { fl.setFlexGrow(it.toFloat()) }
                flexShrink?.let { fl.setFlexShrink(it.toFloat()) }
                flexBasisPercent?.let { fl.setFlexBasisPercent(it.toFloat()) }
                isWrapBefore?.let { fl.setWrapBefore(it) }
                // Inside let the value is non-null, so there is no 0 fallback. For example,
                // maxWidth = 200 at density 3.0 gives 600.5, truncated to 600 px.
                maxHeight?.let {
                    fl.setMaxHeight(
                        when (val x = it) {
                            is String -> x.toInt()
                            -1, -2 -> x as Int
                            else-> (x.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                        }
                    )
                }
                maxWidth?.let {
                    fl.setMaxWidth(
                        when (val x = it) {
                            is String -> x.toInt()
                            -1, -2 -> x as Int
                            else-> (x.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                        }
                    )
                }
                minHeight?.let {
                    fl.setMinHeight(
                        when (val x = it) {
                            is String -> x.toInt()
                            -1, -2 -> x as Int
                            else-> (x.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                        }
                    )
                }
                minWidth?.let {
                    fl.setMinWidth(
                        when (val x = it) {
                            is String -> x.toInt()
                            -1, -2 -> x as Int
                            else -> (x.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt()
                        }
                    )
                }
                order?.let {
                    fl.setOrder(it)
                }
                fl
            }
            is DrawerLayout -> {
                // For a DrawerLayout child, layoutGravity selects the edge the drawer opens from,
                // such as Gravity.START.
                val ll = DrawerLayout.LayoutParams(
                    when (val w = width) {
                        is String -> w.toInt()
                        -1, -2 -> w as Int
                        else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    },
                    when (val h = height) {
                        is String -> h.toInt()
                        -1, -2 -> h as Int
                        else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                    }
                )
                layoutGravity?.let { ll.gravity = it }
                ll.setMargins(margins[0], margins[1], margins[2], margins[3])
                // The child is forced enabled in this branch only, which overrides any earlier
                // isEnabled = false on the view.
                view.isEnabled = true
                ll
            }
            else -> ViewGroup.MarginLayoutParams(
                when (val w = width) {
                    is String -> w.toInt()
                    -1, -2 -> w as Int
                    else-> w?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                },
                when (val h = height) {
                    is String -> h.toInt()
                    -1, -2 -> h as Int
                    else-> h?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0
                }
            ).apply {
                setMargins(margins[0], margins[1], margins[2], margins[3])
            }
        }
        // Any width or height the shared rule cannot parse has already thrown before this point,
        // so the view is added only when all params are built.
        parent.addView(view, layoutParams)
    }

    /**
     * initUI does not touch layout params, so it can run before addToParent, as createView does.
     */
    open fun initUI(context: Context, view: View) {
        id?.apply {
            KtUi.addId(this, view)
        }
        // For example, "#FF0000" is parsed as a colour, "/img/a.png" is prefixed with
        // KtUi.baseUrl, and "icon" is looked up as a mipmap named icon.
        bg?.apply {
            when (this) {
                is UiShape -> {
                    view.background = this.createDrawable()
                }
                is Int -> {
                    view.setBackgroundColor(this)
                }
                else -> {
                    val access = this.toString()
                    // URLs that start with "http" or "file:" are passed as they are to the bgUrl
                    // extension.
                    if (access.startsWith("http") || access.startsWith("file:")) {
                        view.bgUrl = access
                    } else if (access.startsWith("/")) {
                        view.bgUrl = KtUi.baseUrl + access
                    } else if (access.startsWith("#")) {
                        // If parseColor throws, color stays 0, which is a transparent colour.
                        var color = 0
                        try {
                            color = Color.parseColor(access)
                        } catch (e: Exception) {
                        }
                        view.setBackgroundColor(color)
                    } else if (access == "ripple") {
                        view.setBgRipple()
                    } else if (access == "rippleCircle") {
                        view.setBgCircleRipple()
                    } else if (access == "rippleWhite") {
                        view.setBackgroundResource(R.drawable.kt_ripple_item_bg)
                    } else {
                        // getIdentifier returns 0 for an unknown name, and
                        // setBackgroundResource(0) removes the background. Any exception is
                        // ignored, so the view keeps its state.
                        try {
                            view.setBackgroundResource(
                                view.context.resources.getIdentifier(
                                    access,
                                    "mipmap",
                                    view.context.packageName
                                )
                            )
                        } catch (e: Exception) {
                        }
                    }
                }
            }
        }
        bgRes?.apply {
            view.setBackgroundResource(this)
        }
        if(padding!=null){
            when(val x=padding){
                is String->{
                    x.toInt().apply {
                        view.setPadding(this,this,this,this)
                    }
                }
                -2,-1->{
                    x as Int
                    view.setPadding(x,x,x,x)
                }
                else ->{
                    (x?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() } ?: 0).apply {
                        view.setPadding(this,this,this,this)
                    }
                }
            }
        }else {
            // This branch runs even when every padding field is null; then setPadding(0, 0, 0, 0)
            // clears any padding the view already had.
            val paddings:Array<Int> = arrayOf(0,0,0,0)
            if (paddingH != null) {
                val m: Int = when(val ip=paddingH) {
                    is String-> ip.toInt()
                    -2,-1 -> ip as Int
                    else->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                paddings[0] = m
                paddings[2] = m
            }
            if (paddingV != null) {
                val m: Int = when(val ip=paddingV) {
                    is String-> ip.toInt()
                    -2,-1 -> ip as Int
                    else->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                paddings[1] = m
                paddings[3] = m
            }
            // The per-side fields fill only sides that paddingH and paddingV left at 0, the same
            // as for margins.
            if (paddings[0] == 0) {
                val m: Int = when(val ip=paddingLeft) {
                    is String-> ip.toInt()
                    -2,-1 -> ip as Int
                    else->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                paddings[0] = m
            }
            if (paddings[1] == 0) {
                val m: Int = when(val ip=paddingTop) {
                    is String-> ip.toInt()
                    -2,-1 -> ip as Int
                    else->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                paddings[1] = m
            }
            if (paddings[2] == 0) {
                val m: Int = when(val ip=paddingRight) {
                    is String-> ip.toInt()
                    -2,-1 -> ip as Int
                    else->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                paddings[2] = m
            }
            if (paddings[3] == 0) {
                val m: Int = when(val ip=paddingBottom) {
                    is String-> ip.toInt()
                    -2,-1 -> ip as Int
                    else->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
                }
                paddings[3] = m
            }
            view.setPadding(paddings[0], paddings[1], paddings[2], paddings[3])
        }
        transZ?.apply {
            // Unlike the shared rule, there is no +0.5 and no truncation: 4 at density 2.5 gives
            // 10.0f.
            view.translationZ = when(val ip=transZ) {
                is String->ip.toFloat()
                else->ip?.let { it.toString().toFloat() * Resources.getSystem().displayMetrics.density }?:0f
            }
        }
        alpha?.apply {
            view.alpha = this.toFloat()
        }
        scaleX?.apply {
            view.scaleX = this.toFloat()
        }
        scaleY?.apply {
            view.scaleY = this.toFloat()
        }
        pivotX?.apply {
            view.pivotX = this.toFloat()
        }
        pivotY?.apply {
            view.pivotY = this.toFloat()
        }
        rotation?.apply {
            view.rotation = this.toFloat()
        }
        // A null visible leaves the view's current visibility unchanged.
        visible?.apply {
            view.visibility = if (this) View.VISIBLE else View.GONE
        }
        clickable?.apply {
            view.isClickable = this
        }

        // Both focus flags are set. For an EditText that becomes focusable, the code also requests
        // focus and moves the cursor to the end of its text.
        focus?.apply {
            view.isFocusableInTouchMode = this
            view.isFocusable = this
            if (this) {
                if (view is EditText) {
                    view.clearFocus()
                    view.requestFocus()
                    view.setSelection(view.length())
                }
            }
        }

        corner?.apply{
            val x=when(val ip=corner) {
                is String-> ip.toInt()
                -2,-1 -> ip as Int
                else ->ip?.let { (it.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt() }?:0
            }
            // When cornerDirect is null, an empty string is passed in its place.
            val cd=cornerDirect?:""
            view.outlineProvider = KtCornerProvider(x,cd,view)
        }

        // The min sizes are applied to the view itself, in addition to FlexboxLayout params. A
        // String is raw pixels, -1 and -2 pass unchanged, and other numbers convert from dp.
        minWidth?.apply {
            when (this) {
                is String -> {
                    this.toInt().apply {
                        view.minimumWidth = this
                    }
                }
                -1,-2 -> {
                    this as Int
                    view.minimumWidth =  this
                }
                else -> {
                    (this.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt().apply {
                        view.minimumWidth = this
                    }
                }
            }
        }

        minHeight?.apply {
            when (this) {
                is String -> {
                    this.toInt().apply {
                        view.minimumHeight = this
                    }
                }
                -1,-2 -> {
                    this as Int
                    view.minimumHeight = this
                }
                else -> {
                    (this.toString().toDouble() * Resources.getSystem().displayMetrics.density + 0.5).toInt().apply {
                        view.minimumHeight = this
                    }
                }
            }
        }

        // The link handler is installed first, then onClick, then delayClick.
        link?.apply {
            view.setKtDelayClickListener(onClick = linkClickCallback(this,view,context))
        }
        onClick?.let { onClick ->
            view.setOnClickListener { onClick(view) }
        }
        delayClick?.let { delayClick ->
            view.setKtDelayClickListener { delayClick(view) }
        }

        // The smart cast to KtView is what makes setAlphaClick reachable; any other view type
        // ignores isAlphaClick.
        if(view is KtView) {
            isAlphaClick?.apply {
                view.setAlphaClick(this)
            }
        }
    }

    /**
     * The base view is a plain KtView. initUI runs before addToParent, so the id and attributes
     * are in place before onCreateView and addView see the view.
     */
    open fun createView(context: Context, parent: ViewGroup? = null): View {
        val view = KtView(context)
        initUI(context, view)
        addToParent(parent, view)
        return view
    }

    /**
     * These are read only in the GridLayout branch. A null column or row becomes
     * GridLayout.UNDEFINED, a null span becomes 1, and a null weight becomes 0.
     */
    open var layoutColumn: Int? = null
    open var layoutColumnSpan: Int? = null
    open var layoutColumnWeight: Double? = null
    open var layoutRow: Int? = null
    open var layoutRowSpan: Int? = null
    open var layoutRowWeight: Double? = null
    /**
     * layoutGravity is used by the FrameLayout, LinearLayout, GridLayout and DrawerLayout params,
     * but not by the RelativeLayout or FlexboxLayout ones.
     */
    open var layoutGravity: Int? = null

    /**
     * These sibling names become RelativeLayout rules through KtUi.getId; they are used only when
     * the parent is a RelativeLayout.
     */
    open var toLeftOf: String? = null
    open var toRightOf: String? = null
    open var above: String? = null
    open var below: String? = null
    open var alignLeft: String? = null
    open var alignTop: String? = null
    open var alignRight: String? = null
    open var alignBottom: String? = null
    /**
     * For these rules, null adds nothing, true turns the rule on, and false passes 0.
     */
    open var alignParentLeft: Boolean? = null
    open var alignParentTop: Boolean? = null
    open var alignParentRight: Boolean? = null
    open var alignParentBottom: Boolean? = null
    open var centerHorizontal: Boolean? = null
    open var centerVertical: Boolean? = null
    open var centerInParent: Boolean? = null

    /**
     * Copies every non-null field of [ui] (walking up its class hierarchy) onto this view.
     */
    fun addStyle(ui: Any) {
        // Field.set throws IllegalArgumentException when this object is not an instance of the
        // field's declaring class. Because the walk starts at ui's most derived class, a style of
        // a subclass or of an unrelated class fails at its first such field. The single catch then
        // logs the error and skips every field not yet copied.
        try {
            var cls: Class<*>? = ui.javaClass
            while (cls != null) {
                val declaredFields = cls.declaredFields
                for (field in declaredFields) {
                    // Kotlin backing fields are private, so access must be enabled before they can
                    // be read or written.
                    field.isAccessible = true
                    val value = field.get(ui)
                    // Null values are skipped, so a style can set fields but can never clear one
                    // back to null.
                    if (value != null) {
                        // The backing field is written directly, bypassing any setter, so the
                        // style setter does not run for a copied style value.
                        field.set(this, value)
                    }
                }
                // The walk ends after Object, which declares no fields, when superclass returns
                // null.
                cls = cls.superclass
            }
        } catch (e: Exception) {
            // The failure is only logged under this tag; addStyle does not rethrow it, so the
            // caller is not told.
            Log.e("KtUiRuntime", "" + e)
        }
    }
}
