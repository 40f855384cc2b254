/*
 * Exercises CloudUtils backup push and pull, and MailManager sending. The first test shows that
 * both calls need a stored profile with a user number. With one, push zips the backup folder and
 * then reports that the upload failed, and pull shows an empty backup list. The second test starts
 * a local GreenMail SMTPS server and points the mail system properties at it. It sends one message
 * and checks its subject, recipient and HTML body, then stops the server and expects the next send
 * to fail.
 */
package com.dorderix.supads.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipFile;

import javax.mail.BodyPart;
import javax.mail.Multipart;

@RunWith(RobolectricTestRunner.class)
public class CloudAndMailTest {

    @Test
    public void cloudBackupNeedsLoginThenZipsAndTheUploadIsRefused() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File dir = new File(activity.getFilesDir(), "backup");
        dir.mkdirs();
        Files.write(new File(dir, "records.json").toPath(), "[]".getBytes("UTF-8"));
        // With no profile in preferences, push shows the login-needed toast and pull opens a
        // dialog titled for login instead of listing backups.
        CloudUtils.push(activity, dir, false);
        assertEquals("请先登录账号", ShadowToast.getTextOfLatestToast());
        CloudUtils.pull(activity, activity.getCacheDir(), true, null);
        assertEquals("登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // A profile holding only user_no is enough to get past the login check for both push and
        // pull.
        PayUtils.putPreference(activity, "supads.profile", "{\"user_no\": \"1001\"}");
        CloudUtils.push(activity, dir, false);
        // The zip is built in the files dir before the upload is tried, so backup.zip with
        // records.json exists even though the upload then fails.
        try (ZipFile zip = new ZipFile(new File(activity.getFilesDir(), "backup.zip"))) {
            assertTrue(zip.getEntry("records.json") != null);
        }
        assertEquals("云备份失败，请检查VIP权益或网络状态", ShadowToast.getTextOfLatestToast());
        CloudUtils.pull(activity, activity.getCacheDir(), true, null);
        // Idling lets the pull's result reach the main thread before the list dialog's title is
        // read; "(0)" means no backups were listed.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("云备份列表: (0)条", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // A VIP profile is stored before the list dialog's positive button is clicked; the test
        // only requires that the click and the looper run without throwing.
        PayUtils.putPreference(activity, "supads.profile", "{\"user_no\": \"1001\", \"vip_level\": \"1\", \"vip_expired_at\": \"1\"}");
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * MailManager reports through a callback, not a return value. This polls up to 200 times, 50
     * ms apart (about 10 seconds), idling the main looper each time so a callback posted there can
     * run. It returns null if no status arrived.
     */
    private static Boolean send() throws Exception {
        // A one-element array lets the lambda store the status, since a captured local must be
        // effectively final.
        Boolean[] result = {null};
        MailManager.getInstance().send("Feedback", "<p>Hello</p>", status -> result[0] = status);
        for (int i = 0; i < 200 && result[0] == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return result[0];
    }

    @Test
    @ConscryptMode(ConscryptMode.Mode.OFF) // GreenMail's TLS server needs the JDK's own TLS
    public void mailIsDeliveredOverTlsToTheConfiguredSmtpServerAsHtmlAndFailsWhenNoneListens() throws Exception {
        // Port 0 with dynamicPort lets the server pick a free port, which is read back after
        // start.
        ServerSetup smtps = new ServerSetup(0, "localhost", ServerSetup.PROTOCOL_SMTPS).dynamicPort();
        smtps.setServerStartupTimeout(10000); // its TLS start takes longer on a busy machine
        GreenMail greenMail = new GreenMail(smtps);
        greenMail.start();
        int port = greenMail.getSmtps().getPort();
        // The account that the sender logs in with must exist on the test server before sending.
        greenMail.setUser("mailer@mail.example", "mailer@mail.example", "YOUR_SMTP_PASSWORD");
        // The send picks these system properties up, so the message goes to the local server on
        // its dynamic port.
        System.setProperty("mail.smtp.host", "localhost");
        System.setProperty("mail.smtp.port", String.valueOf(port));
        System.setProperty("mail.smtp.ssl.trust", "localhost"); // GreenMail's own test certificate
        try {
            assertEquals(Boolean.TRUE, send());
            assertEquals(1, greenMail.getReceivedMessages().length);
            assertEquals("Feedback", greenMail.getReceivedMessages()[0].getSubject());
            assertEquals("recipient@mail.example", greenMail.getReceivedMessages()[0].getAllRecipients()[0].toString());
            // The message is multipart. Its first part must be text/html, and the assertion
            // reports the actual content type when it is not.
            BodyPart body = ((Multipart) greenMail.getReceivedMessages()[0].getContent()).getBodyPart(0);
            assertTrue(body.getContentType(), body.isMimeType("text/html"));
            // With the server stopped nothing listens on the port, so the send must report FALSE
            // within the polling window rather than leave null.
            greenMail.stop();
            assertEquals(Boolean.FALSE, send());
        } finally {
            greenMail.stop();
            System.clearProperty("mail.smtp.host");
            System.clearProperty("mail.smtp.port");
            System.clearProperty("mail.smtp.ssl.trust");
        }
    }
}
