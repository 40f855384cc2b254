/*
 * When the view is first created, this asks a camera app to write a photo to one fixed file in app
 * storage, shared through a FileProvider content URI. When the camera returns, the file is decoded
 * and passed, with a fresh content URI for the same file, to the subclass's onPhotoSelected. A
 * cancelled capture or an unreadable file pops the back stack instead. Subclasses may override
 * clearViewCache and findCachedView.
 */
package com.tormero.babytracker.ui.common

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import java.io.File

// Full-screen step that takes a photo with the camera app and hands it to onPhotoSelected.
abstract class PhotoPickerFragment : Fragment() {

    /**
     * Computed again on each access and needs an attached context. Every capture writes the same
     * export/camera_photo.jpg, replacing the previous one.
     */
    private val photoFile: File get() = File(requireContext().filesDir, "export/camera_photo.jpg")

    abstract fun onPhotoSelected(bitmap: Bitmap, contentUri: Uri?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.photo_picker_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        if (savedInstanceState != null) return
        // Creates the export folder, which may not exist yet, before the camera is given a path
        // inside it.
        photoFile.parentFile?.mkdirs()
        val uri = FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, photoFile)
        // EXTRA_OUTPUT makes the camera app save the full image to the URI, and the write grant
        // lets it write there.
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            .putExtra(MediaStore.EXTRA_OUTPUT, uri)
            .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        startActivityForResult(intent, REQUEST_CODE)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode != REQUEST_CODE) return
        // decodeFile returns null when the file is missing or is not an image.
        val bitmap = if (resultCode == Activity.RESULT_OK) BitmapFactory.decodeFile(photoFile.path) else null
        if (bitmap != null) {
            onPhotoSelected(bitmap, FileProvider.getUriForFile(requireContext(), FILE_PROVIDER_AUTHORITY, photoFile))
        } else {
            parentFragmentManager.popBackStack()
        }
    }

    open fun clearViewCache() {}

    /**
     * Returns null when the fragment has no view, either before it is created or after it is
     * destroyed.
     */
    open fun findCachedView(id: Int): View? = view?.findViewById(id)

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    companion object {
        const val FILE_PROVIDER_AUTHORITY = "com.tormero.babytracker.fileprovider"
        private const val REQUEST_CODE = 292
    }
}
