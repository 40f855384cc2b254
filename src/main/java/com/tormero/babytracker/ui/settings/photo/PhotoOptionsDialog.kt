/*
 * The actions are set through onChangeClick and onRemoveClick and are read when an item is tapped,
 * so they may be set before or after show.
 */
package com.tormero.babytracker.ui.settings.photo

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import com.tormero.babytracker.R

// Offers to replace or remove the existing profile photo.
class PhotoOptionsDialog(private val activity: FragmentActivity) {
    private var changeAction: () -> Unit = {}
    private var removeAction: () -> Unit = {}

    fun onChangeClick(action: () -> Unit) { changeAction = action }

    fun onRemoveClick(action: () -> Unit) { removeAction = action }

    fun show() {
        // Index 0 runs the change action and any other index, here only 1, runs the remove action.
        // Cancel runs neither.
        val items = arrayOf(activity.getString(R.string.photo_change), activity.getString(R.string.photo_remove))
        AlertDialog.Builder(activity)
            .setItems(items) { _, which -> if (which == 0) changeAction() else removeAction() }
            .setNegativeButton(R.string.app_cancel, null)
            .show()
    }
}
