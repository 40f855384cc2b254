package com.tormero.babytracker;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.tormero.babytracker.db.model.AlarmType;
import com.tormero.babytracker.db.model.RecordType;
import com.tormero.babytracker.ui.alarm.AlarmUiHelper;
import com.tormero.babytracker.ui.settings.legal.LegalFragment;
import com.tormero.babytracker.ui.tools.SessionGrouper;
import com.tormero.babytracker.util.ui.FragmentNavigator;

/*
 * Opens what a link sent to MainActivity names: terms: and privacy: (the legal texts' links) open the legal screen,
 * a reminder notification's uri opens the tool of its record type.
 */
public final class DeepLinkHandler {
    private final FragmentActivity activity;

    public DeepLinkHandler(FragmentActivity activity) {
        this.activity = activity;
    }

    public final void handle(String deepLink) {
        if (deepLink.startsWith("terms:") || deepLink.startsWith("privacy:")) {
            show(new LegalFragment());
            return;
        }
        for (AlarmType alarmType : AlarmType.values()) {
            if (deepLink.equals(AlarmUiHelper.INSTANCE.notificationUri(alarmType))) {
                RecordType type = AlarmUiHelper.INSTANCE.recordTypeFor(alarmType);
                if (type != RecordType.NONE) show(SessionGrouper.INSTANCE.createFragment(type));
                return;
            }
        }
    }

    private void show(Fragment fragment) {
        FragmentNavigator.show(fragment, activity);
    }
}
