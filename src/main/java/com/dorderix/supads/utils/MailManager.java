/*
 * Sends one HTML email over SMTP on an AsyncTask and reports success or failure to a callback on
 * the main thread. send builds the message, stores the callback on the shared singleton and starts
 * a MailTask, which copies that callback when it is constructed. SMTP settings go into the
 * JVM-wide System properties, so a host or port set there beforehand takes precedence over the
 * defaults.
 */
package com.dorderix.supads.utils;

import android.os.AsyncTask;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

public class MailManager {

    private MailManager() {
    }

    public static MailManager getInstance() {
        return InstanceHolder.getInstance();
    }

    /**
     * Host and port use putIfAbsent, so earlier values win, while auth, SSL and timeout are always
     * overwritten. A fresh Session is built on every call.
     */
    public final MimeMessage buildMessage(String subject, String content) {
        Properties properties = System.getProperties();
        properties.putIfAbsent("mail.smtp.host", "smtp.126.com"); // 设置 mail.smtp.host / mail.smtp.port 可改用其他服务器
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.transport.protocol", "SMTP");
        properties.putIfAbsent("mail.smtp.port", 465);
        properties.put("mail.smtp.ssl.enable", "true"); // 登录前先建立 TLS 连接
        properties.put("mail.smtp.timeout", 1000);

        Session session = Session.getInstance(properties, createAuthenticator());
        MimeMessage message = new MimeMessage(session);

        // A MessagingException is only printed, and the partly built message is still returned and
        // sent.
        try {
            message.setHeader("X-Mailer", "Microsoft Outlook Express 6.00.2900.2869");
            message.setFrom(new InternetAddress("mailer@mail.example")); //邮件发送人
            InternetAddress[] recipientTo = {new InternetAddress("recipient@mail.example")}; //邮件接收人
            message.setRecipients(Message.RecipientType.TO, recipientTo);

            // 设置邮件标题
            message.setSubject(subject);
            //设置邮件的内容体
            MimeBodyPart contentPart = new MimeBodyPart();
            //邮件内容
            contentPart.setContent(content, "text/html");
            //邮件内容的编码
            contentPart.setText(content, "UTF-8", "html");
            //发送的内容
            Multipart mulPart = new MimeMultipart();
            //发送的主体消息
            mulPart.addBodyPart(contentPart);
            //往邮件中添加内容
            message.setContent(mulPart, "text/html;charset=utf-8");
            // Earlier in this block, setText after setContent replaces the part's body with the
            // same content as UTF-8 HTML.
            message.setSentDate(new Date());
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return message;
    }

    /**
     * Because mail.smtp.auth is true, the session calls this for the fixed login during the send.
     */
    public final Authenticator createAuthenticator() {
        return new Authenticator() {

            @Override
            public PasswordAuthentication getPasswordAuthentication() {
                return new PasswordAuthentication("mailer@mail.example", "YOUR_SMTP_PASSWORD");
            }
        };
    }


    /**
     * MailTask copies the callback in its field initializer, so each task keeps the callback from
     * its own send call even if a later call replaces the shared field.
     */
    public void send(String subject, String content, SendCallback callback) {
        this.callback = callback;
        MimeMessage message = buildMessage(subject, content);
        new MailTask(message).execute();
    }

    public SendCallback callback;

    public interface SendCallback {
        void onResult(Boolean status);
    }


    public static class InstanceHolder {
        /**
         * Created when the holder class is first initialized, which getInstance triggers.
         */
        public static MailManager instance = new MailManager();

        public static MailManager getInstance() {
            return instance;
        }
    }

    public class MailTask extends AsyncTask<Void, Void, Boolean> {
        public MimeMessage message;
        public SendCallback callback = MailManager.this.callback;

        public MailTask(MimeMessage message) {
            this.message = message;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean status = Boolean.TRUE;
            try {
                Transport.send(message);//发送方法
            } catch (MessagingException e) {
                status = Boolean.FALSE;
                e.printStackTrace();
            }
            return status;
        }

        @Override
        public void onPostExecute(Boolean status) {
            callback.onResult(status);
        }
    }

}
