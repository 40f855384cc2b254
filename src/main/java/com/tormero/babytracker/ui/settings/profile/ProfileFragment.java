/*
 * Shows and edits the current baby's profile on a settings screen. Name, birthday and gender edits
 * from the child views reach private handlers through callback objects, and each handler changes
 * the repository's current baby and saves it. A more-options popup lets the user add a baby, but
 * only once the current one has a name, or delete the current one after two confirmation dialogs.
 * The fragment subscribes to the baby-selected event when its view is created and unsubscribes
 * when the view is destroyed, and each event refreshes the child views and the switch popup. Child
 * views are found through a per-view cache that is cleared when the view is destroyed.
 */
package com.tormero.babytracker.ui.settings.profile;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.FunctionReference;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KDeclarationContainer;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;

import com.tormero.babytracker.R;
import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.db.model.Baby;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.services.events.EventListener;
import com.tormero.babytracker.ui.home.BabySwitchPopup;
import com.tormero.babytracker.ui.settings.baby.Gender;

import java.util.HashMap;

import org.joda.time.LocalDate;

/**
 * Implements EventListener so the event bus can call onEvent when another baby is selected.
 */
public final class ProfileFragment extends Fragment implements EventListener {
   private final AnalyticsTracker analyticsTracker;
   private final BabyRepository babyRepository;
   /**
    * Assigned only in setupBabySwitch and only when a context exists; onEvent throws if it is
    * still null.
    */
   private BabySwitchPopup babySwitchView;
   private final EventBus eventBus;
   /**
    * Maps view ids to the views found for them; the entries point into the current view hierarchy,
    * so they must be cleared when that hierarchy is destroyed.
    */
   private HashMap viewCache;

   /**
    * The three services are shared instances taken from their companions, fetched once when the
    * fragment is constructed.
    */
   public ProfileFragment() {
      this.analyticsTracker = AnalyticsTracker.Companion.getInstance();
      this.babyRepository = BabyRepository.Companion.getInstance();
      this.eventBus = EventBus.Companion.getInstance();
   }

   /**
    * Reached through AddBabyCallback once the name dialog confirms; the event is tracked before
    * the repository insert, and a toast reports the addition.
    */
   private final void addBaby(String name) {
      this.analyticsTracker.trackEvent("baby", AnalyticsAction.ADD);
      this.babyRepository.addBaby(name);
      Toast.makeText(this.getContext(), this.getString(R.string.settings_profile_added), Toast.LENGTH_SHORT).show();
   }

   /**
    * Changes the repository's current baby object, saves it, then refreshes NameView so it shows
    * the saved name.
    */
   private final void changeCurrentBabyName(String name) {
      Baby baby = this.babyRepository.getCurrentBaby();
      baby.setName(name);
      this.babyRepository.updateBaby(baby);
      ((NameView)this.findCachedViewById(R.id.nameView)).refresh();
   }

   private final void configureMoreMenu(PopupMenu morePopupMenu) {
      Menu menu = morePopupMenu.getMenu();
      Intrinsics.checkExpressionValueIsNotNull(menu, "morePopupMenu.menu");
      // The delete item survives only when at least two babies exist; with a count of 1 it is
      // removed, so the last profile cannot be deleted from this menu.
      if(this.babyRepository.getBabyCount() < 2) {
         menu.removeItem(R.id.delete_profile_menu);
      }
   }

   /**
    * The listener returns true for every item, so each click counts as handled, even for ids it
    * ignores.
    */
   private final PopupMenu.OnMenuItemClickListener createMoreMenuListener() {
      return (new PopupMenu.OnMenuItemClickListener() {
         @Override
         public final boolean onMenuItemClick(MenuItem item) {
            int itemId = item.getItemId();
            // Items other than create and delete fall through with no action.
            if(itemId != R.id.create_profile_menu) {
               if(itemId == R.id.delete_profile_menu) {
                  ProfileFragment.this.showDeleteBabyDialog();
               }
            } else if(ProfileFragment.this.babyRepository.getCurrentBaby().getName().length() == 0) {
               // the current baby needs a name before another one can be added
               NameView nameView = (NameView)ProfileFragment.this.findCachedViewById(R.id.nameView);
               // The error goes onto the name field instead of opening the add dialog.
               String error = ProfileFragment.this.getString(R.string.settings_profile_add_name_error);
               nameView.showError(error);
            } else {
               ProfileFragment.this.showAddBabyDialog();
            }

            return true;
         }
      });
   }

