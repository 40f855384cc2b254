/*
 * newInstance returns a gallery picker that stores the chosen image as the profile photo through
 * saveProfilePhoto.
 */
package com.tormero.babytracker.ui.settings.photo.source

import android.graphics.Bitmap
import androidx.fragment.app.Fragment
import com.tormero.babytracker.ui.common.PhotoPickerDialog

object GalleryFragmentFactory {
    fun newInstance(): Fragment = ProfileGalleryFragment()
}

class ProfileGalleryFragment : PhotoPickerDialog() {
    override fun onPhotoSelected(bitmap: Bitmap) = saveProfilePhoto(this, bitmap)
}
