/*
 * When the view is first created, this opens the system content picker for images. The result
 * comes back to onActivityResult, which decodes the chosen image and passes it to the subclass's
 * onPhotoSelected. If nothing usable comes back, it pops the back stack instead. Subclasses may
 * override clearViewCache, which runs after the view is destroyed.
 */
package com.tormero.babytracker.ui.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R

// Step that lets the user pick an image from the gallery and hands it to onPhotoSelected.
abstract class PhotoPickerDialog : Fragment() {

    abstract fun onPhotoSelected(bitmap: Bitmap)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.photo_picker_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // A non-null state means the fragment is being recreated and the picker was already
        // opened, so it is not opened again.
        if (savedInstanceState != null) return
        val intent = Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        val uri = data?.data
        val bitmap = if (resultCode == Activity.RESULT_OK && uri != null) {
            // use closes the stream. A null stream or an image that cannot be decoded gives null,
            // which leads to the back-stack branch.
            requireContext().contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } else null
        if (bitmap != null) onPhotoSelected(bitmap) else parentFragmentManager.popBackStack()
    }

    open fun clearViewCache() {}

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        private const val REQUEST_CODE = 293
    }
}
