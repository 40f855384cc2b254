/*
 * Shows a static help screen for the gallery. onCreateView inflates the layout, tints the status
 * bar with the gallery's dark colour and wires the done button to navigate back. When the view is
 * destroyed it clears its view cache map, if one exists.
 */
package com.tormero.babytracker.ui.tools.gallery;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatButton;

import com.tormero.babytracker.R;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.HashMap;

public final class GalleryHelpFragment extends androidx.fragment.app.Fragment {
    private HashMap viewCache;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup parent, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.gallery_help_fragment, parent, false);
        FragmentNavigator.setStatusBarColor(this, R.color.gallery_dark);
        ((AppCompatButton) view.findViewById(R.id.doneButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View clicked) {
                // Passes the outer fragment, because inside the anonymous listener this refers to
                // the listener itself.
                FragmentNavigator.goBack(GalleryHelpFragment.this);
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
    public void onDestroyView() {
        super.onDestroyView();
        clearViewCache();
    }
}
