/*
 * Puts a stored photo into an ImageView through Picasso and returns the file it looked for, even
 * when that file does not exist yet. Both public loaders resolve the file through BabyPhotoStore
 * and share show; only the monthly loader can set a placeholder.
 */
package com.tormero.babytracker.ui.tools.gallery.images

import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import androidx.core.content.ContextCompat
import com.squareup.picasso.Picasso
import com.tormero.babytracker.services.BabyPhotoStore
import java.io.File

// Shows the current baby's photos (monthly and profile) from BabyPhotoStore's files.
object GalleryImageLoader {

    @JvmStatic
    fun load(picasso: Picasso, month: Int, target: ImageView, placeholderColor: Int?): File {
        val file = BabyPhotoStore.factory.create(target.context).getMonthlyPhotoFile(month)
        show(picasso, file, target, placeholderColor)
        return file
    }

    @JvmStatic
    fun loadProfilePhoto(picasso: Picasso, target: ImageView): File {
        val file = BabyPhotoStore.factory.create(target.context).getProfilePhotoFile()
        show(picasso, file, target, null)
        return file
    }

    private fun show(picasso: Picasso, file: File, target: ImageView, placeholderColor: Int?) {
        // placeholderColor is a color resource id, resolved here into a drawable.
        val placeholder = placeholderColor?.let { ColorDrawable(ContextCompat.getColor(target.context, it)) }
        if (file.exists()) {
            val request = picasso.load(file)
            if (placeholder != null) request.placeholder(placeholder)
            request.into(target)
        } else {
            // Cancelling any pending Picasso load for this view keeps an earlier request from
            // filling it later; the view then shows the placeholder, or nothing when none was
            // given.
            picasso.cancelRequest(target)
            target.setImageDrawable(placeholder)
        }
    }
}
