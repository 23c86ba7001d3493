package com.lorsator.mvp

import androidx.fragment.app.Fragment

/** Closes the activity the fragment is in. */
fun Fragment.finish() {
    activity?.finish()
}
