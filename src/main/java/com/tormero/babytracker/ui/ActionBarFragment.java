/*
 * Displays the action bar for the currently selected baby: its name, its profile photo, a baby
 * switch popup and a settings button that forwards taps to a callback the host assigns.
 * onCreateView subscribes to three event-bus events and inflates the layout, and onViewCreated
 * fills in the name and photo, builds the popup and wires the button. Every event later received
 * in onEvent repeats the photo, name and popup refresh. Views are reached through a per-fragment
 * id cache, which onDestroyView clears when it unsubscribes from the bus.
 */
package com.tormero.babytracker.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorderix.supads.activity.MainActivity;
import com.tormero.babytracker.R;
import com.tormero.babytracker.services.BabyPhotoStore;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.ui.home.BabySwitchPopup;
import com.tormero.babytracker.ui.tools.gallery.images.GalleryImageLoader;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class ActionBarFragment extends Fragment implements EventListener {

  /**
   * Shared repository, read on every refresh to get the current baby's name.
   */
  private final BabyRepository          babyRepository  = BabyRepository.Companion.getInstance();
  /**
   * Created in initBabySwitchView only when the fragment has a context; onEvent relies on it to
   * refresh the switch icon.
   */
  private       BabySwitchPopup         babySwitchView;

  private       EventBus                eventBus        = EventBus.Companion.getInstance();

  /**
   * Kotlin callback set by the host; while it is null, taps on the settings button do nothing.
   */
  private Function0<Unit> settingsClickListener;
  /**
   * Maps Integer view ids to View objects; it is created lazily by findCachedView and emptied in
   * onDestroyView so later lookups do not return views from a destroyed hierarchy.
   */
  private HashMap viewCache;

  public final Function0<Unit> getSettingsClickListener() {
    return this.settingsClickListener;
  }

  public final void setSettingsClickListener(Function0<Unit> listener) {
    this.settingsClickListener = listener;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // These subscriptions are removed in onDestroyView, and all three events lead to the same full
    // refresh in onEvent.
    this.eventBus.subscribe(this, AppEvent.EventNames.babyInfoChanged());
    this.eventBus.subscribe(this, AppEvent.EventNames.babySelected());
    this.eventBus.subscribe(this, AppEvent.EventNames.photoChanged());
    View view = inflater.inflate(R.layout.action_bar_fragment, container, false);
    MainActivity.setupForVipIcon(view, R.id.vip_icon_main_page);
    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    // These calls go through findCachedView, which needs getView() to be non-null, so they belong
    // here rather than in onCreateView.
    this.refreshActionBar();
    this.initBabySwitchView();
    this.updateProfilePhoto();
    ((ImageView)this.findCachedView(R.id.settingsButton)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        Function0<Unit> listener = ActionBarFragment.this.getSettingsClickListener();
        if (listener != null) {
          listener.invoke();
        }

      }
    });
  }

  /**
   * Shows the photo view and loads the photo through Picasso only when the stored profile photo
   * file exists; otherwise it sets GONE so the view takes no layout space. Without a context it
   * does nothing.
   */
  private final void updateProfilePhoto() {
    Context context = this.getContext();
    if (context != null) {
      if(BabyPhotoStore.factory.create(context).getProfilePhotoFile().exists()) {
        ImageView photoView = (ImageView)this.findCachedView(R.id.profilePhotoView);
        photoView.setVisibility(View.VISIBLE);
        Picasso picasso = Picasso.with(context);
        ImageView targetView = (ImageView)this.findCachedView(R.id.profilePhotoView);
        GalleryImageLoader.loadProfilePhoto(picasso, targetView);
      } else {
        ImageView photoView = (ImageView)this.findCachedView(R.id.profilePhotoView);
        photoView.setVisibility(View.GONE);
      }

    }
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();
    this.eventBus.unsubscribe(this);
    this.clearViewCache();
  }

  private final void initBabySwitchView() {
    Context context = this.getContext();
    if (context != null) {
      RelativeLayout container = (RelativeLayout)this.findCachedView(R.id.babyInfoContainer);
      ImageView icon = (ImageView)this.findCachedView(R.id.babySwitchIcon);
      this.babySwitchView = new BabySwitchPopup(context, container, icon);
    }
  }

  private final void refreshActionBar() {
    this.setActionBarName();
  }

  private final void setActionBarName() {
    String name = this.babyRepository.getCurrentBaby().getName();
    TextView nameView = (TextView)this.findCachedView(R.id.actionBarNameView);
    // An empty name falls back to the generic action_bar_baby_activities string, so a name such as
    // "Lily" is shown as is, while "" shows the generic title.
    nameView.setText(!"".equals(name) ? name : this.getString(R.string.action_bar_baby_activities));
  }

  /**
   * The event name is ignored, so each subscribed event triggers the same photo, name and popup
   * refresh.
   */
  @Override
  public void onEvent(String eventName) {
    this.updateProfilePhoto();
    this.refreshActionBar();
    ImageView icon = (ImageView)this.findCachedView(R.id.babySwitchIcon);
    this.babySwitchView.refresh(icon);
  }

  public void clearViewCache() {
    if(this.viewCache != null) {
      this.viewCache.clear();
    }

  }

  // Looks a view up by id once and keeps it until the view is destroyed.
  public View findCachedView(int id) {
    // The cache is created on first use.
    if(this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View)this.viewCache.get(Integer.valueOf(id));
    // A lookup that finds nothing stores null, which reads back as a miss, so findViewById is
    // tried again on the next call.
    if(view == null) {
      View root = this.getView();
      // With no root view, null is returned and nothing is cached; callers cast and dereference
      // the result, so they must run while the view exists.
      if(root == null) {
        return null;
      }

      view = root.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }

    return view;
  }
}
