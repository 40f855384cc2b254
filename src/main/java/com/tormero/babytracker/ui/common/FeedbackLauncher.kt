package com.tormero.babytracker.ui.common

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.tormero.babytracker.R

// Opens the user's e-mail app with a message to the developers; source names where it was opened from.
class FeedbackLauncher(private val context: Context, private val source: String) {

    fun open() {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.feedback_email)))
            .putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " " + source)
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.feedback_send)))
    }
}
