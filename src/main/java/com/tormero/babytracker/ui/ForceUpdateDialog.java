/*
 * Builds a non-cancelable alert that asks the user to update and sends them to the app's Play
 * Store page, logging one analytics event when the dialog opens and another when the store is
 * opened. The dialog is built once in the constructor; showDialog shows it and then replaces the
 * positive button's click handling.
 */
package com.tormero.babytracker.ui;

import android.content.Context;
import android.content.DialogInterface;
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
    // The positive button gets a null listener and is re-wired after show; a handler set directly
    // on the button keeps the dialog from dismissing on tap, and setCancelable(false) stops the
    // back key from closing it.
    this.dialog = (new AlertDialog.Builder(this.context)).setTitle(this.context.getString(R.string.force_update_title)).setMessage(this.context.getString(R.string.force_update_message)).setPositiveButton(this.context.getString(R.string.force_update_open_google_play), null).setCancelable(false).create();
  }

  public final void showDialog() {
    this.analytics.trackEvent("force_update_dialog", AnalyticsAction.OPEN, "");
    this.dialog.show();
    // AlertDialog creates its buttons during show(), so this lookup must come after dialog.show().
    Button openButton = this.dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    openButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View it) {
        ForceUpdateDialog.this.openGooglePlay();
      }
    });
  }

  private final void openGooglePlay() {
    this.analytics.trackEvent("google_play", AnalyticsAction.OPEN, "");

    try {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder()
          .append("market://details?id=").append("com.tormero.babytracker").toString()));
      this.context.startActivity(intent);
    } catch (Exception e) {
      Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(new StringBuilder()
          .append("https://play.google.com/store/apps/details?id=")
          .append("com.tormero.babytracker").toString()));
      this.context.startActivity(intent);
    }

  }
}
