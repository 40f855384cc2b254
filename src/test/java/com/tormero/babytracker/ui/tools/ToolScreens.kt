package com.tormero.babytracker.ui.tools

import android.app.Dialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.tormero.babytracker.R
import com.tormero.babytracker.core.CoreTestApp
import com.tormero.babytracker.db.model.BabyRecord
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.records.RecordRepository
import com.tormero.babytracker.util.ui.FragmentNavigator
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Opens tool screens as the home screen does and works their views and dialogs. */
object ToolScreens {
    fun activity(): AppCompatActivity {
        CoreTestApp.start()
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The activity's whole content is one empty container with R.id.full_screen_container.
        activity.setContentView(FrameLayout(activity).apply { id = R.id.full_screen_container })
        return activity
    }

    fun <T : Fragment> open(create: () -> T): T {
        val activity = activity()
        val fragment = create()
        FragmentNavigator.show(fragment, activity)
        // Lets the fragment transaction run, so requireView() works on the returned fragment.
        idle()
        return fragment
    }

    /** Runs what is due on the main thread, layout passes included. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))

    fun click(root: View, id: Int) {
        root.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Callers must idle() after the click that opens a dialog, or this returns the dialog shown
     * before it.
     */
    fun dialog(): Dialog = ShadowDialog.getLatestDialog()

    /** Presses a button (DialogInterface.BUTTON_POSITIVE...) of a dialog. */
    fun press(dialog: Dialog, button: Int) {
        // AppCompat and framework AlertDialog share no type, so each is looked up on its own.
        // TimePickerDialog takes the framework branch. Any other dialog throws ClassCastException.
        when (dialog) {
            is androidx.appcompat.app.AlertDialog -> dialog.getButton(button)
            else -> (dialog as android.app.AlertDialog).getButton(button)
        }.performClick()
        idle()
    }

    /** Taps the n-th record (newest first) of a records list, day headers aside, scrolled to as a user would. */
    fun tapRow(screen: View, n: Int) {
        val list = screen.findViewById<RecyclerView>(R.id.recordsList)
        // RecyclerView binds only rows on screen; findViewHolderForAdapterPosition gives null for
        // the others, so each position is scrolled to first.
        val row = { it: Int -> list.scrollToPosition(it); idle(); list.findViewHolderForAdapterPosition(it)!!.itemView }
        (0 until list.adapter!!.itemCount).filter { row(it).findViewById<View>(R.id.recordText) != null }[n].let(row).performClick()
        idle()
    }

    /** Saves a record as another screen would and tells the lists. */
    fun save(record: BabyRecord) {
        RecordRepository.getInstance().save(record)
        // Without this event the lists are not told of the save.
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        idle()
    }

    /** Sets the time of a time field through its picker. */
    fun setTime(editor: Dialog, field: Int, hour: Int, minute: Int) {
        editor.findViewById<View>(field).performClick()
        idle()
        val picker = dialog() as TimePickerDialog
        picker.updateTime(hour, minute)
        press(picker, DialogInterface.BUTTON_POSITIVE)
    }

    fun records(type: RecordType): List<BabyRecord> = RecordRepository.getInstance().findRecords(listOf(type))
}
