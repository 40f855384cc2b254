/*
 * Runs a screen that starts and stops one timed sleep record, shows how long it has run, and lets
 * the user edit its notes and start time. setupViews puts the sleep layout into the base tool
 * container and wires every listener. It then calls updateUiForActiveRecord, so a sleep record
 * already active in SessionRepository resumes its timer and shows the Finish label. currentRecord
 * is the shared state: when it is null the action button starts a record, and otherwise it stops
 * one. Starting and stopping both update the repository, the notification, the sleep alarm, the
 * records list and the event bus. Views are fetched through findCachedView, whose cache is emptied
 * in onDestroyView.
 */
package com.tormero.babytracker.ui.tools.sleeping;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.alarm.AlarmNotifier;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.records.SessionRepository;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.ui.tools.BaseToolFragment;
import com.tormero.babytracker.ui.tools.common.EditorActionListener;
import com.tormero.babytracker.ui.tools.common.ElapsedTimer;
import com.tormero.babytracker.ui.tools.common.StartTimeDialog;
import com.tormero.babytracker.util.DebouncedTextWatcher;
import com.tormero.babytracker.util.QuickAddLauncher;
import com.tormero.babytracker.util.TimeUtils;
import com.tormero.babytracker.util.ViewAnimator;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

public final class SleepingFragment extends BaseToolFragment {
  private static final String TAG = "SleepingFragment";
  /**
   * Repository singleton that owns the active record. Every read and write here is keyed by
   * RecordType.SLEEPING, not by a record instance.
   */
  private final SessionRepository recordService = SessionRepository.Companion.getInstance();
  private EventBus eventBus = EventBus.Companion.getInstance();
  private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  private AlarmNotifier alarmNotifier = AlarmNotifier.Companion.getInstance();
  /**
   * Created in setupViews and replaced in onStartTimeUpdated. onDestroyView stops it, so it must
   * exist by the time the view is destroyed.
   */
  private ElapsedTimer timer;
  /**
   * The record whose timer is running, or null when none is. The action button uses it to choose
   * between start and stop.
   */
  private BabyRecord currentRecord;
  /**
   * Raw map from view id to View. It is created lazily in findCachedView and emptied by
   * clearViewCache.
   */
  private HashMap viewCache;

  @Override
  public View onCreateView(LayoutInflater inflater,
                           ViewGroup container, Bundle savedInstanceState) {
    // The base class builds the frame holding R.id.tool_content, which setupViews fills
    // afterwards.
    View view = super.onCreateView(inflater, container, savedInstanceState);
    analytics.trackScreen(getActivity(), AnalyticsScreen.SLEEPING);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    setupViews(view);
  }

