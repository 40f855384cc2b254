/*
 * Fills one month cell of the photo gallery from an existing item view. bind sets the caption from
 * MonthlyPhotos.getMonthLabel and asks GalleryImageLoader to load that month's photo into the
 * image view through Picasso. It then styles the caption and the placeholder by whether the
 * loader's result reports an existing photo. The holder keeps only the view it was built with, so
 * each bind repeats the findViewById lookups.
 */
package com.tormero.babytracker.ui.tools.gallery;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatTextView;

import com.squareup.picasso.Picasso;
import com.tormero.babytracker.R;
import com.tormero.babytracker.ui.tools.gallery.images.GalleryImageLoader;
import com.tormero.babytracker.ui.tools.gallery.view.MonthlyPhotoImageView;

public final class MonthlyPhotoHolder {
    private View view;

    public MonthlyPhotoHolder(View view) {
        this.view = view;
    }

    public final void bind(int monthNumber) {
        Context context = this.view.getContext();
        AppCompatTextView monthlyPhotoText = (AppCompatTextView) this.view.findViewById(R.id.monthlyPhotoText);
        monthlyPhotoText.setText(MonthlyPhotos.instance.getMonthLabel(context, monthNumber));
        Picasso picasso = Picasso.with(context);
        MonthlyPhotoImageView monthlyPhotoImage = (MonthlyPhotoImageView) this.view.findViewById(R.id.monthlyPhoto);
        // The active-item colour goes to the loader as a boxed Integer. If the photo exists, the
        // caption gets the label background and white text and the no-photo placeholder is hidden.
        // Otherwise the caption is transparent with the secondary text colour and the placeholder
        // shows. Both branches set all three properties, so rebinding never keeps a previous
        // month's styling.
        if (GalleryImageLoader.load(picasso, monthNumber, monthlyPhotoImage, Integer.valueOf(R.color.gallery_active_item)).exists()) {
            ((AppCompatTextView) this.view.findViewById(R.id.monthlyPhotoText)).setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, R.color.gallery_item_label));
            ImageView imageView = (ImageView) this.view.findViewById(R.id.noPhotoImage);
                imageView.setVisibility(View.GONE);
            ((AppCompatTextView) this.view.findViewById(R.id.monthlyPhotoText)).setTextColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.white));
        } else {
            ((AppCompatTextView) this.view.findViewById(R.id.monthlyPhotoText)).setBackgroundColor(androidx.core.content.ContextCompat.getColor(context, android.R.color.transparent));
            ImageView imageView = (ImageView) this.view.findViewById(R.id.noPhotoImage);
                imageView.setVisibility(View.VISIBLE);
            ((AppCompatTextView) this.view.findViewById(R.id.monthlyPhotoText)).setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.secondary_text));
        }
    }
}
