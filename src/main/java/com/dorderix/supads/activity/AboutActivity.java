/*
 * Shows the about screen and wires its four entries. Back goes through the normal back handling.
 * Two entries hand off to MISC to open the privacy policy and the user agreement, and the last
 * starts AccountManagerActivity.
 */
package com.dorderix.supads.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dorderix.supads.utils.MISC;
import com.tormero.babytracker.R;

public class AboutActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain all four ids below, because each findViewById result gets a
        // listener straight away.
        setContentView(R.layout.supads_activity_about);
        findViewById(R.id.supads_about_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.supads_about_pp).setOnClickListener(v -> MISC.openPrivacyPolicy(this));
        findViewById(R.id.supads_about_ua).setOnClickListener(v -> MISC.openUserAgreement(this));
        findViewById(R.id.supads_about_account).setOnClickListener(v -> startActivity(new Intent(this, AccountManagerActivity.class)));
    }
}
