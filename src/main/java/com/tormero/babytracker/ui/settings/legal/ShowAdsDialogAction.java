package com.tormero.babytracker.ui.settings.legal;

import a.f.b.l;
import a.s;

import android.content.Context;

final class ShowAdsDialogAction extends l implements a.f.a.a_2 {
    final Context context;

    @Override
    public Object b_() {
        showAdsDialog();
        return s.a;
    }

    public final void showAdsDialog() {
        (new AdsProvidersDialog(this.context)).show();
    }

    ShowAdsDialogAction(Context context) {
        super(0);
        this.context = context;
    }
}
