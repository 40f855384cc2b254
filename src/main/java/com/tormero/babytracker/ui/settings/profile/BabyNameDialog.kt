/*
 * Builds and shows an alert dialog that asks for a baby's name, either for a new baby or for
 * renaming the current one, with the title and button text set by the mode. The positive button is
 * rewired after the dialog is shown so that tapping it checks the name against the baby repository
 * first. When the name is valid, the keyboard is hidden, onNameConfirmed receives the name and the
 * dialog closes. When it is invalid, the error appears on the input and the dialog stays open.
 * Typing clears any shown error.
 */
package com.tormero.babytracker.ui.settings.profile

import android.content.Context
import android.content.DialogInterface
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatEditText
import com.tormero.babytracker.R
import com.tormero.babytracker.services.baby.BabyRepository
import com.tormero.babytracker.util.TimeUtils

class BabyNameDialog @JvmOverloads constructor(
    private val context: Context,
    private val mode: DialogMode = DialogMode.ADD_BABY,
    private val initialName: String = ""
) {

    enum class DialogMode { ADD_BABY, CHANGE_BABY }

    private val profileRepository = BabyRepository.getInstance()
    private val nameInput: EditText
    private val dialog: AlertDialog

    /**
     * Defaults to a no-op; callers assign it before the user can confirm.
     */
    var onNameConfirmed: (String) -> Unit = {}

    init {
        val dialogView = LayoutInflater.from(context).inflate(R.layout.add_baby_dialog, null, false)
        nameInput = dialogView.findViewById<AppCompatEditText>(R.id.nameEditText)
        // The watcher is attached before the initial text is set, so setting it also clears any
        // error.
        nameInput.addTextChangedListener(createNameWatcher())
        nameInput.setText(initialName)
        dialogView.findViewById<TextView>(R.id.babyNameHeader).text = getTitleText()

        dialog = AlertDialog.Builder(context)
            .setNegativeButton(context.getString(R.string.app_cancel)) { _, _ -> dismissKeyboard() }
            .setPositiveButton(getButtonText(), null)
            .setView(dialogView)
            .create()
            .apply {
                setOnShowListener {
                    getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                        confirmName()
                    }
                }
            }
    }

    private fun getTitleText(): String = when (mode) {
        DialogMode.ADD_BABY -> context.getString(R.string.settings_profile_new_baby)
        DialogMode.CHANGE_BABY -> context.getString(R.string.settings_profile_add_name)
    }

    private fun getButtonText(): String = when (mode) {
        DialogMode.ADD_BABY -> context.getString(R.string.app_add)
        DialogMode.CHANGE_BABY -> context.getString(R.string.app_save)
    }

    /**
     * The text is taken as typed, with no trimming, so the emptiness and duplicate checks see
     * exactly what was entered.
     */
    private fun confirmName() {
        val babyName = nameInput.text.toString()
        val validationError = validateName(babyName)

        if(validationError != null) {
            nameInput.error = validationError
        } else {
            dismissKeyboard()
            onNameConfirmed(babyName)
            dialog.dismiss()
        }
    }

    // Returns an error message when the name is invalid, null when it is valid.
    private fun validateName(babyName: String): String? {
        // The first matching branch wins. For example, in CHANGE_BABY an empty name fails only
        // when babyCount is 2 or more; with one baby, an empty name passes. A name matching the
        // current baby's own id is allowed, so saving an unchanged name succeeds. In ADD_BABY, any
        // empty name or any existing match is rejected.
        val existingBaby = profileRepository.findByName(babyName)
        val babyCount = profileRepository.babyCount

        return when {
            mode == DialogMode.CHANGE_BABY && babyName.isEmpty() && babyCount >= 2 ->
                context.getString(R.string.settings_profile_add_name_error)
            mode == DialogMode.CHANGE_BABY && existingBaby != null &&
                    existingBaby.id != profileRepository.currentBabyId() ->
                context.getString(R.string.settings_profile_name_exist_error)
            mode == DialogMode.ADD_BABY && babyName.isEmpty() ->
                context.getString(R.string.settings_profile_add_name_error)
            mode == DialogMode.ADD_BABY && existingBaby != null ->
                context.getString(R.string.settings_profile_name_exist_error)
            else -> null
        }
    }

    private fun dismissKeyboard() {
        // Runs on both cancel and successful confirm, and also hides the cursor so the field no
        // longer looks active.
        TimeUtils.hideKeyboard(nameInput, context)
        nameInput.isCursorVisible = false
    }

    fun showDialog() {
        dialog.show()
        // Focus is requested after show so the field exists in a visible window, and then the soft
        // keyboard state is toggled.
        nameInput.requestFocus()
        val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0)
    }

    private fun createNameWatcher(): TextWatcher {
        return object : TextWatcher {
            /**
             * Any validation error clears as soon as the text changes.
             */
            override fun afterTextChanged(s: Editable?) { nameInput.error = null }
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        }
    }
}
