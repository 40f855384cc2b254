/*
 * Coordinates monthly baby photos through a singleton. It saves a picked bitmap for a month number
 * in a background task, then pops the back stack and opens the share screen for that month. It
 * also builds readable month labels. Two pickers, a full-screen fragment and a dialog, read the
 * month number from their arguments under one key. They pass each selected bitmap to
 * saveMonthlyPhoto and, once it is saved, call showPhotoDialog with themselves. The month number
 * defaults to -1 when the arguments lack that key.
 */
package com.tormero.babytracker.ui.tools.gallery;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.tormero.babytracker.R;
import com.tormero.babytracker.services.BabyPhotoStore;
import com.tormero.babytracker.services.CrashLogger;
import com.tormero.babytracker.services.analytics.AnalyticsAction;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.ui.common.PhotoPickerDialog;
import com.tormero.babytracker.ui.common.PhotoPickerFragment;
import com.tormero.babytracker.util.BackgroundAsyncTask;
import com.tormero.babytracker.util.ui.FragmentNavigator;

import java.util.HashMap;

public final class MonthlyPhotos {
    public static final MonthlyPhotos instance = new MonthlyPhotos();

    private MonthlyPhotos() {
    }

    /**
     * The task's work function writes the bitmap through BabyPhotoStore. The completion handler
     * first runs onSaved, when one is given, then records an add event under monthly_photos. The
     * error handler shows a short toast and passes the throwable to CrashLogger. The analytics
     * instance is fetched before the task starts, so the handlers capture it.
     */
    public final void saveMonthlyPhoto(final Context context, final int monthNumber, final Bitmap bitmap, final Function0<Unit> onSaved) {
        final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
        new BackgroundAsyncTask(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                BabyPhotoStore.getInstance(context).saveMonthlyPhoto(monthNumber, bitmap);
                return Unit.INSTANCE;
            }
        }).setCompletionHandler(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                if (onSaved != null) {
                    onSaved.invoke();
                }
                analytics.trackEvent("monthly_photos", AnalyticsAction.ADD);
                return Unit.INSTANCE;
            }
        }).setErrorHandler(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable err) {
                Toast.makeText(context, context.getString(R.string.gallery_save_photo_error), Toast.LENGTH_SHORT).show();
                CrashLogger.instance.logException(err);
                return Unit.INSTANCE;
            }
        }).execute(new Void[0]);
    }

    /**
     * Pops the top back-stack entry of the given fragment's manager, then shows SharePhotoFragment
     * for the month. A fragment without a manager skips the pop but still opens the share screen.
     */
    public final void showPhotoDialog(FragmentActivity activity, Fragment fragment, int monthNumber) {
        FragmentManager fragmentManager = fragment.getFragmentManager();
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
        FragmentNavigator.show(SharePhotoFragment.Companion.newInstance(monthNumber, null, true), activity);
    }

    /**
     * Splits the month count into years and leftover months with integer division and remainder.
     * For example, 14 gives years 1 and months 2, producing the years plural, the localized "and"
     * with spaces around it, and the months plural. 24 gives only the years plural, 5 only the
     * months plural, and 0 the just-born string.
     */
    public final String getMonthLabel(Context context, int monthNumber) {
        StringBuilder textBuilder = new StringBuilder();
        if (monthNumber == 0) {
            textBuilder.append(context.getString(R.string.gallery_just_born));
        } else {
            int years = monthNumber / 12;
            int months = monthNumber % 12;
            if (years != 0) {
                textBuilder.append(context.getResources().getQuantityString(R.plurals.years, years, Integer.valueOf(years)));
            }
            if (months != 0) {
                if (years != 0) {
                    textBuilder.append(" ");
                    textBuilder.append(context.getResources().getString(R.string.alarm_text_and));
                    textBuilder.append(" ");
                }
                textBuilder.append(context.getResources().getQuantityString(R.plurals.months, months, Integer.valueOf(months)));
            }
        }
        return textBuilder.toString();
    }

    /**
     * Full-screen photo picker for one month. monthNumber stays -1 until onCreateView reads it
     * from the arguments.
     */
    public static final class MonthlyPhotoFragment extends PhotoPickerFragment {
        public static final Factory factory = new Factory(null);
        private HashMap viewCache;
        private int monthNumber = -1;

        public static final class Factory {
            private Factory() {
            }

            /**
             * Ignores its marker argument and delegates to the private constructor; the static
             * factory field is created through this constructor with null.
             */
            public Factory(DefaultConstructorMarker marker) {
                this();
            }

            /**
             * Stores the month under MonthlyPhoto.EXTRA_MONTH_NUMBER, the key both pickers read
             * back in onCreateView. A fragment created any other way keeps monthNumber at -1.
             */
            public final MonthlyPhotoFragment newInstance(int monthNumber) {
                MonthlyPhotoFragment fragment = new MonthlyPhotoFragment();
                Bundle args = new Bundle();
                args.putInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", monthNumber);
                fragment.setArguments(args);
                return fragment;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = super.onCreateView(inflater, container, savedInstanceState);
            Bundle args = getArguments();
            if (args != null) {
                this.monthNumber = args.getInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", -1);
            }
            return view;
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            // findCachedView works here because getView already returns the new root by the time
            // onViewCreated runs. Only this fragment variant shows the hint image.
            ImageView monthPhotoHint = (ImageView) findCachedView(R.id.monthPhotoHintView);
            monthPhotoHint.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPhotoSelected(Bitmap bitmap, Uri contentUri) {
            // The activity is captured before the asynchronous save, so the completion callback
            // can open the share screen with it and with the month number read earlier.
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final MonthlyPhotoFragment monthlyPhotoFragment = this;
                MonthlyPhotos.instance.saveMonthlyPhoto(activity, this.monthNumber, bitmap, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        MonthlyPhotos.instance.showPhotoDialog(activity, monthlyPhotoFragment, monthNumber);
                    }
                });
            }
        }

        @Override
        public void clearViewCache() {
            if (this.viewCache != null) {
                this.viewCache.clear();
            }
        }

        @Override
        public View findCachedView(int id) {
            if (this.viewCache == null) {
                this.viewCache = new HashMap();
            }
            View view = (View) this.viewCache.get(Integer.valueOf(id));
            if (view == null) {
                View root = getView();
                if (root == null) {
                    return null;
                }
                view = root.findViewById(id);
                this.viewCache.put(Integer.valueOf(id), view);
            }
            return view;
        }

        @Override
        public void onDestroyView() {
            // Clearing after super.onDestroyView drops the cached views of the destroyed
            // hierarchy, so a recreated view is looked up afresh.
            super.onDestroyView();
            clearViewCache();
        }
    }

    /**
     * Dialog form of the month photo picker. It uses the same argument key and the same
     * save-then-share flow as MonthlyPhotoFragment.
     */
    public static final class MonthlyPhotoDialog extends PhotoPickerDialog {
        public static final Factory factory = new Factory(null);
        private HashMap viewCache;
        private int monthNumber = -1;

        public MonthlyPhotoDialog() {
            super();
        }

        public static final class Factory {
            private Factory() {
            }

            public Factory(DefaultConstructorMarker marker) {
                this();
            }

            public final MonthlyPhotoDialog newInstance(int monthNumber) {
                MonthlyPhotoDialog fragment = new MonthlyPhotoDialog();
                Bundle args = new Bundle();
                args.putInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", monthNumber);
                fragment.setArguments(args);
                return fragment;
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Unlike the fragment variant, the month is read before the base view is created, so
            // it is already set while super.onCreateView runs.
            Bundle args = getArguments();
            if (args != null) {
                this.monthNumber = args.getInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", -1);
            }
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        @Override
        public void onPhotoSelected(Bitmap bitmap) {
            final FragmentActivity activity = getActivity();
            if (activity != null) {
                final MonthlyPhotoDialog monthlyPhotoDialog = this;
                MonthlyPhotos.instance.saveMonthlyPhoto(activity, this.monthNumber, bitmap, new Function0<Unit>() {
                    @Override
                    public Unit invoke() {
                        run();
                        return Unit.INSTANCE;
                    }

                    public final void run() {
                        MonthlyPhotos.instance.showPhotoDialog(activity, monthlyPhotoDialog, monthNumber);
                    }
                });
            }
        }

        @Override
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
}
