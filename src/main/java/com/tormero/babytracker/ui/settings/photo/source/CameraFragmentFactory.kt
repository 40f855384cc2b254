/*
 * newInstance returns a camera picker whose result goes to saveProfilePhoto, a helper that the
 * gallery picker in this package also uses.
 */
package com.tormero.babytracker.ui.settings.photo.source

import android.graphics.Bitmap
import android.net.Uri
import androidx.fragment.app.Fragment
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.ui.common.PhotoPickerFragment

object CameraFragmentFactory {
    fun newInstance(): Fragment = ProfileCameraFragment()
}

class ProfileCameraFragment : PhotoPickerFragment() {
    /**
     * The content URI is ignored; only the decoded bitmap is stored.
     */
    override fun onPhotoSelected(bitmap: Bitmap, contentUri: Uri?) = saveProfilePhoto(this, bitmap)
}

// Stores the picked photo as the current baby's profile photo and closes the picker.
internal fun saveProfilePhoto(fragment: Fragment, bitmap: Bitmap) {
    BabyPhotoStore.factory.create(fragment.requireContext()).saveProfilePhoto(bitmap)
    // Published after the photo is stored; the picker then leaves the back stack.
    EventBus.getInstance().publish(AppEvent.EventNames.photoChanged())
    fragment.parentFragmentManager.popBackStack()
}
