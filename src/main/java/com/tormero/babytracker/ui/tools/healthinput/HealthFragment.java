package com.tormero.babytracker.ui.tools.healthinput;

import a.f.b.g;
import a.f.b.k;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.ResourceIds.ViewIds;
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
import com.tormero.babytracker.ui.tools.pump.PumpCallback;
import com.tormero.babytracker.util.QuickAddLauncher;

import java.util.HashMap;

/**
 * simply shows the three options provided by the health view
 */

public final class HealthFragment extends BaseToolFragment implements PumpCallback {

  private static final String TAG = "HealthFragment";
  private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  private EventBus stateStore = EventBus.Companion.getInstance();

  public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    k.b(inflater, "inflater");
    View parent = super.a(inflater, container, savedInstanceState);
    View inflate = inflater.inflate(com.tormero.babytracker.R.layout.health_fragment, null, false);
    ((FrameLayout)parent.findViewById(ViewIds.tool_content)).addView(inflate);
    analytics.trackScreen((Activity) n(), AnalyticsScreen.HEALTH);
    return parent;
  }


  public void a(View view, Bundle savedInstanceState) {
    k.b(view, "view");
    super.a(view, savedInstanceState);
    ((ImageView) findCachedView(ViewIds.fabInToolbar)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) { HealthFragment.this.openQuickAdd();}
    }));
    ((RoundedButtonView) findCachedView(ViewIds.medicationButton)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) {HealthFragment.this.logSubtypeSelected(RecordSubtype.HEALTH_MEDICATIONS);}
    }));
    ((RoundedButtonView) findCachedView(ViewIds.temperatureButton)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) { HealthFragment.this.logSubtypeSelected(RecordSubtype.HEALTH_TEMPERATURE);}
    }));
    ((RoundedButtonView) findCachedView(ViewIds.vaccinationButton)).setOnClickListener((new View.OnClickListener() {
      public final void onClick(View it) { HealthFragment.this.logSubtypeSelected(RecordSubtype.HEALTH_VACCINATIONS); }
    }));
    this.resetRecordsList();
  }

  public int getPrimaryColor() {
    return com.tormero.babytracker.R.color.health_primary;
  }

  public int getDarkColor() {
    return com.tormero.babytracker.R.color.health_dark;
  }

  public String getTitle() {
    String string = this.a(com.tormero.babytracker.R.string.activity_health);
    k.a(string,"getString(R.string.activity_health)");
    return string;
  }

  private final void logSubtypeSelected(RecordSubtype subtype) {
    this.openSubtypeView(subtype);
    this.configureRecordsList(subtype);
    this.analytics.trackEvent("health", AnalyticsAction.CLICK, subtype.name());
  }

  private final void openSubtypeView(RecordSubtype subtype) {
    Context context = this.l();
    if(context != null) {
      k.a(context,"context ?: return");
      HealthInputView view = new HealthInputView(context, null, 2,null);
      view.setSubtype(subtype);
      view.setCallback((PumpCallback) this);
      ((FrameLayout) this.findCachedView(ViewIds.subFrame)).removeAllViews();
      ((FrameLayout) this.findCachedView(ViewIds.subFrame)).addView((View)view);
      FrameLayout frameLayout = (FrameLayout) this.findCachedView(ViewIds.subFrame);
      k.a(frameLayout,"subFrame");
      frameLayout.setVisibility(View.VISIBLE);
      ImageView imageView = (ImageView) this.findCachedView(ViewIds.fabInToolbar);
      k.a(imageView,"fabInToolbar");
      imageView.setVisibility(View.GONE);
      View view1 = this.findCachedView(ViewIds.navigation);
      k.a(view1,"navigation");
      view1.setVisibility(View.GONE);
    }
  }

  public void onClosed() {
    FrameLayout frameLayout = (FrameLayout) this.findCachedView(ViewIds.subFrame);
    if (frameLayout != null) {
      frameLayout.setVisibility(View.GONE);
    }
    ImageView imageView = (ImageView) this.findCachedView(ViewIds.fabInToolbar);
    if (imageView != null) {
      imageView.setVisibility(View.VISIBLE);
    }
    View view = this.findCachedView(ViewIds.navigation);
    if (view != null) {
      view.setVisibility(View.VISIBLE);
    }
    stateStore.publish(AppEvent.EventNames.healthChanged());
    this.resetRecordsList();
  }

  public void onRecordsChanged() {

    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).loadRecords();
  }

  private final void configureRecordsList(RecordSubtype subtype) {
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).setSubtypes(subtype);
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).setTypes(RecordType.HEALTH);
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).setShowTimeline(true);
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).clearRecords();
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).loadRecords();
  }

  private final void resetRecordsList() {
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).clearSubtypes();
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).setTypes(RecordType.HEALTH);
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).setShowTimeline(false);
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).clearRecords();
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).loadRecords();
  }

  private final void openQuickAdd() {
    androidx.f.a.e activity = this.n();
    if(activity != null) {
      k.a(activity,"activity ?: return");
      AnalyticsTracker.trackEvent$default(this.analytics, "health_fab", AnalyticsAction.CLICK, null, 4, null);
      QuickAddLauncher.openHealth$default(QuickAddLauncher.Companion, (Activity) activity, null, 2, null);
    }
  }

  public void onTrackingStarted() {
    PumpCallback.DefaultImpls.onTrackingStarted(this);
  }

  public static final HealthFragment.Companion Companion = new HealthFragment.Companion(null);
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
    View view = (View)this.cachedViews.get(id);
    if(view == null) {
      View root = this.w();
      if(root == null) {
        return null;
      }
      view = root.findViewById(id);
      cachedViews.put(id, view);
    }
    return view;
  }

  public void e() {
    super.e();
    this.clearViewCache();
  }

  public static final class Companion {
    private Companion() {
    }

    public Companion(g marker) {
      this();
    }
  }
}
