package com.lorsator.ktui.util

import android.os.Bundle
import androidx.fragment.app.Fragment
import kotlin.reflect.KClass

/**
 * One page of a KtViewPager: a fragment given as it is, or a fragment class made when the page
 * is first needed, with the arguments added through addArg.
 */
class KtFragItem {
    private var cls: Class<out Fragment>? = null
    private var fragment: Fragment? = null
    val args = Bundle()
    var path: String = ""
        private set

    constructor(cls: KClass<out Fragment>, path: String = "") {
        this.cls = cls.java
        this.path = path
    }

    constructor(cls: Class<Fragment>, path: String) {
        this.cls = cls
        this.path = path
    }

    constructor(fragment: Fragment) {
        this.fragment = fragment
    }

    fun addArg(key: String, value: String): KtFragItem {
        args.putString(key, value)
        return this
    }

    /**
     * The page's fragment; made once, with the arguments (merged into those it already has).
     */
    fun getFragment(): Fragment {
        val f = fragment ?: cls!!.newInstance().also { fragment = it }
        f.arguments = (f.arguments ?: Bundle()).apply { putAll(args) }
        return f
    }
}
