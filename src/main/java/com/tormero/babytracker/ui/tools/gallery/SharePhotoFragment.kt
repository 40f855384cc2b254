/*
 * Shows one month's labeled baby photo and lets the user delete it or share a rendered image of
 * it. The month and delete-button visibility come from the arguments built in newInstance and are
 * read in onCreateView and onViewCreated. onViewCreated must create photoService before
 * setupButtons wires the click handlers that use it. Each share path captures the
 * PhotoWithLabelView as a bitmap, exports it to a file through BabyPhotoStore and exposes it as a
 * content URI from the app's FileProvider. It then starts an Intent: aimed straight at Instagram,
 * a chooser listing mail apps, or a general chooser.
 */
package com.tormero.babytracker.ui.tools.gallery

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.LabeledIntent
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import com.tormero.babytracker.R
import com.tormero.babytracker.R.id as ViewIds
import com.tormero.babytracker.services.BabyPhotoStore
import com.tormero.babytracker.services.ShareReceiver
import com.tormero.babytracker.services.analytics.AnalyticsAction
import com.tormero.babytracker.services.analytics.AnalyticsScreen
import com.tormero.babytracker.services.analytics.AnalyticsTracker
import com.tormero.babytracker.ui.tools.gallery.view.PhotoWithLabelView
import com.tormero.babytracker.util.ui.ActivityUtils
import com.tormero.babytracker.util.ui.FragmentNavigator
import com.tormero.babytracker.util.ui.ViewCapture
import java.io.File

class SharePhotoFragment : Fragment() {

