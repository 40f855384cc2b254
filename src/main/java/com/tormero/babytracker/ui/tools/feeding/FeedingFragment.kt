/*
 * Runs the feeding tool screen. The left and right breast buttons start a timed feeding session
 * that is shown in a sub view. The bottle, meal and toolbar buttons open the quick-add editor
 * instead. On view creation an already running feeding session of a breast subtype is shown again,
 * so the timer survives leaving the screen. The fragment is the sub view's callback: starting and
 * closing a session both publish a record-changed event and reschedule the feeding alarm. Closing
 * also restores the navigation and the toolbar button.
 */
package com.tormero.babytracker.ui.tools.feeding

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import com.tormero.babytracker.R
import com.tormero.babytracker.db.model.AlarmType
import com.tormero.babytracker.db.model.RecordSubtype
import com.tormero.babytracker.db.model.RecordType
import com.tormero.babytracker.services.alarm.AlarmScheduler
import com.tormero.babytracker.services.events.AppEvent
import com.tormero.babytracker.services.events.EventBus
import com.tormero.babytracker.services.records.SessionRepository
import com.tormero.babytracker.ui.common.BabyRecordsListView
import com.tormero.babytracker.ui.common.RoundedButtonView
import com.tormero.babytracker.ui.tools.BaseToolFragment
import com.tormero.babytracker.ui.tools.common.SubViewCallback
import com.tormero.babytracker.util.QuickAddLauncher
import com.tormero.babytracker.util.RecordFormatter
import com.tormero.babytracker.util.RecordStyles

/** The feeding tool: left/right breast run the breast feeding timer, bottle and meal open the feeding editor. */
class FeedingFragment : BaseToolFragment(), SubViewCallback {

    override val title: String
        get() = getString(R.string.activity_feeding)
    override val primaryColor: Int
        get() = R.color.feeding_primary
    override val darkColor: Int
        get() = R.color.feeding_dark

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val content = view.findViewById<FrameLayout>(R.id.tool_content)
        // Clearing the frame first keeps a single copy of the feeding layout in it.
        content.removeAllViews()
        content.addView(layoutInflater.inflate(R.layout.feeding_fragment, content, false))
        bindButton(R.id.leftBreast, RecordSubtype.LEFT_BREAST) { startBreastFeeding(RecordSubtype.LEFT_BREAST) }
        bindButton(R.id.rightBreast, RecordSubtype.RIGHT_BREAST) { startBreastFeeding(RecordSubtype.RIGHT_BREAST) }
        bindButton(R.id.bottleButton, RecordSubtype.BOTTLE) { openEditor(RecordSubtype.BOTTLE) }
        bindButton(R.id.mealButton, RecordSubtype.MEAL) { openEditor(RecordSubtype.MEAL) }
        // The toolbar button opens the editor preset to the left breast.
        view.findViewById<View>(R.id.fabInToolbar).setOnClickListener { openEditor(RecordSubtype.LEFT_BREAST) }
        recordsList().setTypes(RecordType.FEEDING)
        recordsList().refresh()
        val active = SessionRepository.getInstance().findActiveRecord(RecordType.FEEDING)
        // Bottle and meal records have no timer view, so only another active subtype brings the
        // breast view back.
        if (active != null && active.subtype != RecordSubtype.BOTTLE && active.subtype != RecordSubtype.MEAL) {
            // The restored view is not started, so no new session is created; its timer is
            // expected to pick up the active one.
            showBreastView(active.subtype)
        }
    }

    private fun bindButton(id: Int, subtype: RecordSubtype, onClick: () -> Unit) {
        val button = requireView().findViewById<RoundedButtonView>(id)
        button.setTitle(RecordFormatter.getSubtypeShortLabel(requireContext(), subtype))
        button.setCircleIcon(RecordStyles.subtypeIcon(requireContext(), subtype))
        button.setOnClickListener { onClick() }
    }

    /**
     * The list is looked up from the current view on each call, so this needs the view to exist.
     */
    private fun recordsList() = requireView().findViewById<BabyRecordsListView>(R.id.recordsList)

    private fun startBreastFeeding(subtype: RecordSubtype) {
        // A tap while a feeding session is running does nothing, so at most one session is started
        // at a time.
        if (SessionRepository.getInstance().findActiveRecord(RecordType.FEEDING) == null) {
            showBreastView(subtype).startFeeding()
        }
    }

    private fun showBreastView(subtype: RecordSubtype): BreastFeedingView {
        // A new view is built on each call, and removeAllViews below drops the previous one.
        val breastView = BreastFeedingView(requireContext())
        breastView.setBreastType(subtype)
        breastView.callback = this
        val subframe = requireView().findViewById<FrameLayout>(R.id.subframe)
        subframe.removeAllViews()
        subframe.addView(breastView)
        subframe.visibility = View.VISIBLE
        // The navigation and the toolbar button stay hidden while the sub view is open; onClosed
        // shows them again.
        requireView().findViewById<View>(R.id.navigation).visibility = View.GONE
        requireView().findViewById<View>(R.id.fabInToolbar).visibility = View.GONE
        return breastView
    }

    private fun openEditor(subtype: RecordSubtype) {
        QuickAddLauncher.open(requireActivity(), RecordType.FEEDING, subtype)
    }

    override fun onTrackingStarted() {
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.FEEDING)
    }

    override fun onClosed() {
        requireView().findViewById<View>(R.id.subframe).visibility = View.GONE
        requireView().findViewById<View>(R.id.navigation).visibility = View.VISIBLE
        requireView().findViewById<View>(R.id.fabInToolbar).visibility = View.VISIBLE
        EventBus.getInstance().publish(AppEvent.EventNames.recordChanged())
        AlarmScheduler.instance.scheduleAlarm(AlarmType.FEEDING)
        // The list is refreshed so that the finished session appears.
        recordsList().refresh()
    }
}
