package com.tormero.babytracker.ui.tools.gallery;

import a.f.b.k;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.a.a.t;
import com.tormero.babytracker.R;
import com.tormero.babytracker.ViewIds;
import com.tormero.babytracker.ui.tools.gallery.images.GalleryImageLoader;
import com.tormero.babytracker.ui.tools.gallery.view.MonthlyPhotoImageView;

public final class MonthlyPhotoHolder {
    private View view;

    public MonthlyPhotoHolder(View view) {
        k.b(view, "view");
        this.view = view;
    }

    public final void bind(int monthNumber) {
        Context context = this.view.getContext();
        AppCompatTextView monthlyPhotoText = (AppCompatTextView) this.view.findViewById(ViewIds.Id.monthlyPhotoText);
        k.a((Object) monthlyPhotoText, "view.monthlyPhotoText");
        MonthlyPhotos monthlyPhotos = MonthlyPhotos.instance;
        k.a((Object) context, "context");
        monthlyPhotoText.setText(monthlyPhotos.getMonthLabel(context, monthNumber));
        t picasso = t.a(context);
        k.a((Object) picasso, "Picasso.with(context)");
        MonthlyPhotoImageView monthlyPhotoImage = (MonthlyPhotoImageView) this.view.findViewById(ViewIds.Id.monthlyPhoto);
        k.a((Object) monthlyPhotoImage, "view.monthlyPhoto");
        if (GalleryImageLoader.load$default(picasso, monthNumber, (ImageView) monthlyPhotoImage, Integer.valueOf(R.color.gallery_active_item), null, 8, null).exists()) {
            ((AppCompatTextView) this.view.findViewById(ViewIds.Id.monthlyPhotoText)).setBackgroundColor(androidx.core.content.a_2.c(context, R.color.gallery_item_label));
            ImageView imageView = (ImageView) this.view.findViewById(ViewIds.Id.noPhotoImage);
            k.a((Object) imageView, "view.noPhotoImage");
            imageView.setVisibility(8);
            ((AppCompatTextView) this.view.findViewById(ViewIds.Id.monthlyPhotoText)).setTextColor(androidx.core.content.a_2.c(context, android.R.color.white));
        } else {
            ((AppCompatTextView) this.view.findViewById(ViewIds.Id.monthlyPhotoText)).setBackgroundColor(androidx.core.content.a_2.c(context, android.R.color.transparent));
            ImageView imageView = (ImageView) this.view.findViewById(ViewIds.Id.noPhotoImage);
            k.a((Object) imageView, "view.noPhotoImage");
            imageView.setVisibility(0);
            ((AppCompatTextView) this.view.findViewById(ViewIds.Id.monthlyPhotoText)).setTextColor(androidx.core.content.a_2.c(context, R.color.secondary_text));
        }
    }
}
