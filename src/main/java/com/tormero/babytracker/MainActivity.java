/*
 * Hosts the main screen. On create it shows the initial settings fragment until settings are
 * configured, and the main fragment after that. It also selects a baby passed in by an alarm
 * intent and sends any intent data to DeepLinkHandler, including data from later intents. Showing
 * the main fragment first raises the legal notice when newer terms exist and adds the banner
 * fragment. Lifecycle callbacks publish pause and resume events on EventBus, track analytics and
 * refresh remote config. A resume on a new calendar day restarts the activity.
 */
package com.tormero.babytracker;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dorderix.supads.activity.StartActivity;
import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.RemoteConfig;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.baby.BabyRepository;
import com.tormero.babytracker.services.events.AppEvent;
import com.tormero.babytracker.services.events.EventBus;
import com.tormero.babytracker.ui.ForceUpdateDialog;
import com.tormero.babytracker.ui.MainFragment;
import com.tormero.babytracker.ui.banner.BannerAdFragment;
import com.tormero.babytracker.ui.settings.InitialSettingsFragment;
import com.tormero.babytracker.ui.settings.legal.LegalNoticeDialog;

import org.joda.time.LocalDate;

public final class MainActivity extends AppCompatActivity implements InitialSettingsFragment.SettingsListener {
    private final AppSettings settingsManager = AppSettings.factory.getInstance();
    private final AnalyticsTracker analyticsService = AnalyticsTracker.Companion.getInstance();
    private final EventBus eventBus = EventBus.Companion.getInstance();
    private final RemoteConfig remoteConfig = RemoteConfig.Companion.requireInstance();
    /**
     * The date when this activity instance was created; onResume compares it with the current
     * date.
     */
    private final LocalDate today = new LocalDate();

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleDeepLink(intent.getDataString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.AppTheme);
        setContentView(R.layout.activity_main);
        remoteConfig.fetchConfig();
        if (!settingsManager.getSettingsConfigured()) {
            showSettingsFragment();
        } else {
            showFragment(MainFragment.Companion.getDefaultTab());
        }

        // Alarm launches carry the baby id as an extra, so that baby is selected before any deep
        // link is handled.
        String alarmBabyId = getIntent().getStringExtra("alarmBabyId");
        if (alarmBabyId != null) BabyRepository.Companion.getInstance().selectBaby(alarmBabyId);
        Intent intent = getIntent();
        String dataString = intent.getDataString();
        // Intent data marks settings as configured and is then handled, even if the settings
        // fragment was already added above.
        if (dataString != null) {
            settingsManager.setSettingsConfigured(true);
            handleDeepLink(dataString);
        }
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        com.dorderix.supads.activity.MainActivity.onMainLaunch(this);
        com.dorderix.supads.activity.MainActivity.setupForVipBanner(this, R.id.vip_banner_main_page);
    }

    /**
     * Null or empty links are ignored; each link gets a new handler bound to this activity.
     */
    private void handleDeepLink(String deepLink) {
        if (deepLink == null || deepLink.length() == 0) {
            return;
        }
        new DeepLinkHandler(this).handle(deepLink);
    }

    /**
     * Called when the initial settings are finished. It schedules the anniversary alarm, then
     * replaces the settings fragment with the main fragment.
     */
    @Override
    public void onSettingsConfigured() {
        AlarmScheduler.Companion.getInstance().scheduleAlarm(AlarmType.ANNIVERSARY);
        showFragment(MainFragment.Companion.getDefaultTab());
    }

    /**
     * Runs the legal notice and banner steps before the main fragment goes in. replace removes
     * whatever the container holds, including the settings fragment. commitNow applies the change
     * synchronously.
     */
    private void showFragment(int page) {
        showLegalNotice();
        showBanner();
        Fragment fragment = MainFragment.Companion.newInstance(page);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment_container, fragment);
        transaction.commitNow();
    }

    private void showSettingsFragment() {
        // commitAllowingStateLoss lets this transaction go through even if state has already been
        // saved.
        getSupportFragmentManager().beginTransaction().add(R.id.main_fragment_container, new InitialSettingsFragment()).commitAllowingStateLoss();
    }

    private void showBanner() {
        getSupportFragmentManager().beginTransaction().add(R.id.bannerContainer, new BannerAdFragment()).commitNow();
    }

    private void showLegalNotice() {
        // The notice is shown while the accepted terms version is lower than the current
        // TERMS_VERSION.
        if (settingsManager.getTermsAcceptedVersion() < LegalNoticeDialog.TERMS_VERSION) {//if terms has been changed
            new LegalNoticeDialog(this).show();
        }
    }

    private void showUpdateDialog() throws PackageManager.NameNotFoundException {
        // Compares the installed versionCode with a long value from remote config, and shows the
        // forced update dialog when the app is older.
        if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode < remoteConfig.getConfigLong()) {
            new ForceUpdateDialog(this).showDialog();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        eventBus.publish(AppEvent.EventNames.getPauseEvent());
        remoteConfig.fetchConfigWithCallback();
        analyticsService.trackEvent("application", AnalyticsAction.PAUSE, "");
    }

    @Override
    protected void onResume() {
        super.onResume();
        analyticsService.trackEvent("application", AnalyticsAction.RESUME, "");
        // For example, an activity created on one day and resumed on the next finishes and starts
        // a fresh copy, so today is reset. The resume event is not published in that case.
        if (!this.today.equals(new LocalDate())) {
            finish();
            startActivity(new Intent(this, MainActivity.class));
            return;
        }
        eventBus.publish(AppEvent.EventNames.getResumeEvent());
    }

    @Override
    public void onBackPressed() {
        analyticsService.trackEvent("hardware_back", AnalyticsAction.CLICK, "");
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false for every key without calling super, so no key is reported as handled
        // here. The back key also notifies StartActivity.onEventExit.
        if (keyCode == KeyEvent.KEYCODE_BACK) StartActivity.onEventExit(this);
        return false;
    }

    /**
     * Because super is not called, no fragment or view state is saved for recreation, and onCreate
     * adds its fragments afresh.
     */
    @Override
    @SuppressLint({"MissingSuperCall"})
    protected void onSaveInstanceState(Bundle outState) {
        // instance state is intentionally not saved
    }
}
