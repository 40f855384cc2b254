package com.tormero.babytracker.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;

/*
 * Shown when the user needs to update to continue using the app.
 */
public final class ForceUpdateDialog {

  private final Context context;
  private final AnalyticsTracker analytics;
  private final AlertDialog dialog;

  public ForceUpdateDialog(Context context) {
    this.context = context;
    this.analytics = AnalyticsTracker.Companion.getInstance();
    AlertDialog alertDialog = (new AlertDialog.Builder(this.context)).setTitle(this.context.getString(R.string.force_update_title)).setMessage(this.context.getString(R.string.force_update_message)).setPositiveButton(this.context.getString(R.string.force_update_open_google_play), null).setCancelable(false).create();
    this.dialog = alertDialog;
  }

  public final void showDialog() {
    // 4 keeps the default value of the third argument
    AnalyticsTracker.trackEventWithDefaults(this.analytics, "force_update_dialog", AnalyticsAction.OPEN, null, 4, null);
    this.dialog.show();
    Button openButton = this.dialog.getButton(-1);
    openButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        ForceUpdateDialog.this.openGooglePlay();
      }
    });
  }

  private final void openGooglePlay() {
    AnalyticsTracker.trackEventWithDefaults(this.analytics, "google_play", AnalyticsAction.OPEN, null, 4, null);

    try {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder()
          .append("market://details?id=").append("com.tormero.babytracker").toString()));
      this.context.startActivity(intent);
    } catch (Exception e) {
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(new StringBuilder()
          .append("https://play.google.com/store/apps/details?id=")
          .append("com.tormero.babytracker").toString()));
      this.context.startActivity(intent);
    }

  }
}
