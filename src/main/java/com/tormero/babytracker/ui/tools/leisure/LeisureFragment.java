package com.tormero.babytracker.ui.tools.leisure;

import a.f.b.g;
import a.f.b.k;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.tormero.babytracker.ResourceIds.ViewIds;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.db.model.BabyRecord;
import com.tormero.babytracker.db.model.RecordSubtype;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsScreen;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.records.RecordRepository2;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.ui.common.BabyRecordsListView;
import com.tormero.babytracker.ui.common.RoundedButtonView;
import com.tormero.babytracker.ui.tools.BaseToolFragment;
import com.tormero.babytracker.ui.tools.pump.PumpCallback;
import com.tormero.babytracker.util.QuickAddLauncher;

import java.util.HashMap;

/**
 * Home for all leisure related actions
 */

public final class LeisureFragment extends BaseToolFragment implements PumpCallback {

  private static final String TAG = "LeisureFragment";
  private AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
  private EventBus stateStore = EventBus.Companion.getInstance();
  private RecordRepository2 recordRepository = RecordRepository2.Companion.getInstance();


  public int getPrimaryColor() {
    return com.tormero.babytracker.R.color.leisure_primary;
  }

  public int getDarkColor() {
    return com.tormero.babytracker.R.color.leisure_dark;
  }

  public  void a(View view, Bundle savedInstanceState) {
    k.b(view, "view");
    super.a(view, savedInstanceState);
    this.analytics.trackScreen((Activity) this.n(), AnalyticsScreen.LEISURE);
    this.setupViews(view);
  }

  private final void setupViews(View view) {
    Context myContext = this.l();
    if(myContext != null) {
      k.a(myContext,"context ?: return");
      View fragment = this.v().inflate(com.tormero.babytracker.R.layout.leisure_fragment, null, false);
      FrameLayout faceParent = (FrameLayout) view.findViewById(ViewIds.tool_content);
      faceParent.removeAllViews();
      faceParent.addView(fragment);
      ((ImageView) this.findCachedView(ViewIds.fabInToolbar)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openQuickAdd();}
      }));
      k.a(fragment,"fragment");
      ((RoundedButtonView)fragment.findViewById(ViewIds.tummyButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_TUMMY);}
      }));
      ((RoundedButtonView)fragment.findViewById(ViewIds.playButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_PLAY);}
      }));
      ((RoundedButtonView)fragment.findViewById(ViewIds.walkButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_WALK);}
      }));
      ((RoundedButtonView)fragment.findViewById(ViewIds.bathButton)).setOnClickListener((new View.OnClickListener() {
        public final void onClick(View it) { LeisureFragment.this.openSubtype(RecordSubtype.LEISURE_BATH);}
      }));
      ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).setTypes(RecordType.LEISURE);
      ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).loadRecords();
      BabyRecord record = RecordRepository2.findActiveRecord$default(this.recordRepository, RecordType.LEISURE,(Baby) null,2,(Object) null);
      if(record != null) {
        LeisureSubView view1 = this.createSubView(myContext, record.getSubtype());
        this.showSubView((FrameLayout)view1);
      }
    }
  }

  public String getTitle() {
    String string = this.a( com.tormero.babytracker.R.string.activity_leisure);
    k.a(string,"getString(R.string.activity_leisure)");
    return string;
  }

  private final void showSubView(FrameLayout view) {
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

  private final void openSubtype(RecordSubtype subtype) {
    BabyRecord active = RecordRepository2.findActiveRecord$default(this.recordRepository, RecordType.LEISURE, (Baby) null, 2, (Object) null);
    if(active != null) {
      return;
    } else {
      Context context = this.l();
      if(context != null) {
        k.a(context,"context ?: return");
        LeisureSubView view = this.createSubView(context, subtype);
        view.start();
        this.showSubView((FrameLayout)view);
        this.analytics.trackEvent("leisure", AnalyticsAction.CLICK, subtype.name());
      }
    }
  }

  private final LeisureSubView createSubView(Context context, RecordSubtype subtype) {
    LeisureSubView subView = new LeisureSubView(context, null);
    if(subtype != null) {
      subView.setSubtype(subtype);
    }
    subView.setCallback((PumpCallback) this);
    return subView;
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
    stateStore.publish(AppEvent.EventNames.leisureChanged());
    ((BabyRecordsListView) this.findCachedView(ViewIds.recordsList)).loadRecords();
  }

  public void onTrackingStarted() {
    ImageView imageView = (ImageView) this.findCachedView(ViewIds.fabInToolbar);
    if (imageView != null) {
      imageView.setVisibility(View.GONE);
    }
    this.stateStore.publish(AppEvent.EventNames.leisureChanged());
  }
  private final void openQuickAdd() {
    androidx.f.a.e activity = this.n();
    if(activity != null) {
      k.a(activity,"activity ?: return");
      AnalyticsTracker.trackEvent$default(this.analytics, "leisure_fab", AnalyticsAction.CLICK, null, 4, null);
      QuickAddLauncher.openLeisure$default(QuickAddLauncher.Companion,activity, null, 2, null);
    }
  }

  public void onRecordsChanged() {
    PumpCallback.DefaultImpls.onRecordsChanged(this);
  }

  public static final LeisureFragment.Companion Companion = new LeisureFragment.Companion(null);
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
