/*
 * A vertical stack of a square month photo above its month label, built in code. setMonth decodes
 * the month's photo file on the calling thread and takes the label text from MonthlyPhotos.
 */
package com.tormero.babytracker.ui.tools.gallery.view

import android.content.Context
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.widget.LinearLayout
import android.widget.TextView
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.ui.tools.gallery.MonthlyPhotos

/** A month's photo with its label under it: what the share screen shows and captures. */
class PhotoWithLabelView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    private val photo = MonthlyPhotoImageView(context, null)
    private val label = TextView(context)

    init {
        orientation = VERTICAL
        addView(photo, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        addView(label)
    }

    fun setMonth(month: Int) {
        val file = BabyPhotoStore.factory.create(context).getMonthlyPhotoFile(month)
        // decodeFile gives null for a missing or unreadable file, which leaves the photo cell
        // empty.
        photo.setImageBitmap(BitmapFactory.decodeFile(file.path))
        label.text = MonthlyPhotos.instance.getMonthLabel(context, month)
    }
}
