/*
 * The text is the name in R.array.gender_names at the ordinal of the stored gender. A chosen item
 * goes to onGenderChangeListener, and then the text is read back from the repository.
 */
package com.tormero.babytracker.ui.settings.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.tormero.babytracker.R
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.ui.settings.baby.Gender

// Shows the current baby's gender; a tap offers the choices.
class GenderView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {
    var onGenderChangeListener: (Gender) -> Unit = {}

    init {
        setOnClickListener {
            val names = resources.getStringArray(R.array.gender_names)
            // The tapped index is used as an ordinal, so the names array must follow NONE, BOY,
            // GIRL; index 2 gives GIRL.
            AlertDialog.Builder(context)
                .setItems(names) { _, which ->
                    onGenderChangeListener(Gender.values()[which])
                    refresh()
                }
                .show()
        }
        refresh()
    }

    fun refresh() {
        // A baby with no gender shows the name for NONE.
        val gender = BabyRepository.getInstance().currentBaby.gender ?: Gender.NONE
        text = resources.getStringArray(R.array.gender_names)[gender.ordinal]
    }
}
