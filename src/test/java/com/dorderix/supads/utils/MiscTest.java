/*
 * Tests static helpers of MISC and nearby classes. These are config parsing into static ad fields,
 * the one-time first-launch ad-free bonus, the activity timer, file save and read, policy
 * agreement, RegisterLifecycle's callbacks and PluginFileEntry's checksum check. MISC keeps its
 * state in static fields, so each test sets the fields it relies on before calling in.
 */
package com.dorderix.supads.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.qq.ads.comm.managers.plugin.Md5Utils;
import com.qq.ads.comm.managers.plugin.PluginFileEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    @Test
    public void configSetsAdSwitchesDelaysScoresAndEvents() {
        // "2min" becomes 120000 ms. adEventDetails ends with exactly one entry, exitAd with its
        // 5000 ms timer. The adScore exchange [[60000, 3]] gives 60000 ms of ad-free time for 3
        // points.
        assertTrue(MISC.parseConfig("{\"adSetting\": {\"adExceptionGlobal\": \"huawei#oppo\", \"adDelayLoad\": \"2min\","
                + " \"adEventFirstSkipTimes\": 3, \"adEventExit\": {\"0-100\": \"exitAd\", \"5-1\": \"ignored\"},"
                + " \"exitAd\": {\"timer\": 5000}, \"adSplashFirst\": true},"
                + " \"supads\": {\"pp\": \"http://localhost/pp\", \"repeatOrderInterval\": 500,"
                + " \"adScore\": {\"enable\": true, \"initScore\": 5, \"initExpire\": 60000, \"watch\": [1, 2], \"exchange\": [[60000, 3]]}}}"));
        assertTrue(MISC.adEnabled);
        assertEquals(120000, MISC.adDelayLoadMillis);
        assertEquals(3, MISC.adEventFirstSkipTimes);
        assertTrue(MISC.adSplashFirst);
        assertEquals(5000, MISC.adEventDetails.get("exitAd").optInt("timer"));
        assertEquals(1, MISC.adEventDetails.size());
        assertTrue(MISC.adEventConfigs.containsKey("adEventExit"));
        assertEquals("http://localhost/pp", MISC.privacyPolicyUrl);
        assertEquals(500, MISC.repeatOrderInterval);
        assertEquals(5, MISC.adScoreInit);
        assertEquals(60000, MISC.adScoreInitExpire);
        assertArrayEquals(new int[]{1, 2}, MISC.adScoreWatch);
        assertArrayEquals(new int[]{60000, 3}, MISC.adScoreExchange[0]);

        // The device key "vivo" is on the adExceptionSingle list, so the second parse turns ads
        // off. Input that is not JSON makes parseConfig return false.
        MISC.exceptionKeySingle = "vivo";
        assertTrue(MISC.parseConfig("{\"adSetting\": {\"adExceptionSingle\": [\"vivo\"]}}"));
        assertFalse(MISC.adEnabled);
        assertFalse(MISC.parseConfig("not json"));
    }

    @Test
    public void firstLaunchCountsAndGrantsTheAdFreeBonusOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MISC.adEnabled = true;
        MISC.adScoreEnabled = true;
        MISC.lastAdShownTime = 0;
        // 3600000 ms is a one-hour bonus, granted from the launch time because lastAdShownTime
        // starts at 0.
        MISC.adScoreInitExpire = 3600000;
        long before = System.currentTimeMillis();
        com.dorderix.supads.activity.MainActivity.onMainLaunch(activity);
        long bonusEnd = MISC.lastAdShownTime;
        assertTrue(bonusEnd >= before + 3600000);
        // The second launch raises the launch count to 2 but must not grant the bonus again. Both
        // the static end time and the stored expiry stay at bonusEnd.
        com.dorderix.supads.activity.MainActivity.onMainLaunch(activity);
        assertEquals(2, MISC.getLaunchTimes(activity));
        assertEquals(bonusEnd, MISC.lastAdShownTime);
        assertEquals(bonusEnd, activity.getSharedPreferences("supads.adscore_expire", 0).getLong("supads.adscore_expire", 0));
    }

    @Test
    public void aTimerScopeOfSeveralEventsStartsItsTimer() {
        // One timer scope names two events joined by '#'. After 5000 ms of main-looper time the
        // task has run exactly once.
        assertTrue(MISC.parseConfig("{\"adSetting\": {\"adEventTimer\": {\"0-100\": \"timerAd#exitAd\"},"
                + " \"timerAd\": {\"timer\": 5000}, \"exitAd\": {\"timer\": 9000}}}"));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        int[] runs = {0};
        MISC.startActivityTimer(activity, () -> runs[0]++);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(1, runs[0]);
        MISC.stopActivityTimer(activity);
    }

    @Test
    public void savedTextIsReadBackWhole() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Chinese and accented characters check that saving and reading keep multi-byte text
        // intact.
        MISC.saveFileSafely(activity, "宝宝 café", "note.txt");
        assertEquals("宝宝 café", MISC.readFile(activity, "note.txt"));
    }

    @Test
    public void policyAgreementIsRemembered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A fresh Robolectric application starts with no agreement stored.
        assertFalse(MISC.isPolicyAgreed(activity));
        MISC.setPolicyAgreed(activity);
        assertTrue(MISC.isPolicyAgreed(activity));
    }

    @Test
    public void lifecycleReportsStartForegroundAndDestroy() {
        List<String> calls = new ArrayList<>();
        // The three callbacks are labelled by what they report. setup() runs create, start and
        // resume but fires only "start", so the first show does not count as foreground. Coming
        // back after stop fires "foreground", and destroy fires "destroy".
        RegisterLifecycle.register(RuntimeEnvironment.getApplication(),
                a -> calls.add("foreground"), a -> calls.add("start"), a -> calls.add("destroy"));
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(List.of("start"), calls);
        controller.pause().stop().restart().resume();
        assertEquals(List.of("start", "foreground"), calls);
        controller.pause().stop().destroy();
        assertEquals(List.of("start", "foreground", "destroy"), calls);
    }

    @Test
    public void pluginFileIsVerifiedAgainstItsChecksumSidecar() throws Exception {
        File dir = Files.createTempDirectory("plugin").toFile();
        File plugin = new File(dir, "plugin.jar");
        File sidecar = new File(dir, "plugin.sig");
        Files.write(plugin.toPath(), "plugin code".getBytes("UTF-8"));
        // The sidecar holds the version, the separator "#####", then the plugin file's MD5 hex, so
        // load reads version 7 from it.
        Files.write(sidecar.toPath(), ("7#####" + Md5Utils.fileToMd5(plugin)).getBytes("UTF-8"));
        PluginFileEntry entry = new PluginFileEntry(plugin, sidecar);
        assertTrue(entry.load(RuntimeEnvironment.getApplication(), false));
        assertEquals(7, entry.getVersion());

        File copy = new File(dir, "copy.jar");
        Files.copy(plugin.toPath(), copy.toPath());
        // checkFiles checks another file against the same sidecar, and a byte-identical copy
        // passes.
        assertTrue(entry.checkFiles(copy, sidecar, RuntimeEnvironment.getApplication()));

        // Once plugin.jar no longer matches its sidecar, a new entry fails to load. checkFiles on
        // the unchanged copy also returns false.
        Files.write(plugin.toPath(), "tampered".getBytes("UTF-8"));
        assertFalse(new PluginFileEntry(plugin, sidecar).load(RuntimeEnvironment.getApplication(), false));
        assertFalse(entry.checkFiles(copy, sidecar, RuntimeEnvironment.getApplication()));
    }
}
