/*
 * Holds app-wide callbacks and a base URL for the widgets, and maps string ids to generated
 * integer view ids, keeping a reverse map for names.
 */
package com.lorsator.ktui

import android.content.Context
import android.view.View

object KtUi {
    var baseUrl = ""
    var  onImageOpen: ((ktImage: KtImageView,url:String)->Unit)?=null
        internal set
    var  onLink: ((context: Context,url:String)->Unit)?=null
        private set

    /**
     * Ids start at 101; clearId empties both maps but keeps the counter, so ids created later
     * never reuse old numbers.
     */
    private var idCount = 100
    private val idMap = HashMap<String, Int>()
    private val nameMap = HashMap<Int, String>()

    fun addId(sId: String, view: View){ view.id = getId(sId) }
    /**
     * The same string returns the same id until clearId; e.g. "a" gets 101, then "b" gets 102,
     * then "a" again gets 101.
     */
    fun getId(sId: String): Int { return idMap[sId] ?: (++idCount).also { idMap[sId] = it; nameMap[it] = sId } }
    /**
     * An id that was never generated gives an empty name.
     */
    fun getIdName(id:Int):String=nameMap[id]?:""

    fun clearId() { idMap.clear();nameMap.clear() }

    fun setOnLink(onLink: (context: Context, url: String) -> Unit) {
        this.onLink = onLink
    }

    /**
     * The receiver-style lambda is stored as a plain two-argument function that takes the image
     * view first.
     */
    fun setOnImageOpen(onOpen: KtImageView.(url: String) -> Unit) {
        onImageOpen = onOpen
    }

    fun openLink() {}

    /**
     * Hands each change of the button's text to its text listener.
     */
    fun addTextChangedWatcher(view: KtButton) {
        view.addKtTextAfterListener { view.onText?.invoke(it) }
    }

}
