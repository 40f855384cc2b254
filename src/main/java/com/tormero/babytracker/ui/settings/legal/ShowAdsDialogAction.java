/*
 * A no-argument Kotlin function that keeps a Context. Each invoke builds and shows a new
 * AdsProvidersDialog, so each one starts its own consent request.
 */
package com.tormero.babytracker.ui.settings.legal;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.Context;

final class ShowAdsDialogAction extends Lambda implements Function0 {
    final Context context;

    @Override
    public Object invoke() {
        showAdsDialog();
        return Unit.INSTANCE;
    }

    public final void showAdsDialog() {
        (new AdsProvidersDialog(this.context)).show();
    }

    ShowAdsDialogAction(Context context) {
        super(0);
        this.context = context;
    }
}
