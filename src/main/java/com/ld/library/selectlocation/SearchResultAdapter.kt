/*
 * Feeds a list of POI search results to a list widget, drawing each one as a title and subtitle,
 * with a check mark on the selected row. getView inflates a row only when no view is given for
 * recycling, and it stores a ViewHolder in the view's tag so later calls reuse the looked-up child
 * views. The holder reads the current list and selectedPosition when it binds, so a change to
 * either shows the next time rows are bound.
 */
package com.ld.library.selectlocation

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import com.amap.api.services.core.PoiItem
import com.ld.library.R

class SearchResultAdapter(private val context: Context) : BaseAdapter() {

    /**
     * setData only swaps this reference; nothing here notifies observers.
     */
    private var data: List<PoiItem> = mutableListOf()

    fun setData(data: List<PoiItem>) {
        this.data = data
    }

    override fun getCount() = data.size

    /**
     * Throws for a position outside the list, whereas bindView skips such positions.
     */
    override fun getItem(position: Int): Any = data[position]

    /**
     * Row that shows the check mark; it defaults to 0, so the first row is checked until this
     * changes.
     */
    var selectedPosition = 0

    override fun getItemId(position: Int) = position.toLong()

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun getView(position: Int, listItemView: View?, parent: ViewGroup?): View {
        val view: View
        val holder: ViewHolder
        // A null listItemView means there is nothing to recycle, so a row is inflated and its
        // holder cached in the tag; otherwise the holder is read back from the tag.
        if (listItemView == null) {
            val systemService = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)
            view = (systemService as LayoutInflater).inflate(R.layout.view_holder_result, parent, false)
            holder = ViewHolder(view)
            view.tag = holder
        } else {
            view = listItemView
            holder = view.tag as ViewHolder
        }
        holder.bindView(position)
        return view
    }

    inner class ViewHolder(view: View) {

        var textTitle = view.findViewById<View>(R.id.text_title) as TextView
        var textSubTitle = view.findViewById<View>(R.id.text_title_sub) as TextView
        var imageCheck = view.findViewById<View>(R.id.image_check) as ImageView

        @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
        fun bindView(position: Int) {
            // An out-of-range position leaves the row's previous content in place.
            if (position >= data.size) {
                return
            }
            val poi = data[position]
            textTitle.text = poi.title
            // No separator is added: an adName of District and a snippet of 12 Road show as
            // District12 Road.
            textSubTitle.text = poi.adName + poi.snippet
            imageCheck.visibility = if (position == selectedPosition) View.VISIBLE else View.INVISIBLE
            // The reverse-geocoded first entry shows no subtitle
            textSubTitle.visibility = if (position == 0 && poi.poiId == "regeo") View.GONE else View.VISIBLE
        }

    }


}
