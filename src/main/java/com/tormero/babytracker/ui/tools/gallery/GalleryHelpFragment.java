package com.tormero.babytracker.ui.tools.gallery;

import a.f.b.k;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.tormero.babytracker.R;
import com.tormero.babytracker.ViewIds;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.HashMap;

public final class GalleryHelpFragment extends androidx.f.a.d {
    private HashMap viewCache;

    @Override
    public View a(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        k.b(layoutInflater, "inflater");
        View view = layoutInflater.inflate(R.layout.gallery_help_fragment, parent, false);
        FragmentNavigator.setToolbarColor(this, R.color.gallery_dark);
        k.a((Object) view, "view");
        ((AppCompatButton) view.findViewById(ViewIds.Id.doneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                FragmentNavigator.close(GalleryHelpFragment.this);
            }
        });
        return view;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    @Override
    public void e() {
        super.e();
        clearViewCache();
    }
}
