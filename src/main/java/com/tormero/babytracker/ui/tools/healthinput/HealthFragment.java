/*
 * Health tool screen: the base tool layout is extended with the health layout, whose toolbar
 * button opens quick add and whose three buttons each pick a health subtype. Picking a subtype
 * puts a HealthInputView into the sub frame, hides the toolbar button and navigation, and narrows
 * the records list to health records of that subtype with a timeline. When the input view reports
 * it closed, the frame is hidden, the controls come back, a record-changed event is published and
 * the list returns to every health record. Views are found through a per-id cache that is emptied
 * when the view is destroyed.
 */
package com.tormero.babytracker.ui.tools.healthinput;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.ui.common.RoundedButtonView;
import com.tormero.babytracker.ui.tools.BaseToolFragment;
import com.tormero.babytracker.ui.tools.common.SubViewCallback;
import com.tormero.babytracker.util.QuickAddLauncher;

import java.util.HashMap;

/**
 * simply shows the three options provided by the health view
 */

public final class HealthFragment extends BaseToolFragment implements SubViewCallback {

  private static final String TAG = "HealthFragment";
  /**
   * Shared tracker instance; screen views and button clicks on this screen are reported through
   * it.
   */
  private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  private EventBus eventBus = EventBus.Companion.getInstance();

