/*
 * Shows a grid of per-month baby photos and sends each tap either to sharing an existing photo or
 * to adding one from the camera or the gallery. onCreateView puts the grid layout inside the base
 * tool view's content frame. onViewCreated then attaches PhotoGridAdapter, scrolls near the baby's
 * current month and may show a one-time help screen. Tapping a cell stores its index in
 * selectedPosition, which the source picker and both launchers read later, so that field must be
 * set before they run. Each launcher requests permissions first and shows a permissions dialog
 * when they are refused.
 */
package com.tormero.babytracker.ui.tools.gallery

import android.Manifest
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.GridView
import android.widget.ImageView
import com.dorderix.supads.activity.MainActivity
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.tormero.babytracker.R
import com.tormero.babytracker.R.id as ViewIds
import com.tormero.babytracker.ui.tools.BaseToolFragment
import com.tormero.babytracker.ui.tools.gallery.MonthlyPhotos.MonthlyPhotoDialog
import com.tormero.babytracker.ui.tools.gallery.MonthlyPhotos.MonthlyPhotoFragment
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsScreen
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.util.PermissionHelper
import com.tormero.babytracker.util.TimeUtils
import com.tormero.babytracker.util.ui.ActivityUtils
import com.tormero.babytracker.util.ui.FragmentNavigator
import android.os.Bundle
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import unnamed.JPmsUtl

class MonthlyPhotosFragment : BaseToolFragment() {

    override val title: String
        get() = getString(R.string.gallery_photos_by_month)

    /**
     * Scroll target applied first in onViewCreated; nothing here changes it from 0, so the grid
     * starts at the top unless the birthday-based scroll below replaces it.
     */
    private var initialPosition: Int = 0
    override val primaryColor: Int
        get() = R.color.gallery_primary
    override val darkColor: Int
        get() = R.color.gallery_dark

    private val analytics = AnalyticsTracker.Companion.getInstance()
    private val helpDialogPrefs = AppSettings.factory.getInstance()

    /**
     * Index of the last tapped cell, or -1 while none has been tapped in this instance;
     * onViewCreated reads the negative value to decide whether to auto-scroll.
     */
    private var selectedPosition: Int = -1

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The base view is asserted non-null; the child layout is inflated without attaching, then
        // added by hand to the tool_content frame.
        val baseToolView = super.onCreateView(inflater, container, savedInstanceState)!!
        val childLayout = inflater.inflate(R.layout.monthly_photos_fragment, container, false)

        baseToolView.findViewById<FrameLayout>(ViewIds.tool_content).addView(childLayout)

        analytics.trackScreen(activity, AnalyticsScreen.MONTHLY_PHOTOS)

