package com.tormero.babytracker.ui.settings.backup.helpers;

import a.c.a.h;
import a.c.c_2;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.crashlytics.android.Crashlytics;

import kotlin.jvm.internal.Intrinsics;

public final class FileImportLauncher {
    public static final FileImportLauncher INSTANCE;
    private static String FRAGMENT_TAG;

    static {
        FRAGMENT_TAG = "StorageImportFragment";
        INSTANCE = new FileImportLauncher();
        FRAGMENT_TAG = "StorageImportFragment";
    }

    private FileImportLauncher() {
    }

    public final Object awaitImportUri(FragmentActivity activity, c_2<? super Uri> completion) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ImportFragment fragment = (ImportFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ImportFragment();
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment.pickFile(completion);
    }

    public static final class ImportFragment extends Fragment {
        private a.c.a.c_2<? super Uri> continuation;
        private final int REQUEST_CODE;

        public ImportFragment() {
            REQUEST_CODE = 291;
        }

        public final Object pickFile(c_2<? super Uri> completion) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CODE);
            // Suspends until onActivityResult resumes the stored continuation
            a.c.a.c_2 intercepted = a.c.a.b.a.b_2.a(a.c.a.c.d.a(completion));
            h safeContinuation = new h(intercepted);
            this.continuation = (a.c.a.c_2) safeContinuation;
            return safeContinuation.a();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CODE) {
                Uri url;
                if (data != null) {
                    url = data.getData();
                } else {
                    url = null;
                }
                if (resultCode == Activity.RESULT_OK && url != null) {
                    if (continuation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("continuation");
                    }
                    continuation.a(url);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (continuation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("continuation");
                    }
                    continuation.a(null);
                } else {
                    Crashlytics.logException(new IllegalStateException("Import result code " + resultCode + ", url " + url));
                    if (continuation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("continuation");
                    }
                    continuation.a(null);
                }
            }
        }
    }
}