   /**
    * Takes the context as a parameter because it runs from a dialog click listener that passes in
    * the context it captured.
    */
   private final void deleteCurrentBaby(Context context) {
      Baby baby = this.babyRepository.getCurrentBaby();
      this.babyRepository.deleteBaby(context, baby);
      this.analyticsTracker.trackEvent("baby", AnalyticsAction.REMOVE);
      Toast.makeText(context, this.getString(R.string.settings_profile_deleted), Toast.LENGTH_SHORT).show();
   }

   /**
    * Saves the new birthday first and only then asks the alarm scheduler for the anniversary
    * alarm, so scheduling follows the repository update.
    */
   private final void onBirthdayChanged(LocalDate birthday) {
      Baby baby = this.babyRepository.getCurrentBaby();
      baby.setBirthday(birthday);
      this.babyRepository.updateBaby(baby);
      AlarmScheduler.Companion.getInstance().scheduleAlarm(AlarmType.ANNIVERSARY);
   }

   /**
    * Uses the same read, change and save steps as the birthday handler, with no alarm and no view
    * refresh.
    */
   private final void onGenderChanged(Gender gender) {
      Baby baby = this.babyRepository.getCurrentBaby();
      baby.setGender(gender);
      this.babyRepository.updateBaby(baby);
   }

   private final void setupBabySwitch() {
      Context context = this.getContext();
      // Without a context the popup is never created, babySwitchView stays null, and a later
      // onEvent would throw.
      if(context == null) {
         return;
      }

      ImageView switchButton = (ImageView)this.findCachedViewById(R.id.profileSwitchButton);
      this.babySwitchView = new BabySwitchPopup(context, switchButton);
   }

   private final void showAddBabyDialog() {
      Context context = this.getContext();
      if(context == null) {
         return;
      }

      BabyNameDialog dialog = new BabyNameDialog(context);
      // The dialog hands the confirmed name to AddBabyCallback, which forwards it to addBaby.
      dialog.setOnNameConfirmed((new ProfileFragment.AddBabyCallback(this)));
      dialog.showDialog();
   }

