/*
 * Abstract fragment whose view is the base_fragment layout. Subclasses implement show to put
 * themselves into an activity, and they can set the title text once the view exists.
 */
package com.tormero.babytracker.ui.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormero.babytracker.R;

/** A full-screen fragment with a title; subclasses put their content into contentContainer. */
public abstract class BaseFragment extends Fragment {

    public abstract void show(FragmentActivity activity);

    @NonNull
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.base_fragment, container, false);
    }

    /**
     * Reads getView(), so this works only between onCreateView and the destruction of the view.
     * Outside that window getView() is null and the call throws.
     */
    public void setTitle(String title) {
        ((TextView) getView().findViewById(R.id.titleView)).setText(title);
    }
}
