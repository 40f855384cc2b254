/*
 * Robolectric tests of the monthly photos grid and its screens. Camera and storage permissions are
 * granted before each test. top() follows navigation by reading whichever fragment sits in the
 * full screen container. addPhoto taps an empty month, picks a source in the bottom sheet, and
 * returns a result to the activity that was started. It then waits until the share screen opens.
 * The tests cover the first-run help, month labels, a gallery photo added and deleted, sharing a
 * camera photo, and an interrupted permission request.
 */
package com.tormero.babytracker.ui.tools

import android.Manifest
import android.app.Activity
import android.app.PendingIntent
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.GridView
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.services.ShareReceiver
import com.tormero.babytracker.ui.tools.ToolScreens.click
import com.tormero.babytracker.ui.tools.gallery.GalleryHelpFragment
import com.tormero.babytracker.ui.tools.gallery.MonthlyPhotosFragment
import com.tormero.babytracker.ui.tools.gallery.SharePhotoFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MonthlyPhotosTest {
    /**
     * The getter reads the application on every access instead of holding one instance.
     */
    private val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun grant() = shadowOf(context).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The !! makes a test fail at once if the container is empty.
     */
    private fun top(activity: FragmentActivity) = activity.supportFragmentManager.findFragmentById(R.id.full_screen_container)!!

    private fun writePhoto(file: File) {
        file.parentFile!!.mkdirs()
        // A small real PNG is written, so the file can be decoded as an image.
        file.outputStream().use { Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Taps a month without a photo, picks the source in the bottom sheet and answers the camera/gallery app with a photo. */
    private fun addPhoto(activity: FragmentActivity, grid: GridView, month: Int, source: Int, answer: (Intent) -> Intent?) {
        grid.performItemClick(null, month, 0)
        ToolScreens.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(source).performClick()
        ToolScreens.idle()
        // The started request is kept so the result is delivered to that same request. answer also
        // receives it, so a caller can inspect it.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer(request))
        // The loop makes at most 101 rounds about 20 ms apart, roughly two seconds. If the share
        // screen never opens, the loop ends quietly and later assertions fail instead.
        for (i in 0..100) { // the photo is saved in the background, then the share screen opens
            shadowOf(Looper.getMainLooper()).idle()
            if (top(activity) is SharePhotoFragment) break
            Thread.sleep(20)
        }
        ToolScreens.idle()
    }

    @Test
    fun firstRunHelpTheLabelledMonthsAndAGalleryPhotoShownThenDeleted() {
        val grid = ToolScreens.open(::MonthlyPhotosFragment)
        val activity = grid.requireActivity()
        assertTrue(top(activity) is GalleryHelpFragment)
        // The help flag is already set while the help is on screen.
        assertTrue(AppSettings.factory.getInstance().monthlyPhotosHelpShown)
        click(top(activity).requireView(), R.id.doneButton)
        // Done returns to the same grid fragment instance.
        assertSame(grid, top(activity))

        val months = grid.requireView().findViewById<GridView>(R.id.monthlyPhotoGridView)
        fun label(month: Int) = months.adapter.getView(month, null, months).findViewById<TextView>(R.id.monthlyPhotoText).text.toString()
        // 63 month cells, where month 14 is 12 + 2 and reads "1 year and 2 months".
        assertEquals(63, months.adapter.count)
        assertEquals("Just born", label(0))
        assertEquals("1 year and 2 months", label(14))

        val picked = File(context.cacheDir, "picked.png").also(::writePhoto)
        // The gallery answer carries the picked file's Uri as data.
        addPhoto(activity, months, 2, R.id.galleryView) { Intent().setData(Uri.fromFile(picked)) }
        // The photo is copied to month 2's file in BabyPhotoStore.
        val saved = BabyPhotoStore.getInstance(context).getMonthlyPhotoFile(2)
        assertTrue(saved.exists())
        val share = top(activity) as SharePhotoFragment
        // Right after adding, the share screen offers no delete.
        assertEquals(View.GONE, share.requireView().findViewById<View>(R.id.deleteButton).visibility)
        click(share.requireView(), R.id.doneButton)
        assertSame(grid, top(activity))

        months.performItemClick(null, 2, 0) // a month with its photo opens the share screen, which can delete it
        ToolScreens.idle()
        // Deleting removes the stored file and returns to the grid.
        click(top(activity).requireView(), R.id.deleteButton)
        assertFalse(saved.exists())
        assertSame(grid, top(activity))
    }

    @Test
    fun aCameraPhotoIsSharedThroughTheChooser() {
        // Marks the help as shown, so the grid opens directly.
        AppSettings.factory.getInstance().monthlyPhotosHelpShown = true
        val grid = ToolScreens.open(::MonthlyPhotosFragment)
        val activity = grid.requireActivity()
        val months = grid.requireView().findViewById<GridView>(R.id.monthlyPhotoGridView)
        // The camera answer returns no data. The test writes the photo to export/camera_photo.jpg
        // itself, and month 0's file is then expected to exist.
        addPhoto(activity, months, 0, R.id.cameraView) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, it.action)
            writePhoto(File(context.filesDir, "export/camera_photo.jpg"))
            null
        }
        assertTrue(BabyPhotoStore.getInstance(context).getMonthlyPhotoFile(0).exists())

        click(top(activity).requireView(), R.id.moreButton)
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        assertEquals(Intent.ACTION_SEND, chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.action)
        val shareReceiver = Intent(context, ShareReceiver::class.java) // tells which app was chosen
        // With FLAG_NO_CREATE, getBroadcast returns null unless a matching PendingIntent with
        // request code 1005 already exists, so this checks that sharing created one.
        assertNotNull(PendingIntent.getBroadcast(context, 1005, shareReceiver, PendingIntent.FLAG_NO_CREATE))
        // Sharing writes an export copy of the photo.
        assertTrue(File(context.filesDir, "export/monthly_photo.jpg").exists())
    }

    @Test
    fun anInterruptedPermissionRequestOpensNoCamera() {
        // Denies the permissions granted in grant.
        shadowOf(context).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        AppSettings.factory.getInstance().monthlyPhotosHelpShown = true
        val grid = ToolScreens.open(::MonthlyPhotosFragment)
        val activity = grid.requireActivity()
        grid.requireView().findViewById<GridView>(R.id.monthlyPhotoGridView).performItemClick(null, 0, 0)
        ToolScreens.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.cameraView).performClick()
        ToolScreens.idle()
        // the system ends an interrupted request with empty results
        activity.supportFragmentManager.findFragmentByTag("PermissionsFragment")!!
            .onRequestPermissionsResult(290, emptyArray(), IntArray(0))
        // The empty results for request code 290 are delivered straight to PermissionsFragment, as
        // on an interrupted request.
        ToolScreens.idle()
        // No camera screen opens. The grid stays on top and a dialog shows the
        // permissions-required message.
        assertSame(grid, top(activity))
        assertEquals(context.getString(R.string.permissions_required),
            ShadowDialog.getLatestDialog().findViewById<TextView>(android.R.id.message).text.toString())
    }
}