        return baseToolView
    }

    override fun onViewCreated(
            view: View,
            savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)

        context?.let {
            showGalleryHelpDialog()

            val gridView: GridView = requireView().findViewById(ViewIds.monthlyPhotoGridView)
            gridView.adapter = PhotoGridAdapter(it)
            gridView.setOnItemClickListener({ _, _, position, _ -> onPhotoSelected(position) })

            gridView.clearChoices()
            gridView.setSelection(initialPosition)
            val babyRepository = BabyRepository.getInstance()
            val babyInfo = babyRepository.currentBaby
            // The grid auto-scrolls only when no cell has been picked and a birthday is known,
            // aiming four cells before the month age: a baby 10 months old gives setSelection(6)
            // instead of 10.
            if (selectedPosition < 0 && babyInfo.birthday != null) {
                val offset = 4
                val monthAge = TimeUtils.monthsSinceBirth()
                gridView.setSelection(monthAge - offset)
            }

            // The toolbar's floating action button is hidden on this screen.
            val fab = requireView().findViewById<ImageView>(ViewIds.fabInToolbar)
            fab.visibility = View.GONE
        }
    }

    override fun onStop() {
        activity?.let {
            ActivityUtils.showStatusBar(it)
            super.onStop()
        }
    }

    override fun onResume() {
        // The adapter data is refreshed on every resume, so photos saved from the screens opened
        // here appear once this fragment is shown again.
        val gridView: GridView = requireView().findViewById(ViewIds.monthlyPhotoGridView)
        (gridView.adapter as PhotoGridAdapter).notifyDataSetChanged()
        super.onResume()
    }

    private fun onPhotoSelected(position: Int) {
        // Clicks can arrive after the fragment is detached; returning early keeps requireView from
        // throwing.
        if (!isAdded) {
            return
        }

        val gridView: GridView = requireView().findViewById(ViewIds.monthlyPhotoGridView)
        val photoAdapter: PhotoGridAdapter = gridView.adapter as PhotoGridAdapter
        this.selectedPosition = position

        // A cell with a photo opens the share screen for that index; an empty cell offers a choice
        // between camera and gallery instead.
        val photoExists = photoAdapter.hasPhoto(position)

        if (photoExists) {
            val fragment = SharePhotoFragment.newInstance(position)
            FragmentNavigator.show(fragment, activity!!)
        } else {
            showSourcePicker()
        }
    }

    private fun showSourcePicker() {
        context?.let {
            val sheetView = layoutInflater.inflate(R.layout.photo_source_picker_bottom_sheet, null)
            val dialog = BottomSheetDialog(it)

            // Each option proceeds only when its JPmsUtl check returns true for the activity found
            // from the tapped view; otherwise the sheet stays open.
            sheetView.findViewById<ImageView>(ViewIds.cameraView).setOnClickListener { clicked ->
                if (!JPmsUtl.checkCam(MainActivity.getActivityFromView(clicked))) {
                    return@setOnClickListener
                }
                showCameraFragment()

                dialog.dismiss()
            }

            sheetView.findViewById<ImageView>(ViewIds.galleryView).setOnClickListener { clicked ->
                if (!JPmsUtl.checkSd(MainActivity.getActivityFromView(clicked))) {
                    return@setOnClickListener
                }
                showGalleryFragment(selectedPosition)
                dialog.dismiss()
            }

            dialog.setContentView(sheetView)
            dialog.show()
        }
    }

    private fun showCameraFragment() {
        // Runs on the main dispatcher, so the permission request and navigation happen on the UI
        // thread; camera and storage permissions must both be granted before MonthlyPhotoFragment
        // opens for selectedPosition.
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let {
                val permissions: Array<String> = arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                )
                if (PermissionHelper.requestPermissions(it, permissions)) {
                    val fragment = MonthlyPhotoFragment.factory.newInstance(selectedPosition)
                    FragmentNavigator.show(fragment, it)
                } else {
                    PermissionHelper.showPermissionsDialog(it)
                }
            }
        }
    }

    private fun showGalleryFragment(position: Int) {
        GlobalScope.launch(Dispatchers.Main) {
            activity?.let {
                // Unlike the camera path, only storage permission is requested before
                // MonthlyPhotoDialog opens for the given position.
                val permissions: Array<String> = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (PermissionHelper.requestPermissions(it, permissions)) {
                    val fragment = MonthlyPhotoDialog.factory.newInstance(position)
                    FragmentNavigator.show(fragment, it, false)
                } else {
                    PermissionHelper.showPermissionsDialog(it)
                }
            }
        }
    }

    private fun showGalleryHelpDialog() {
        val activity = activity
        // The flag is set before the help screen is shown, so later calls skip it as long as the
        // setting keeps its value; a missing activity skips both the flag and the screen.
        if (!helpDialogPrefs.monthlyPhotosHelpShown && activity != null) {
            //Show Help Dialog and set preference to true
            helpDialogPrefs.monthlyPhotosHelpShown = true

            val helpFragment = GalleryHelpFragment()
            FragmentNavigator.show(helpFragment, activity)
            analytics.trackEvent("gallery_help_dialog", AnalyticsAction.OPEN)
        }
    }

    companion object
}
