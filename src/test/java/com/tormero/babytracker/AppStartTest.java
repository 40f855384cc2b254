/*
 * Checks that Robolectric creates the manifest's ParentingApp and that its startup leaves the
 * services reachable. A current baby exists, settings are not yet configured, and the locale,
 * analytics and alarm singletons are present. The time-zone line checks that Joda can resolve a
 * named zone in this test environment.
 */
package com.tormero.babytracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormero.babytracker.services.AppSettings;
import com.tormero.babytracker.services.LocalesManager;
import com.tormero.babytracker.services.alarm.AlarmScheduler;
import com.tormero.babytracker.services.analytics.AnalyticsTracker;
import com.tormero.babytracker.services.baby.BabyRepository;

import org.joda.time.DateTimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void theAppStartsItsServicesFromTheManifest() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof ParentingApp);
        assertEquals("Europe/Berlin", DateTimeZone.forID("Europe/Berlin").getID());
        assertNotNull(BabyRepository.Companion.getInstance().getCurrentBaby());
        assertFalse(AppSettings.factory.getInstance().getSettingsConfigured());
        assertNotNull(LocalesManager.Companion.getInstance());
        assertNotNull(AnalyticsTracker.Companion.getInstance());
        assertNotNull(AlarmScheduler.Companion.getInstance());
    }
}
