/*
 * Unlike the other profile views, it does not fill its text when created. refresh must be called
 * to show the name and clear any error.
 */
package com.tormero.babytracker.ui.settings.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import com.tormero.babytracker.services.baby.BabyRepository

// Shows the current baby's name; a tap opens BabyNameDialog to change it.
class NameView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var nameChangeListener: (String) -> Unit = {}

    init {
        setOnClickListener {
            val dialog = BabyNameDialog(context, BabyNameDialog.DialogMode.CHANGE_BABY, text.toString())
            // The confirmed name goes only to nameChangeListener; the text changes on the next
            // refresh.
            dialog.onNameConfirmed = { nameChangeListener(it) }
            dialog.showDialog()
        }
    }

    fun refresh() {
        text = BabyRepository.getInstance().currentBaby.name
        error = null
    }

    fun showError(message: String) {
        error = message
    }
}
