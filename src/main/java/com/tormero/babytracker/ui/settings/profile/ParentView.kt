/*
 * Text view that shows the parent type stored in AppSettings and, on tap, lets the user pick
 * another one from a list dialog.
 */
package com.tormero.babytracker.ui.settings.profile

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.tormero.babytracker.R
import com.tormero.babytracker.services.AppSettings
import com.tormero.babytracker.ui.settings.SettingsModel.ParentType

// Shows who uses the app (AppSettings.parentType); a tap offers the choices.
class ParentView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs) {

    init {
        setOnClickListener {
            // The parent_names entries must follow the order of ParentType. The tapped index
            // selects the enum value, and refresh maps the ordinal back to a name.
            AlertDialog.Builder(context)
                .setItems(resources.getStringArray(R.array.parent_names)) { _, which ->
                    AppSettings.factory.getInstance().parentType = ParentType.values()[which]
                    refresh()
                }
                .show()
        }
        refresh()
    }

    fun refresh() {
        text = resources.getStringArray(R.array.parent_names)[AppSettings.factory.getInstance().parentType.ordinal]
    }
}