  private void setupViews(View view) {
    FrameLayout layout = (FrameLayout) view.findViewById(R.id.tool_content);
    // Clearing first ensures a re-created view holds one sleep layout, not a second one stacked on
    // the first.
    layout.removeAllViews();
    layout.addView(getLayoutInflater().inflate(R.layout.sleeping_fragment, null, false));

    AppCompatButton btnAction = (AppCompatButton) findCachedView(R.id.actionButton);
    // Start is the default label. updateUiForActiveRecord overwrites it with Finish when a record
    // is already active.
    btnAction.setText(getString(R.string.app_start));
    ((AppCompatButton) findCachedView(R.id.actionButton)).setOnClickListener(createActionClickListener());
    ((ImageView) findCachedView(R.id.fabInToolbar)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        onFabClick();
      }
    });
    ((AppCompatEditText) findCachedView(R.id.detailsEditText)).setOnEditorActionListener(new EditorActionListener());


    // Function reference to saveDetails, handed to the details text watcher.
    final class DetailsSaveReference extends FunctionReference implements Function1 {
      /**
       * Generic Function1 entry point. It casts the argument to String, forwards it to the typed
       * invoke, and returns Unit.
       */
      @Override
      public Object invoke(Object value) {
        invoke((String) value);
        return Unit.INSTANCE;
      }

      public final void invoke(String details) {
        ((SleepingFragment) receiver).saveDetails(details);
      }

      /**
       * Arity 1 with the fragment as bound receiver. The typed invoke later casts that receiver
       * back to SleepingFragment.
       */
      DetailsSaveReference(SleepingFragment fragment) {
        super(1, fragment);
      }

      @Override
      public final KDeclarationContainer getOwner() {
        return Reflection.getOrCreateKotlinClass(SleepingFragment.class);
      }

      @Override
      public final String getName() {
        return "saveDetails";
      }

      /**
       * Name and signature describe saveDetails as taking a String and returning void.
       */
      @Override
      public final String getSignature() {
        return "saveDetails(Ljava/lang/String;)V";
      }
    }

    Function1 onSaveDetails = new DetailsSaveReference(this);
    AppCompatEditText detailsEditText = (AppCompatEditText) findCachedView(R.id.detailsEditText);
    // Text edits reach saveDetails through the debounced watcher, so notes are written to the
    // active sleep record while the user types.
    detailsEditText.addTextChangedListener(new DebouncedTextWatcher(onSaveDetails));
    ((LinearLayout) findCachedView(R.id.detailsButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        toggleDetailsVisibility();
      }
    });
    ((BabyRecordsListView) findCachedView(R.id.recordsList)).setTypes(RecordType.SLEEPING);
    ((BabyRecordsListView) findCachedView(R.id.recordsList)).refresh();
    ((TextView) findCachedView(R.id.timerTextView)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View view) {
        showStartTimeDialog();
      }
    });
    // The timer must be built before updateUiForActiveRecord runs, because that method may start
    // it at once.
    TextView toolsTimerTextView = (TextView) findCachedView(R.id.timerTextView);
    timer = new ElapsedTimer(toolsTimerTextView);
    updateUiForActiveRecord();
  }

  private void updateUiForActiveRecord() {
    // Checked on each view creation, so a sleep record started before this view existed is picked
    // up and shown as running.
    BabyRecord activeRecord = recordService.findActiveRecord(RecordType.SLEEPING);
    if (activeRecord != null) {
      currentRecord = activeRecord;
      // Counting from the stored fromDate means the display includes time that passed while the
      // screen was closed.
      timer.start(activeRecord.getFromDate());
      TimeUtils.INSTANCE.bindToolDetails(RecordType.SLEEPING, (EditText) findCachedView(R.id.detailsEditText));
      ImageView fabInToolbar = (ImageView) findCachedView(R.id.fabInToolbar);
      // The quick-add button is hidden while a record runs. stopSleepRecord shows it again.
      fabInToolbar.setVisibility(View.GONE);
      AppCompatButton btnAction = (AppCompatButton) findCachedView(R.id.actionButton);
      btnAction.setText(getString(R.string.app_finish));
    }
  }

  private View.OnClickListener createActionClickListener() {
    return (new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        // Clicks arriving after the fragment is detached are ignored, since the handlers need
        // getString and the views.
        if (!isAdded()) {
          return;
        }
        if (currentRecord == null) {
          startSleepRecord();
        } else {
          stopSleepRecord();
        }
      }
    });
  }

  private void startSleepRecord() {
    // The record is created before saveDetails runs, so any notes typed before pressing Start land
    // on the new record.
    BabyRecord record = recordService.startRecord(RecordType.SLEEPING);
    timer.start(record.getFromDate());
    currentRecord = record;
    AppCompatEditText detailsEditText = (AppCompatEditText) findCachedView(R.id.detailsEditText);
    saveDetails(String.valueOf(detailsEditText.getText()));
    AppCompatButton btnAction = (AppCompatButton) findCachedView(R.id.actionButton);
    btnAction.setText(getString(R.string.app_finish));
    ImageView fabInToolbar = (ImageView) findCachedView(R.id.fabInToolbar);
    fabInToolbar.setVisibility(View.GONE);
    // Posts an in-progress notification for sleeping, then schedules the sleep alarm.
    alarmNotifier.notifyInProgress(RecordType.SLEEPING, RecordSubtype.NONE);
    AlarmScheduler.Companion.getInstance().scheduleAlarm(AlarmType.SLEEPING);
    ((BabyRecordsListView) findCachedView(R.id.recordsList)).refresh();
    // Tells other listeners that records changed.
    eventBus.publish(AppEvent.EventNames.recordChanged());
    analytics.trackEvent("sleep", AnalyticsAction.START);
  }

  private void stopSleepRecord() {
    // Without a context nothing happens: the record stays active and the UI is unchanged.
    Context context = getContext();
    if (context != null) {
      BabyRecord record = recordService.stopRecord(RecordType.SLEEPING);
      // Clearing this makes the next button press start a new record.
      currentRecord = (BabyRecord) null;
      timer.stop();
      AppCompatButton btnAction = (AppCompatButton) findCachedView(R.id.actionButton);
      btnAction.setText(getString(R.string.app_start));
      AppCompatEditText detailsEditText = (AppCompatEditText) findCachedView(R.id.detailsEditText);
      if (detailsEditText != null) {
        // Empties the notes field so the next record begins blank.
        detailsEditText.setText("");
      }
      ImageView fabInToolbar = (ImageView) findCachedView(R.id.fabInToolbar);
      if (fabInToolbar != null) {
        fabInToolbar.setVisibility(View.VISIBLE);
      }
      ((BabyRecordsListView) findCachedView(R.id.recordsList)).refresh();
      alarmNotifier.cancelRecordNotification(RecordType.SLEEPING);
      // The sleep alarm is scheduled again on stop as well as on start.
      AlarmScheduler.Companion.getInstance().scheduleAlarm(AlarmType.SLEEPING);
      TimeUtils.INSTANCE.hideKeyboard((AppCompatEditText) findCachedView(R.id.detailsEditText), context);
      eventBus.publish(AppEvent.EventNames.recordChanged());
      // The stopped record's toString is sent as the analytics value.
      analytics.trackEvent("sleep", AnalyticsAction.STOP, record.toString());
    }
  }

  /**
   * Writes to whatever sleep record the repository treats as active, not directly to
   * currentRecord.
   */
  private void saveDetails(String details) {
    recordService.setDetails(RecordType.SLEEPING, details);
  }

  @Override
  public String getTitle() {
    return getString(R.string.activity_sleep);
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    // Stops timer updates to the text view being torn down and drops cached views from the old
    // hierarchy.
    timer.stop();
    clearViewCache();
  }

  /**
   * Opens quick add for sleeping. The button is only visible while no record is active.
   */
  private void onFabClick() {
    Activity activity = getActivity();
    if (activity != null) {
      analytics.trackEvent("sleep_fab", AnalyticsAction.CLICK);
      QuickAddLauncher.open(activity, RecordType.SLEEPING);
    }
  }

  private void toggleDetailsVisibility() {
    Context context = getContext();
    if (context != null) {
      // A visibility of 0 is View.VISIBLE. A visible field collapses and its icon turns the
      // secondary text colour; a hidden field expands and its icon takes the sleeping colour.
      if (((AppCompatEditText) findCachedView(R.id.detailsEditText)).getVisibility() == 0) {
        ViewAnimator.INSTANCE.collapse((View) ((AppCompatEditText) findCachedView(R.id.detailsEditText)));
        ((ImageView) findCachedView(R.id.detailsImageView)).setColorFilter(ContextCompat.getColor(context, R.color.secondary_text));
      } else {
        ViewAnimator.INSTANCE.expand((View) ((AppCompatEditText) findCachedView(R.id.detailsEditText)));
        ((ImageView) findCachedView(R.id.detailsImageView)).setColorFilter(ContextCompat.getColor(context, R.color.sleeping_primary));
      }

      // The keyboard is hidden in both directions.
      TimeUtils.INSTANCE.hideKeyboard((AppCompatEditText) findCachedView(R.id.detailsEditText), context);
    }
  }

  private void showStartTimeDialog() {
    Activity activity = getActivity();
    if (activity != null) {
      // The start-time dialog opens only while a record is running. Tapping the timer with no
      // record does nothing.
      if (currentRecord != null) {
        StartTimeDialog tempStartTimeDialog = new StartTimeDialog(activity, RecordType.SLEEPING);


        // Function reference to onStartTimeUpdated, run once the dialog changes the start time.
        final class StartTimeReference extends FunctionReference implements Function0 {
          /**
           * Function0 entry point that runs onStartTimeUpdated and returns Unit.
           */
          @Override
          public Object invoke() {
            onStartTimeUpdated();
            return Unit.INSTANCE;
          }

          public final void onStartTimeUpdated() {
            ((SleepingFragment) receiver).onStartTimeUpdated();
          }

          StartTimeReference(SleepingFragment fragment) {
            // Arity 0 with the fragment as bound receiver.
            super(0, fragment);
          }

          @Override
          public final KDeclarationContainer getOwner() {
            return Reflection.getOrCreateKotlinClass(SleepingFragment.class);
          }

          @Override
          public final String getName() {
            return "onStartTimeUpdated";
          }

          @Override
          public final String getSignature() {
            return "onStartTimeUpdated()V";
          }
        }

        // The dialog calls this after it changes the record's start time.
        tempStartTimeDialog.setOnStartTimeUpdated(new StartTimeReference(this));
        tempStartTimeDialog.show();
      }
    }
  }

  private void onStartTimeUpdated() {
    // The record is re-read because the dialog changed its fromDate in the repository. The old
    // timer is stopped and a new one counts from the new start.
    BabyRecord activeRecord = recordService.findActiveRecord(RecordType.SLEEPING);
    if (activeRecord != null) {
      timer.stop();
      TextView textView = (TextView) findCachedView(R.id.timerTextView);
      timer = new ElapsedTimer(textView);
      timer.start(activeRecord.getFromDate());
    }
  }

  @Override
  public int getPrimaryColor() {
    // Colour resources the base tool fragment uses for theming.
    return R.color.sleeping_primary;
  }

  @Override
  public int getDarkColor() {
    return R.color.sleeping_dark;
  }

  @Override
  public void clearViewCache() {
    // The cache may not exist yet if no view was ever looked up.
    if (viewCache != null) {
      viewCache.clear();
    }

  }

  // Looks each view up once and keeps it by id.
  @Override
  public View findCachedView(int id) {
    // Created on first use, so clearViewCache can run before any lookup.
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(id);
    // A lookup happens only on a miss. For example, the first call for actionButton finds it under
    // getView and stores it, and later calls return the stored view.
    if (view == null) {
      View rootView = getView();
      if (rootView == null) {
        // Before the view exists or after it is gone, null is returned and nothing is cached.
        return null;
      }

      view = rootView.findViewById(id);
      // A null result is stored too. Because get then yields null again, the next call retries the
      // lookup.
      viewCache.put(id, view);
    }

    return view;
  }

  /**
   * The companion object declares no members.
   */
  public static final Companion Companion = new Companion((DefaultConstructorMarker) null);

  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker constructorMarker) {
      this();
    }
  }
}
