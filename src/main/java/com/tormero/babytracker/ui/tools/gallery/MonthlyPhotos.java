package com.tormero.babytracker.ui.tools.gallery;

import a.f.b.g;
import a.f.b.k;
import a.s;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.f.a.i;

import com.tormero.babytracker.R;
import com.tormero.babytracker.ViewIds;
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

    public final void saveMonthlyPhoto(final Context context, final int monthNumber, final Bitmap bitmap, final a.f.a.a_2<s> onSaved) {
        k.b(context, "context");
        k.b(bitmap, "bitmap");
        final AnalyticsTracker analytics = AnalyticsTracker.Companion.getInstance();
        new BackgroundAsyncTask(new a.f.a.a_2<s>() {
            @Override
            public s b_() {
                BabyPhotoStore.Companion.getInstance$default(BabyPhotoStore.Companion, context, null, 2, null).savePhoto(monthNumber, bitmap);
                return s.a;
            }
        }).setCompletionHandler(new a.f.a.a_2<s>() {
            @Override
            public s b_() {
                if (onSaved != null) {
                    onSaved.b_();
                }
                AnalyticsTracker.trackEvent$default(analytics, "monthly_photos", AnalyticsAction.ADD, null, 4, null);
                return s.a;
            }
        }).setErrorHandler(new a.f.a.b_2<Throwable, s>() {
            @Override
            public s a(Throwable err) {
                k.b(err, "err");
                Toast.makeText(context, context.getString(R.string.gallery_save_photo_error), 0).show();
                CrashLogger.Companion.logError(err);
                return s.a;
            }
        }).execute(new Void[0]);
    }

    public final void showPhotoDialog(androidx.f.a.e activity, androidx.f.a.d fragment, int monthNumber) {
        k.b(activity, "activity");
        k.b(fragment, "fragment");
        i it = fragment.p();
        if (it != null) {
            it.b();
        }
        FragmentNavigator.showFragment$default((androidx.f.a.d) SharePhotoFragment.Companion.newInstance$default(SharePhotoFragment.Companion, monthNumber, null, true, 2, null), activity, false, false, false, 14, null);
    }

    public final String getMonthLabel(Context context, int monthNumber) {
        k.b(context, "context");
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
        String sb = textBuilder.toString();
        k.a((Object) sb, "textBuilder.toString()");
        return sb;
    }

    public static final class MonthlyPhotoFragment extends PhotoPickerFragment {
        public static final Factory factory = new Factory(null);
        private HashMap viewCache;
        private int monthNumber = -1;

        public static final class Factory {
            private Factory() {
            }

            public Factory(g marker) {
                this();
            }

            public final MonthlyPhotoFragment newInstance(int monthNumber) {
                MonthlyPhotoFragment fragment = new MonthlyPhotoFragment();
                Bundle args = new Bundle();
                args.putInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", monthNumber);
                fragment.g(args);
                return fragment;
            }
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            k.b(inflater, "inflater");
            View view = super.a(inflater, container, savedInstanceState);
            Bundle args = j();
            if (args != null) {
                this.monthNumber = args.getInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", -1);
            }
            return view;
        }

        @Override
        public void a(View view, Bundle savedInstanceState) {
            k.b(view, "view");
            super.a(view, savedInstanceState);
            ImageView imageView = (ImageView) findCachedView(ViewIds.Id.monthPhotoHintView);
            k.a((Object) imageView, "monthPhotoHintView");
            imageView.setVisibility(0);
        }

        @Override
        public void onPhotoSelected(Bitmap bitmap, Uri contentUri) {
            k.b(bitmap, "bitmap");
            final androidx.f.a.e activity = n();
            if (activity != null) {
                k.a((Object) activity, "activity ?: return");
                final MonthlyPhotoFragment monthlyPhotoFragment = this;
                MonthlyPhotos.instance.saveMonthlyPhoto(activity, this.monthNumber, bitmap, new a.f.a.a_2<s>() {
                    @Override
                    public s b_() {
                        run();
                        return s.a;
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
        public View findCachedView(int i) {
            if (this.viewCache == null) {
                this.viewCache = new HashMap();
            }
            View view = (View) this.viewCache.get(Integer.valueOf(i));
            if (view == null) {
                View w = w();
                if (w == null) {
                    return null;
                }
                view = w.findViewById(i);
                this.viewCache.put(Integer.valueOf(i), view);
            }
            return view;
        }

        @Override
        public void e() {
            super.e();
            clearViewCache();
        }
    }

    public static final class MonthlyPhotoDialog extends PhotoPickerDialog {
        public static final Factory factory = new Factory(null);
        private HashMap viewCache;
        private int monthNumber = -1;

        public MonthlyPhotoDialog() {
            super(false, 1, null);
        }

        public static final class Factory {
            private Factory() {
            }

            public Factory(g marker) {
                this();
            }

            public final MonthlyPhotoDialog newInstance(int monthNumber) {
                MonthlyPhotoDialog fragment = new MonthlyPhotoDialog();
                Bundle args = new Bundle();
                args.putInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", monthNumber);
                fragment.g(args);
                return fragment;
            }
        }

        @Override
        public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            k.b(inflater, "inflater");
            Bundle args = j();
            if (args != null) {
                this.monthNumber = args.getInt("MonthlyPhoto.EXTRA_MONTH_NUMBER", -1);
            }
            return super.a(inflater, container, savedInstanceState);
        }

        @Override
        public void onPhotoSelected(Bitmap bitmap) {
            k.b(bitmap, "bitmap");
            final androidx.f.a.e activity = n();
            if (activity != null) {
                k.a((Object) activity, "activity ?: return");
                final MonthlyPhotoDialog monthlyPhotoDialog = this;
                MonthlyPhotos.instance.saveMonthlyPhoto(activity, this.monthNumber, bitmap, new a.f.a.a_2<s>() {
                    @Override
                    public s b_() {
                        run();
                        return s.a;
                    }

                    public final void run() {
                        i it = monthlyPhotoDialog.p();
                        if (it != null) {
                            it.b();
                        }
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
        public void e() {
            super.e();
            clearViewCache();
        }
    }
}