  /**
   * The health layout is inflated detached and then added to the base layout's tool_content frame.
   * findCachedView cannot be used here, because getView() stays null until this method returns.
   */
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View parent = super.onCreateView(inflater, container, savedInstanceState);
    View inflate = inflater.inflate(com.tormero.babytracker.R.layout.health_fragment, null, false);
    ((FrameLayout)parent.findViewById(R.id.tool_content)).addView(inflate);
    // Runs each time the view is created, so returning to the screen counts as another screen
    // view.
    analytics.trackScreen(getActivity(), AnalyticsScreen.HEALTH);
    return parent;
  }


  /**
   * getView() is set by now, so findCachedView can resolve the toolbar button and subtype buttons.
   */
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    ((ImageView) findCachedView(R.id.fabInToolbar)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) { HealthFragment.this.openQuickAdd();}
    }));
    ((RoundedButtonView) findCachedView(R.id.medicationButton)).setOnClickListener((new View.OnClickListener() {
      // Each subtype button goes through logSubtypeSelected and differs only in the subtype it
      // passes.
      public final void onClick(View it) {HealthFragment.this.logSubtypeSelected(RecordSubtype.HEALTH_MEDICATIONS);}
    }));
    ((RoundedButtonView) findCachedView(R.id.temperatureButton)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) { HealthFragment.this.logSubtypeSelected(RecordSubtype.HEALTH_TEMPERATURE);}
    }));
    ((RoundedButtonView) findCachedView(R.id.vaccinationButton)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) { HealthFragment.this.logSubtypeSelected(RecordSubtype.HEALTH_VACCINATIONS); }
    }));
    // Starts the list unfiltered, with all health records and no timeline.
    this.resetRecordsList();
  }

  public int getPrimaryColor() {
    return com.tormero.babytracker.R.color.health_primary;
  }

  public int getDarkColor() {
    return com.tormero.babytracker.R.color.health_dark;
  }

  public String getTitle() {
    return this.getString(com.tormero.babytracker.R.string.activity_health);
  }

  /**
   * The input view is opened first, then the list is filtered to the same subtype, then the click
   * is logged with the enum name as its label, for example "HEALTH_TEMPERATURE".
   */
  private final void logSubtypeSelected(RecordSubtype subtype) {
    this.openSubtypeView(subtype);
    this.configureRecordsList(subtype);
    this.analytics.trackEvent("health", AnalyticsAction.CLICK, subtype.name());
  }

  private final void openSubtypeView(RecordSubtype subtype) {
    Context context = this.getContext();
    // With no context, because the fragment is detached, nothing is shown or hidden.
    if(context != null) {
      HealthInputView view = new HealthInputView(context, null);
      view.setSubtype(subtype);
      view.setCallback(this);
      ((FrameLayout) this.findCachedView(R.id.subFrame)).removeAllViews();
      ((FrameLayout) this.findCachedView(R.id.subFrame)).addView(view);
      FrameLayout subFrame = (FrameLayout) this.findCachedView(R.id.subFrame);
      subFrame.setVisibility(View.VISIBLE);
      ImageView fab = (ImageView) this.findCachedView(R.id.fabInToolbar);
      fab.setVisibility(View.GONE);
      View navigation = this.findCachedView(R.id.navigation);
      navigation.setVisibility(View.GONE);
    }
  }

  /**
   * Each lookup is null-checked because findCachedView returns null once the fragment has no view.
   */
  public void onClosed() {
    FrameLayout subFrame = (FrameLayout) this.findCachedView(R.id.subFrame);
    if (subFrame != null) {
      subFrame.setVisibility(View.GONE);
    }
    ImageView fab = (ImageView) this.findCachedView(R.id.fabInToolbar);
    if (fab != null) {
      fab.setVisibility(View.VISIBLE);
    }
    View navigation = this.findCachedView(R.id.navigation);
    if (navigation != null) {
      navigation.setVisibility(View.VISIBLE);
    }
    // The event is published before the local reset, so other listeners hear of the change even
    // though this list also reloads.
    eventBus.publish(AppEvent.EventNames.recordChanged());
    this.resetRecordsList();
  }

  /**
   * Reloads with whatever type and subtype filter is currently set.
   */
  public void onRecordsChanged() {

    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).refresh();
  }

  /**
   * Records are cleared before the refresh so rows from the earlier filter are not shown while
   * loading.
   */
  private final void configureRecordsList(RecordSubtype subtype) {
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).setSubtypes(subtype);
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).setTypes(RecordType.HEALTH);
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).setShowTimeline(true);
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).clearRecords();
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).refresh();
  }

  /**
   * Undoes configureRecordsList: the subtype filter is dropped, the type stays HEALTH and the
   * timeline is turned off.
   */
  private final void resetRecordsList() {
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).clearSubtypes();
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).setTypes(RecordType.HEALTH);
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).setShowTimeline(false);
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).clearRecords();
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).refresh();
  }

  private final void openQuickAdd() {
    androidx.fragment.app.FragmentActivity activity = this.getActivity();
    // Without an activity, neither the analytics event nor the launcher runs.
    if(activity != null) {
      this.analytics.trackEvent("health_fab", AnalyticsAction.CLICK);
      QuickAddLauncher.open(activity, RecordType.HEALTH);
    }
  }

  /**
   * Uses the interface's default behaviour unchanged.
   */
  public void onTrackingStarted() {
    SubViewCallback.DefaultImpls.onTrackingStarted(this);
  }

  public static final HealthFragment.Companion Companion = new HealthFragment.Companion(null);
  /**
   * Keys are boxed view ids and values are the views found for them; the map is created lazily.
   */
  private HashMap cachedViews;

  public void clearViewCache() {
    if(this.cachedViews != null) {
      this.cachedViews.clear();
    }
  }

  // looks views up once per id and keeps them until the view is destroyed
  public View findCachedView(int id) {
    if(cachedViews == null) {
      cachedViews = new HashMap();
    }
    // The int id is autoboxed to match the Integer keys stored by put.
    View view = (View)this.cachedViews.get(id);
    if(view == null) {
      View root = this.getView();
      // Before the view exists or after it is destroyed, null is returned and nothing is cached.
      if(root == null) {
        return null;
      }
      view = root.findViewById(id);
      // A null result from findViewById is stored too, but since get then yields null, the next
      // call looks it up again.
      cachedViews.put(id, view);
    }
    return view;
  }

  public void onDestroyView() {
    super.onDestroyView();
    // Clearing after super.onDestroyView keeps views from the old hierarchy from being handed out
    // when the view is recreated.
    this.clearViewCache();
  }

  public static final class Companion {
    private Companion() {
    }

    /**
     * Only delegates to the private constructor; the marker argument is ignored.
     */
    public Companion(DefaultConstructorMarker marker) {
      this();
    }
  }
}
