/*
 * Supplies a fixed number of grid cells, each inflated from the monthly photo layout and filled by
 * a MonthlyPhotoHolder bound to its position. The holder is kept in the view's tag so recycled
 * views skip inflation. hasPhoto separately checks BabyPhotoStore for a file at the same position.
 */
package com.tormero.babytracker.ui.tools.gallery

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter

import com.tormero.babytracker.R
import com.tormero.babytracker.services.BabyPhotoStore

/**
 * Adapter that supplies monthly photo item views.
 */
class PhotoGridAdapter(private val context: Context) : BaseAdapter() {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    /**
     * The grid size is fixed at 63 cells whatever photo files exist, so positions 0 through 62
     * reach getView.
     */
    override fun getCount(): Int {
        return 63
    }

    override fun getItem(position: Int): Any? {
        return null
    }

    override fun getItemId(position: Int): Long {
        return 0
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view: View
        val holder: MonthlyPhotoHolder

        // A new view stores its holder in the tag, and a recycled convertView reuses that holder.
        // Both paths end in bind(position) because a recycled view still shows its previous cell.
        if (convertView == null) {
            view = inflater.inflate(R.layout.monthly_photos_item_view, null).apply {
                holder = MonthlyPhotoHolder(this)
                tag = holder
            }
            holder.bind(position)
        } else {
            view = convertView
            holder = view.tag as MonthlyPhotoHolder
            holder.bind(position)
        }

        return view
    }

    /** Returns true if the given age-month cell has a saved photo file. */
    fun hasPhoto(position: Int): Boolean {
        return BabyPhotoStore.getInstance(context)
            .getMonthlyPhotoFile(position).exists()
    }
}
