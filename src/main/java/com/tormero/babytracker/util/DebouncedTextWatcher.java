/*
 * Delays a callback until typing pauses. Each text change cancels any pending delivery and
 * schedules a new one 200 ms later, so within a burst of edits only the last text reaches the
 * callback. The Handler is built in the constructor on the current thread's Looper.
 */
package com.tormero.babytracker.util;

import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/** Debounced text watcher */
public final class DebouncedTextWatcher implements TextWatcher {

  public static final Companion Companion = new Companion();

  private final Function1<String, Unit> callback;
  private final Handler handler;

  public DebouncedTextWatcher(Function1<? super String, Unit> callback) {
    this.callback = (Function1<String, Unit>) callback;
    handler = new Handler();
  }

  public final Function1<String, Unit> getCallback() {
    return callback;
  }

  @Override public void onTextChanged(final CharSequence text, int start, int before, int count) {
    // A null token removes every pending runnable and message on this handler, so an earlier
    // scheduled delivery is dropped when another change arrives inside 200 ms.
    handler.removeCallbacksAndMessages(null);
    handler.postDelayed(new Runnable() {
      @Override public final void run() {
        getCallback().invoke(String.valueOf(text));
      }
    }, 200);
  }

  @Override public void afterTextChanged(Editable editable) {
  }

  @Override public void beforeTextChanged(CharSequence text, int start, int count, int after) {
  }

  /** Companion object */
  public static final class Companion {

    private Companion() {
    }
  }
}
