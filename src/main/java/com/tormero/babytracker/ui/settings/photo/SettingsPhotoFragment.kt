/*
 * Shows the baby's profile photo in settings and lets the user replace or remove it. Tapping the
 * photo opens a replace/remove dialog when a stored photo file exists, or a camera/gallery picker
 * when it does not. Each source runs its own check and permission request before opening the
 * matching fragment. The fragment listens on the shared event bus for photo changes and removals
 * while its view exists, and reloads the image on each one.
 */
package com.tormero.babytracker.ui.settings.photo

import android.Manifest
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.dorderix.supads.activity.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tormero.babytracker.R
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.events.EventListener
import com.tormero.babytracker.ui.settings.photo.source.CameraFragmentFactory
import com.tormero.babytracker.ui.settings.photo.source.GalleryFragmentFactory
import com.tormero.babytracker.ui.tools.gallery.images.GalleryImageLoader
import com.tormero.babytracker.util.PermissionHelper
import com.tormero.babytracker.util.ui.FragmentNavigator
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.JPmsUtl

class SettingsPhotoFragment : Fragment(), EventListener {

    /**
     * Subscribed in onViewCreated and unsubscribed in onDestroyView, so each view instance holds
     * one pair of subscriptions.
     */
    private val eventBus = EventBus.getInstance()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.setting_photo_fragment, container, false)

    /**
     * Loads the current photo first, then subscribes, so any later photoChanged or photoRemoved
     * event reloads the image.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        loadPhotoIntoView()
        view.findViewById<ImageView>(R.id.photoView).setOnClickListener {
            showPhotoOptions()
        }
        eventBus.subscribe(this, AppEvent.EventNames.photoChanged())
        eventBus.subscribe(this, AppEvent.EventNames.photoRemoved())
    }

    private fun loadPhotoIntoView() {
        // Returns quietly when the fragment is detached; requireView below assumes the view still
        // exists.
        val ctx = context ?: return
        GalleryImageLoader.loadProfilePhoto(Picasso.with(ctx), requireView().findViewById(R.id.photoView))
    }

    private fun showPhotoOptions() {
        val ctx = context ?: return
        val photoFile = BabyPhotoStore.factory.create(ctx).getProfilePhotoFile()

        // The choice rests only on whether the stored profile photo file exists on disk, not on
        // what the image view shows.
        if(photoFile.exists()) showRemovePhotoDialog() else showPhotoSourcePicker()
    }

    // Shown when a photo already exists: offer to replace it or delete it.
    private fun showRemovePhotoDialog() {
        val activity = activity ?: return
        val optionsDialog = PhotoOptionsDialog(activity)
        optionsDialog.onChangeClick { showPhotoSourcePicker() }
        optionsDialog.onRemoveClick { removeProfilePhoto() }
        optionsDialog.show()
    }

    // Lets the user choose the camera or the gallery as the photo source.
    private fun showPhotoSourcePicker() {
        val ctx = context ?: return
        // A null root is used because the bottom sheet supplies the container when setContentView
        // is called.
        val sheetView = layoutInflater.inflate(R.layout.photo_source_picker_bottom_sheet, null)
        val bottomSheet = BottomSheetDialog(ctx)

        // When JPmsUtl.checkCam returns false the tap does nothing and the sheet stays open; the
        // gallery button below follows the same pattern with checkSd.
        sheetView.findViewById<ImageView>(R.id.cameraView).setOnClickListener { view ->
            if(!JPmsUtl.checkCam(MainActivity.getActivityFromView(view))) return@setOnClickListener
            showCameraFragmentOrAskPermission()
            bottomSheet.dismiss()
        }
        sheetView.findViewById<ImageView>(R.id.galleryView).setOnClickListener { view ->
            if(!JPmsUtl.checkSd(MainActivity.getActivityFromView(view))) return@setOnClickListener
            showGalleryFragment()
            bottomSheet.dismiss()
        }

        bottomSheet.setContentView(sheetView)
        bottomSheet.show()
    }

    private fun removeProfilePhoto() {
        val ctx = context ?: return
        BabyPhotoStore.factory.create(ctx).deleteProfilePhoto()
        // Notifies photoChanged subscribers, then reloads this view directly rather than waiting
        // for an event.
        eventBus.publish(AppEvent.EventNames.photoChanged())
        loadPhotoIntoView()
    }

    /**
     * Runs on the main dispatcher, and the activity is read again inside the coroutine because the
     * fragment may have detached after the tap; the camera needs both CAMERA and
     * WRITE_EXTERNAL_STORAGE.
     */
    private fun showCameraFragmentOrAskPermission() = GlobalScope.launch(Dispatchers.Main) {
        val activity = activity ?: return@launch
        val required = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        if(PermissionHelper.requestPermissions(activity, required)) {
            FragmentNavigator.show(CameraFragmentFactory.newInstance(), activity)
        } else {
            // Reached when the permissions are not granted, so the user gets an explanation
            // instead of the camera.
            PermissionHelper.showPermissionsDialog(activity)
        }
    }

    private fun showGalleryFragment() = GlobalScope.launch(Dispatchers.Main) {
        val activity = activity ?: return@launch
        // The gallery path asks only for WRITE_EXTERNAL_STORAGE.
        if(PermissionHelper.requestPermissions(activity, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))) {
            FragmentNavigator.show(GalleryFragmentFactory.newInstance(), activity, false)
        } else {
            PermissionHelper.showPermissionsDialog(activity)
        }
    }

    override fun onEvent(event: String) {
        // Events can arrive after the fragment is removed; skipping them keeps loadPhotoIntoView
        // away from a missing view.
        if(!isAdded) return
        loadPhotoIntoView()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        eventBus.unsubscribe(this)
    }

    companion object
}
