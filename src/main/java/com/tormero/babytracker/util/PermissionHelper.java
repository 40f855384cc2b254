package com.tormero.babytracker.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;

import kotlin.coroutines.Continuation;

/** Allows to request Android permissions. */
public final class PermissionHelper {

  public static final PermissionHelper INSTANCE = new PermissionHelper();
  private static String fragmentTag = "PermissionsFragment";
  private static String permissionsKey = "permissions";
  private static final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();

  private PermissionHelper() {
  }

  public final String getPermissionsKey() {
    return permissionsKey;
  }

  public final AnalyticsTracker getAnalytics() {
    return analytics;
  }

  /** Request permissions */
  public final Object requestPermissions(FragmentActivity activity, String[] permissions, Continuation<? super Boolean> continuation) {
    if (hasAllPermissions(activity, permissions)) {
      return Boolean.valueOf(true);
    } else {
      FragmentManager fragmentManager = activity.getSupportFragmentManager();
      PermissionsFragment fragment = (PermissionsFragment) fragmentManager.findFragmentByTag(fragmentTag);
      if (fragment == null) {
        fragment = new PermissionsFragment();
        fragmentManager.beginTransaction().add(fragment, fragmentTag).e();
      }
      return fragment.awaitPermissions(permissions, continuation);
    }
  }

  private final boolean hasAllPermissions(Context context, String[] receiver) {
    for (String permission : receiver) {
      if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
        return false;
      }
    }
    return true;
  }

  public final void showPermissionsDialog(final Context context) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context);
    builder.b((CharSequence) context.getString(R.string.permissions_required));
    builder.a(R.string.settings, new DialogInterface.OnClickListener() {
      @Override public final void onClick(DialogInterface dialog, int which) {
        PermissionHelper.INSTANCE.launchAppDetails(context);
      }
    });
    builder.b().show();
  }

  private final void launchAppDetails(Context context) {
    Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + context.getPackageName()));
    intent.addCategory("android.intent.category.DEFAULT");
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  /** Headless fragment that requests permissions and resumes the waiting coroutine with the result */
  public static final class PermissionsFragment extends Fragment {
    private final int requestCode = 290;

    private a.c.a.c_2<? super Boolean> continuation;

    /** Awaiting permissions */
    public final Object awaitPermissions(String[] permissions, Continuation<? super Boolean> continuation) {
      PermissionHelper.INSTANCE.getAnalytics().trackEvent(PermissionHelper.INSTANCE.getPermissionsKey(), AnalyticsAction.REQUEST);

      requestPermissions(permissions, this.requestCode);
      a.c.a.c_2 delegate = a.c.a.b.a.b_2.a(a.c.a.c.d.a(continuation));
      a.c.a.h<Boolean> safeContinuation = new a.c.a.h<>(delegate);
      this.continuation = (a.c.a.c_2<? super Boolean>) safeContinuation;
      return safeContinuation.a();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      if(requestCode == this.requestCode) {
        if(grantResults.length > 0) {
          boolean denied = false;
          for (int i : grantResults) {
            if (i == -1) {
              denied = true;
              break;
            }
          }
          if(denied) {
            PermissionHelper.INSTANCE.getAnalytics().trackEvent(PermissionHelper.INSTANCE.getPermissionsKey(), AnalyticsAction.FAILURE);
            this.continuation.a(false);
            return;
          }
        }

        PermissionHelper.INSTANCE.getAnalytics().trackEvent(PermissionHelper.INSTANCE.getPermissionsKey(), AnalyticsAction.SUCCESS);
        this.continuation.a(true);
      }
    }
  }
}