   /**
    * Second confirmation step, reached only from the first dialog's delete button; only its
    * positive button deletes.
    */
   private final void showDeleteAllDialog() {
      // Final so the click listener can capture it and pass it on to deleteCurrentBaby.
      final Context context = this.getContext();
      if(context == null) {
         return;
      }

      new AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.settings_profile_delete_confirmation))
            .setNegativeButton(context.getString(R.string.app_cancel), null)
            .setPositiveButton(context.getString(R.string.terms_delete_all_data), (new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  ProfileFragment.this.deleteCurrentBaby(context);
               }
            })).create().show();
   }

   private final void showDeleteBabyDialog() {
      Context context = this.getContext();
      if(context == null) {
         return;
      }

      // Delete sits on the negative button and cancel on the positive one; choosing delete opens
      // showDeleteAllDialog and does not delete anything itself.
      new AlertDialog.Builder(context)
            .setMessage(context.getString(R.string.settings_profile_delete_dialog))
            .setNegativeButton(context.getString(R.string.app_delete), (new DialogInterface.OnClickListener() {
               @Override
               public final void onClick(DialogInterface dialog, int which) {
                  ProfileFragment.this.showDeleteAllDialog();
               }
            }))
            .setPositiveButton(context.getString(R.string.app_cancel), null).create().show();
   }

   private final void showMoreMenu() {
      Context context = this.getContext();
      if(context == null) {
         return;
      }

      PopupMenu morePopupMenu = new PopupMenu(context, (ImageView)this.findCachedViewById(R.id.profileMoreButton));
      morePopupMenu.setOnMenuItemClickListener(this.createMoreMenuListener());
      // Inflation has to come before configureMoreMenu, which removes an item from the inflated
      // menu; the listener can be set before the items exist.
      morePopupMenu.inflate(R.menu.settings_more_button_menu);
      this.configureMoreMenu(morePopupMenu);
      morePopupMenu.show();
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Pairs with the unsubscribe in onDestroyView, so the subscription lasts as long as the
      // view.
      this.eventBus.subscribe(this, AppEvent.EventNames.babySelected());
      return inflater.inflate(R.layout.setting_profile_fragment, container, false);
   }

   /**
    * Wires the child views through findCachedViewById, which needs the root view that onCreateView
    * returned.
    */
   @Override
   public void onViewCreated(View view, Bundle savedInstanceState) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      ((NameView)this.findCachedViewById(R.id.nameView)).refresh();
      ((NameView)this.findCachedViewById(R.id.nameView)).setNameChangeListener((new ProfileFragment.NameChangeCallback(this)));
      ((BirthdayView)this.findCachedViewById(R.id.birthdayView)).setOnBirthdayChangeListener((new ProfileFragment.BirthdayChangeCallback(this)));
      ((GenderView)this.findCachedViewById(R.id.genderView)).setOnGenderChangeListener((new ProfileFragment.GenderChangeCallback(this)));
      ((ImageView)this.findCachedViewById(R.id.profileMoreButton)).setOnClickListener((new View.OnClickListener() {
         @Override
         public final void onClick(View clicked) {
            ProfileFragment.this.showMoreMenu();
         }
      }));
      // Creates the switch popup last, after the other listeners are set.
      this.setupBabySwitch();
   }

   public void clearViewCache() {
      if(this.viewCache != null) {
         this.viewCache.clear();
      }
   }

   /**
    * Returns the cached view for an id if there is one; otherwise it searches the fragment's root
    * view and caches what it finds. With no root view it returns null and caches nothing.
    */
   public View findCachedViewById(int id) {
      if(this.viewCache == null) {
         this.viewCache = new HashMap();
      }

      View cached = (View)this.viewCache.get(Integer.valueOf(id));
      View result = cached;
      // A null stored value counts as a miss, so an id that was not found is searched for again on
      // each call.
      if(cached == null) {
         View root = this.getView();
         if(root == null) {
            return null;
         }

         result = root.findViewById(id);
         // Cached entries belong to this view hierarchy; onDestroyView clears them so a recreated
         // view is not given old views.
         this.viewCache.put(Integer.valueOf(id), result);
      }

      return result;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      // Ends the subscription made in onCreateView, so events stop arriving once the view is gone.
      this.eventBus.unsubscribe(this);
      this.clearViewCache();
   }

   /**
    * The event name is not checked: any event that arrives refreshes the birthday, name, parent
    * and gender views and the switch popup. The fragment subscribes only to baby selection.
    */
   @Override
   public void onEvent(String event) {
      Intrinsics.checkParameterIsNotNull(event, "event");
      ((BirthdayView)this.findCachedViewById(R.id.birthdayView)).refresh();
      ((NameView)this.findCachedViewById(R.id.nameView)).refresh();
      ((ParentView)this.findCachedViewById(R.id.parentView)).refresh();
      ((GenderView)this.findCachedViewById(R.id.genderView)).refresh();
      BabySwitchPopup switchView = this.babySwitchView;
      // Raises an uninitialized-property error when setupBabySwitch returned early because there
      // was no context.
      if(switchView == null) {
         Intrinsics.throwUninitializedPropertyAccessException("babySwitchView");
      }

      // The switch button is checked for non-null before it is passed to the popup's refresh.
      ImageView switchButton = (ImageView)this.findCachedViewById(R.id.profileSwitchButton);
      Intrinsics.checkExpressionValueIsNotNull(switchButton, "profileSwitchButton");
      switchView.refresh(switchButton);
   }

   // Bound reference to ProfileFragment.addBaby
   private static final class AddBabyCallback extends FunctionReference implements Function1 {
      /**
       * Arity 1 with the fragment as receiver; invoke calls addBaby on that receiver.
       */
      AddBabyCallback(ProfileFragment fragment) {
         super(1, fragment);
      }

      /**
       * Owner, name and signature describe the target method for Kotlin reflection and play no
       * part in the call.
       */
      @Override
      public final KDeclarationContainer getOwner() {
         return Reflection.getOrCreateKotlinClass(ProfileFragment.class);
      }

      @Override
      public final String getName() {
         return "addBaby";
      }

      @Override
      public final String getSignature() {
         return "addBaby(Ljava/lang/String;)V";
      }

      /**
       * Entry point for callers that hold a plain Function1: it casts the argument and returns
       * Unit because Function1 must return a value.
       */
      @Override
      public Object invoke(Object value) {
         this.invoke((String)value);
         return Unit.INSTANCE;
      }

      public final void invoke(String name) {
         ((ProfileFragment)this.receiver).addBaby(name);
      }
   }

   // Bound reference to ProfileFragment.onBirthdayChanged
   private static final class BirthdayChangeCallback extends FunctionReference implements Function1 {
      /**
       * Same shape as AddBabyCallback, but forwards a LocalDate to onBirthdayChanged.
       */
      BirthdayChangeCallback(ProfileFragment fragment) {
         super(1, fragment);
      }

      @Override
      public final KDeclarationContainer getOwner() {
         return Reflection.getOrCreateKotlinClass(ProfileFragment.class);
      }

      @Override
      public final String getName() {
         return "onBirthdayChanged";
      }

      @Override
      public final String getSignature() {
         return "onBirthdayChanged(Lorg/joda/time/LocalDate;)V";
      }

      @Override
      public Object invoke(Object value) {
         this.invoke((LocalDate)value);
         return Unit.INSTANCE;
      }

      public final void invoke(LocalDate birthday) {
         ((ProfileFragment)this.receiver).onBirthdayChanged(birthday);
      }
   }

   // Bound reference to ProfileFragment.onGenderChanged
   private static final class GenderChangeCallback extends FunctionReference implements Function1 {
      /**
       * Forwards the chosen Gender to onGenderChanged.
       */
      GenderChangeCallback(ProfileFragment fragment) {
         super(1, fragment);
      }

      @Override
      public final KDeclarationContainer getOwner() {
         return Reflection.getOrCreateKotlinClass(ProfileFragment.class);
      }

      @Override
      public final String getName() {
         return "onGenderChanged";
      }

      @Override
      public final String getSignature() {
         return "onGenderChanged(Lcom/tormero/babytracker/ui/settings/SettingsPersonalization$BabyGenderType;)V";
      }

      @Override
      public Object invoke(Object value) {
         // An argument that is not a Gender fails this cast with a ClassCastException.
         this.invoke((Gender)value);
         return Unit.INSTANCE;
      }

      public final void invoke(Gender gender) {
         ((ProfileFragment)this.receiver).onGenderChanged(gender);
      }
   }

   // Bound reference to ProfileFragment.changeCurrentBabyName
   private static final class NameChangeCallback extends FunctionReference implements Function1 {
      /**
       * Forwards the edited name from NameView to changeCurrentBabyName.
       */
      NameChangeCallback(ProfileFragment fragment) {
         super(1, fragment);
      }

      @Override
      public final KDeclarationContainer getOwner() {
         return Reflection.getOrCreateKotlinClass(ProfileFragment.class);
      }

      @Override
      public final String getName() {
         return "changeCurrentBabyName";
      }

      @Override
      public final String getSignature() {
         return "changeCurrentBabyName(Ljava/lang/String;)V";
      }

      @Override
      public Object invoke(Object value) {
         this.invoke((String)value);
         return Unit.INSTANCE;
      }

      public final void invoke(String name) {
         ((ProfileFragment)this.receiver).changeCurrentBabyName(name);
      }
   }
}