    companion object {
        /**
         * Only monthNumber and hideDeleteButton go into the bundle, under the same keys
         * onCreateView and onViewCreated read back, so those key strings must stay in step.
         */
        fun newInstance(monthNumber: Int, photoUri: Uri? = null, hideDeleteButton: Boolean = false) : SharePhotoFragment {
            val fragment = SharePhotoFragment()

            val bundle = Bundle()
            bundle.putInt("SharePhotoFragment.EXTRA_MONTH_NUMBER", monthNumber)
            bundle.putBoolean("TakePhotoFragment.EXTRA_HIDE_DELETE_BUTTON", hideDeleteButton)

            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Month used both for the displayed label and for deletion; stays 0 when no arguments were
     * supplied.
     */
    private var monthNumber = 0
    /**
     * Assigned in onViewCreated; the button handlers read it, so any use before that point throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var photoService : BabyPhotoStore
    private val analyticsTracker = AnalyticsTracker.getInstance()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?) : View {
        val view = inflater.inflate(R.layout.photo_share, container, false)

        FragmentNavigator.setStatusBarColor(this, R.color.gallery_dark)

        // getInt yields 0 for a missing key, and the elvis covers null arguments, so both cases
        // end at month 0.
        monthNumber = arguments?.getInt("SharePhotoFragment.EXTRA_MONTH_NUMBER") ?: 0

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Created before setupButtons so every click handler sees an initialized store; context!!
        // throws if the fragment is not attached.
        photoService = BabyPhotoStore.factory.create(context!!)

        setupButtons()

        val photoView = view.findViewById<PhotoWithLabelView>(ViewIds.photoWithLabel)
        photoView.setMonth(monthNumber)

        // The safe call makes this a Boolean?, hence the comparison with true: null arguments keep
        // the delete button visible.
        if (arguments?.getBoolean("TakePhotoFragment.EXTRA_HIDE_DELETE_BUTTON", false) == true) {
            view.findViewById<AppCompatButton>(ViewIds.deleteButton).visibility = View.GONE
        }

        analyticsTracker.trackScreen(this.activity, AnalyticsScreen.SHARE_PHOTO)
    }

    override fun onDestroy() {
        // Restoring the status bar needs the hosting activity.
        val activity = activity ?: return
        ActivityUtils.showStatusBar(activity)
        super.onDestroy()
    }
    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun setupButtons() {
        // The context is captured once here and passed to each share handler; without an attached
        // context no button gets a listener.
        val context = context ?: return

        requireView().findViewById<AppCompatButton>(ViewIds.doneButton).setOnClickListener {
            FragmentNavigator.goBack(this)
        }

        // Deletes the stored photo for the current month, then leaves the screen.
        requireView().findViewById<AppCompatButton>(ViewIds.deleteButton).setOnClickListener {
            photoService.deleteMonthlyPhoto(monthNumber)
            FragmentNavigator.goBack(this)
        }

        requireView().findViewById<LinearLayout>(ViewIds.instagramButton).setOnClickListener { shareToInstagram(context) }

        requireView().findViewById<LinearLayout>(ViewIds.mailButton).setOnClickListener { sharePhotoByEmail(context) }

        requireView().findViewById<LinearLayout>(ViewIds.moreButton).setOnClickListener { shareWithAnyApp(context) }
    }

    /**
     * The installed check comes first because the intent below is restricted to one package, so
     * starting it without Instagram present would find no receiving activity.
     */
    private fun shareToInstagram(context: Context) {
        if (!isInstagramInstalled(context)) {
            Toast.makeText(context, R.string.share_instagram_not_installed, Toast.LENGTH_SHORT).show()
            analyticsTracker.trackEvent("monthly_photo_share", AnalyticsAction.FAILURE, "instagram not installed")
            return
        }

        val photoView = requireView().findViewById<PhotoWithLabelView>(ViewIds.photoWithLabel)
        // Capturing the view rather than the raw photo means the shared image includes the month
        // label as drawn on screen.
        val photoBitmap = ViewCapture.capture(photoView)
        val file = photoService.exportPhoto(photoBitmap)
        // getUriForFile throws IllegalArgumentException if the exported file is not under a path
        // configured for this authority.
        val uri = FileProvider.getUriForFile(context, "com.tormero.babytracker.fileprovider", file)

        Intent(Intent.ACTION_SEND).apply {
            setType("image/*")
            putExtra(Intent.EXTRA_STREAM, uri)
            setPackage("com.instagram.android")
        }.also {
            startActivity(it)
            analyticsTracker.trackEvent("monthly_photos", AnalyticsAction.SHARE, "instagram")
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, and that
     * exception is the not-installed signal.
     */
    private fun isInstagramInstalled(context: Context) : Boolean {
        return try {
            context.packageManager.getApplicationInfo("com.instagram.android", 0)
            true
        } catch (e: PackageManager.NameNotFoundException) {
            false
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private fun sharePhotoByEmail(context: Context) {
        val photoView = requireView().findViewById<PhotoWithLabelView>(ViewIds.photoWithLabel)
        val photoBitmap = ViewCapture.capture(photoView)
        val file = photoService.exportPhoto(photoBitmap)

        // Below API 21 a single generic email intent goes through a plain chooser; on newer
        // versions a chooser built from one intent per mail app is used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            sendEmailIntent(context, file)
        } else {
            sendEmailChooser(context, file)
        }
    }

    private fun sendEmailIntent(context: Context, file: File) {
        val uri = FileProvider.getUriForFile(context, "com.tormero.babytracker.fileprovider", file)

        val simpleEmailIntent = Intent(Intent.ACTION_SEND)
        simpleEmailIntent.type = "vnd.android.cursor.dir/email"
        simpleEmailIntent.putExtra(Intent.EXTRA_EMAIL, arrayOf(" "))
        simpleEmailIntent.putExtra(Intent.EXTRA_STREAM, uri)
        simpleEmailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject))

        // Started through the passed context rather than the fragment, and no analytics event is
        // recorded on this path.
        context.startActivity(Intent.createChooser(simpleEmailIntent, context.getString(R.string.share_send_email)))
    }

    /**
     * Example: if three mail apps resolve, the third becomes the chooser's main intent and the
     * other two go in EXTRA_INITIAL_INTENTS, so all three are offered. With none, only a toast is
     * shown.
     */
    private fun sendEmailChooser(context: Context, file: File) {
        val emailResolvers = getEmailResolvers(context)
        // One labeled intent per email app, each carrying the photo as attachment
        val intents: MutableList<LabeledIntent> = ArrayList()
        for (resInfo in emailResolvers) {
            val emailIntent = buildEmailIntent(context, file, resInfo)
            intents.add(emailIntent)
        }

        if (intents.isNotEmpty()) {
            val lastIntent = intents.removeAt(intents.size - 1)
            val chooser = Intent.createChooser(lastIntent, context.getString(R.string.share_send_email))
            chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intents.toTypedArray())
            context.startActivity(chooser)
            analyticsTracker.trackEvent("monthly_photos", AnalyticsAction.SHARE, "email")
        } else {
            Toast.makeText(context, R.string.settings_no_email_error, Toast.LENGTH_SHORT).show()
        }
    }

    private fun getEmailResolvers(context: Context) : List<ResolveInfo> {
        // The mailto query finds apps that handle email addresses; its results are used only for
        // their package, activity, label and icon.
        val intent = Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", " ", null))
        intent.putExtra(Intent.EXTRA_SUBJECT, "-")
        return context.packageManager.queryIntentActivities(intent, 0)
    }

    private fun buildEmailIntent(context: Context, file: File, resInfo: ResolveInfo) : LabeledIntent {
        val uris = ArrayList<Uri>()

        val uri = FileProvider.getUriForFile(context, "com.tormero.babytracker.fileprovider", file)
        uris.add(uri)

        val intent = Intent(Intent.ACTION_SEND_MULTIPLE)
        // Setting the component pins this intent to one resolved mail activity, while
        // ACTION_SEND_MULTIPLE carries the photo as a one-element URI list.
        intent.component = ComponentName(resInfo.activityInfo.packageName, resInfo.activityInfo.name)
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(" "))
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject))
        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
        // The resolver's label and icon make each entry in the chooser appear as that mail app.
        return LabeledIntent(intent, resInfo.activityInfo.packageName, resInfo.loadLabel(context.packageManager), resInfo.icon)
    }

    private fun shareWithAnyApp(context: Context) {
        // The photo is captured and exported when the button is tapped, before the chooser
        // appears.
        startActivity(createChooser(context, createShareIntent(context)))
    }

    private fun createShareIntent(context: Context) : Intent {
        val photoView = requireView().findViewById<PhotoWithLabelView>(ViewIds.photoWithLabel)
        val photoBitmap = ViewCapture.capture(photoView)
        val file = photoService.exportPhoto(photoBitmap)
        val uri = FileProvider.getUriForFile(context, "com.tormero.babytracker.fileprovider", file)

        return Intent(Intent.ACTION_SEND).apply {
            type = "image/*"
            putExtra(Intent.EXTRA_STREAM, uri)
            putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.share_subject));
        }
    }

    private fun createChooser(context: Context, shareIntent: Intent) : Intent {
        // The three-argument createChooser with an IntentSender exists only from API 22. Below
        // that, the share event is recorded as soon as the chooser is built. From API 22 on, the
        // platform sends the PendingIntent to ShareReceiver once the user picks a target.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            analyticsTracker.trackEvent("monthly_photos", AnalyticsAction.SHARE, "all_apps")
            return Intent.createChooser(shareIntent, context.getString(R.string.share_photo))
        } else {
            val intent = Intent(context, ShareReceiver::class.java)
            // The broadcast PendingIntent targets ShareReceiver explicitly, with 1005 as its
            // request code.
            val pi = PendingIntent.getBroadcast(context, 1005 /* Request Code */, intent, 0)

            val title = context.getString(R.string.share_photo)
            return Intent.createChooser(shareIntent, title, pi.intentSender)
        }
    }
}
