/*
 * Runs one Kotlin callback off the main thread through the platform AsyncTask. Any Throwable it
 * throws is caught and passed to an optional error handler, and an optional completion handler is
 * then called from onPostExecute. Handlers are attached with chained setters that return the same
 * task, and each is read only when it fires.
 */
package com.tormero.babytracker.util;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

import android.os.AsyncTask;

public final class BackgroundAsyncTask extends AsyncTask {

    private Function1<? super Throwable, Unit> errorHandler;
    private Function0<Unit> completionHandler;


    /**
     * Returns null whether the callback succeeds or fails, so the completion handler still runs
     * after an error.
     */
    protected Void runBackground(Void... params) {
        try {
            this.backgroundTask.invoke();
        } catch (Throwable e) {
            Function1<? super Throwable, Unit> handler = this.errorHandler;
            if (handler != null) {
                // Runs on the background thread that AsyncTask uses for doInBackground, not on the
                // UI thread.
                handler.invoke(e);
            }
        }
        return null;

    }

    @Override
    public Object doInBackground(Object[] params) {
        return this.runBackground();
    }


    protected void notifyCompleted(Void result) {
        Function0<Unit> handler = this.completionHandler;
        if (handler != null) {
            handler.invoke();
        }
    }

    @Override
    public void onPostExecute(Object result) {
        this.notifyCompleted((Void) result);
    }

    public BackgroundAsyncTask(Function0<Unit> backgroundTask) {
        this.backgroundTask = backgroundTask;
    }

    private Function0<Unit> backgroundTask;

    public final BackgroundAsyncTask setErrorHandler(Function1<? super Throwable, Unit> handler) {
        this.errorHandler = handler;
        return this;
    }

    public final BackgroundAsyncTask setCompletionHandler(Function0<Unit> handler) {
        this.completionHandler = handler;
        return this;
    }

}
