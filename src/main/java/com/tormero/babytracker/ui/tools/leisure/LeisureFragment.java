/*
 * Leisure tool screen: the leisure layout goes into the base tool frame, with a quick-add toolbar
 * button and four subtype buttons. Only one leisure session can run at a time, because a subtype
 * button does nothing while the repository reports an active leisure record. Choosing a subtype
 * creates a LeisureSubView, starts it and shows it in the sub frame with the toolbar button and
 * navigation hidden. When the view is rebuilt, a session that is still active is shown again
 * without being restarted. Session start and close are published as session-changed events, and
 * views are found through the same per-id cache as the other tool screens.
 */
package com.tormero.babytracker.ui.tools.leisure;

import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.records.SessionRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.ui.common.RoundedButtonView;
import com.tormero.babytracker.ui.tools.BaseToolFragment;
import com.tormero.babytracker.ui.tools.common.SubViewCallback;
import com.tormero.babytracker.util.QuickAddLauncher;

import java.util.HashMap;

/**
 * Home for all leisure related actions
 */

public final class LeisureFragment extends BaseToolFragment implements SubViewCallback {

  private static final String TAG = "LeisureFragment";
  private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  private EventBus eventBus = EventBus.Companion.getInstance();
  /**
   * Source of the active leisure record, which decides both the restore on setup and the guard in
   * openSubtype.
   */
  private SessionRepository recordRepository = SessionRepository.Companion.getInstance();


  public int getPrimaryColor() {
    return com.tormero.babytracker.R.color.leisure_primary;
  }

  public int getDarkColor() {
    return com.tormero.babytracker.R.color.leisure_dark;
  }

  public  void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // Tracked on every view creation, before the content is built.
    this.analytics.trackScreen(this.getActivity(), AnalyticsScreen.LEISURE);
    this.setupViews(view);
  }

  private final void setupViews(View view) {
    Context myContext = this.getContext();
    if(myContext != null) {
      // Inflated detached with the fragment's own inflater and attached by hand below.
      View fragment = this.getLayoutInflater().inflate(com.tormero.babytracker.R.layout.leisure_fragment, null, false);
      FrameLayout faceParent = (FrameLayout) view.findViewById(R.id.tool_content);
      // Clearing the frame first keeps a repeated setup from stacking a second leisure layout.
      faceParent.removeAllViews();
      faceParent.addView(fragment);
      ((ImageView) this.findCachedView(R.id.fabInToolbar)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openQuickAdd();}
      }));
      ((RoundedButtonView)fragment.findViewById(R.id.tummyButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_TUMMY);}
      }));
      ((RoundedButtonView)fragment.findViewById(R.id.playButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_PLAY);}
      }));
      ((RoundedButtonView)fragment.findViewById(R.id.walkButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_WALK);}
      }));
      ((RoundedButtonView)fragment.findViewById(R.id.bathButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_BATH);}
      }));
      ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).setTypes(RecordType.LEISURE);
      ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).refresh();
      // Restores a session that is still running, for example after the view is recreated. An
      // active bath record brings back a LEISURE_BATH sub view, which is not started again.
      BabyRecord record = this.recordRepository.findActiveRecord(RecordType.LEISURE);
      if(record != null) {
        // The record's subtype may be null; createSubView then leaves the sub view's subtype
        // unset.
        LeisureSubView subView = this.createSubView(myContext, record.getSubtype());
        this.showSubView(subView);
      }
    }
  }

  public String getTitle() {
    return this.getString(com.tormero.babytracker.R.string.activity_leisure);
  }

  /**
   * The frame is emptied before the add so only one sub view is ever present, and the toolbar
   * button and navigation are hidden while it is shown.
   */
  private final void showSubView(FrameLayout view) {
    ((FrameLayout) this.findCachedView(R.id.subFrame)).removeAllViews();
    ((FrameLayout) this.findCachedView(R.id.subFrame)).addView(view);
    FrameLayout subFrame = (FrameLayout) this.findCachedView(R.id.subFrame);
    subFrame.setVisibility(View.VISIBLE);
    ImageView fab = (ImageView) this.findCachedView(R.id.fabInToolbar);
    fab.setVisibility(View.GONE);
    View navigation = this.findCachedView(R.id.navigation);
    navigation.setVisibility(View.GONE);
  }

  private final void openSubtype(RecordSubtype subtype) {
    // An active session blocks a new one: the click is ignored with no feedback and no analytics
    // event.
    BabyRecord active = this.recordRepository.findActiveRecord(RecordType.LEISURE);
    if(active != null) {
      return;
    } else {
      Context context = this.getContext();
      if(context != null) {
        LeisureSubView view = this.createSubView(context, subtype);
        // Started before it is shown, unlike the restore path in setupViews, which only shows an
        // existing session.
        view.start();
        this.showSubView(view);
        // The label is the enum name, for example "LEISURE_WALK".
        this.analytics.trackEvent("leisure", AnalyticsAction.CLICK, subtype.name());
      }
    }
  }

  private final LeisureSubView createSubView(Context context, RecordSubtype subtype) {
    LeisureSubView subView = new LeisureSubView(context, null);
    // A null subtype is skipped rather than passed on to the sub view.
    if(subtype != null) {
      subView.setSubtype(subtype);
    }
    // The fragment gets onClosed and onTrackingStarted from the sub view.
    subView.setCallback(this);
    return subView;
  }

  /**
   * Lookups are null-checked since the cache returns null once the view is gone. Afterwards a
   * session change is published and the list reloads without resetting its filter.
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
    eventBus.publish(AppEvent.EventNames.sessionChanged());
    ((BabyRecordsListView) this.findCachedView(R.id.recordsList)).refresh();
  }

  /**
   * Only the toolbar button is hidden here, so quick add is unavailable while a session runs; the
   * change is then announced to other listeners.
   */
  public void onTrackingStarted() {
    ImageView fab = (ImageView) this.findCachedView(R.id.fabInToolbar);
    if (fab != null) {
      fab.setVisibility(View.GONE);
    }
    this.eventBus.publish(AppEvent.EventNames.sessionChanged());
  }
  private final void openQuickAdd() {
    androidx.fragment.app.FragmentActivity activity = this.getActivity();
    // Without an activity, neither the analytics event nor the launcher runs.
    if(activity != null) {
      this.analytics.trackEvent("leisure_fab", AnalyticsAction.CLICK);
      QuickAddLauncher.open(activity, RecordType.LEISURE);
    }
  }

  public void onRecordsChanged() {
    // Uses the interface's default behaviour unchanged.
    SubViewCallback.DefaultImpls.onRecordsChanged(this);
  }

  public static final LeisureFragment.Companion Companion = new LeisureFragment.Companion(null);
  /**
   * Boxed view ids mapped to their views, created on first lookup and emptied in onDestroyView.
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
      // A null result is stored as well, but get then returns null, so the next call searches
      // again.
      cachedViews.put(id, view);
    }
    return view;
  }

  public void onDestroyView() {
    super.onDestroyView();
    // Clearing after super.onDestroyView keeps stale views from being reused when a new view is
    // created.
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
