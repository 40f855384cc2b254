/*
 * Lets suspending code ask the user to pick a file and get back its content Uri, or null when
 * nothing usable was picked. awaitImportUri finds or adds a headless fragment by tag. That
 * fragment launches the system picker, stores the caller's continuation and suspends, and
 * onActivityResult later resumes the stored continuation. Only the continuation from the most
 * recent pickFile call is kept, so one pick is expected at a time.
 */
package com.tormero.babytracker.ui.settings.backup.helpers;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.SafeContinuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormero.babytracker.services.CrashLogger;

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

    public final Object awaitImportUri(FragmentActivity activity, Continuation<? super Uri> completion) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        ImportFragment fragment = (ImportFragment) fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new ImportFragment();
            // commitNow attaches the fragment at once, because startActivityForResult in pickFile
            // needs an attached fragment; reusing it by tag avoids adding a second fragment on
            // repeat calls.
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment.pickFile(completion);
    }

    public static final class ImportFragment extends Fragment {
        private Continuation<? super Uri> continuation;
        /**
         * Request code 291 marks results that belong to this fragment; onActivityResult ignores
         * other codes.
         */
        private final int REQUEST_CODE;

        public ImportFragment() {
            REQUEST_CODE = 291;
        }

        public final Object pickFile(Continuation<? super Uri> completion) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            // Any MIME type is accepted, and CATEGORY_OPENABLE limits results to items that can be
            // opened as streams.
            intent.setType("*/*");
            startActivityForResult(intent, REQUEST_CODE);
            // Suspends until onActivityResult resumes the stored continuation
            Continuation<? super Uri> intercepted = IntrinsicsKt.intercepted(completion);
            SafeContinuation<? super Uri> safeContinuation = new SafeContinuation(intercepted);
            this.continuation = safeContinuation;
            // getOrThrow returns the suspension marker until the result arrives, which makes the
            // caller suspend; if the continuation was resumed before this point, it returns the
            // value directly.
            return safeContinuation.getOrThrow();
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
                // A Uri is delivered only when the result is OK and data holds one; an OK result
                // without a Uri falls through to the logged branch below.
                if (resultCode == Activity.RESULT_OK && url != null) {
                    if (continuation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("continuation");
                    }
                    continuation.resumeWith(url);
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    if (continuation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("continuation");
                    }
                    continuation.resumeWith(null);
                } else {
                    // Unexpected outcomes are logged, but the caller is still resumed with null.
                    CrashLogger.instance.logException(new IllegalStateException("Import result code " + resultCode + ", url " + url));
                    if (continuation == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("continuation");
                    }
                    continuation.resumeWith(null);
                }
            }
        }
    }
}
