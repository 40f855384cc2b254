package com.dorderix.supads.utils;

import android.os.AsyncTask;

import java.util.Date;
import java.util.Properties;

import supads.c7;
import supads.d7;
import supads.fa;
import supads.g7;
import supads.g8;
import supads.h7;
import supads.i7;
import supads.p7;
import supads.u0;
import supads.v5;
import supads.vb;

public class MailManager {

    private MailManager() {
    }

    public static MailManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public final h7 buildMessage(String subject, String content) {
        Properties properties = System.getProperties();
        properties.put("mail.smtp.host", "smtp.126.com");
        properties.put("mail.smtp.auth", "true");
        properties.put("mail.transport.protocol", "SMTP");
        properties.put("mail.smtp.port", 25);
        properties.put("mail.smtp.timeout", 1000);

        fa session = fa.g(properties, createAuthenticator());
        h7 message = new h7(session);

        try {
            message.l("X-Mailer", "Microsoft Outlook Express 6.00.2900.2869");
            message.t(new v5("mailer@mail.example")); //邮件发送人
            v5[] recipientTo = {new v5("recipient@mail.example")}; //邮件接收人
            message.u(c7.a_2.b, recipientTo);

            // 设置邮件标题
            message.w(subject);
            //设置邮件的内容体
            g7 contentPart = new g7();
            //邮件内容
            contentPart.d(content, "text/html");
            //邮件内容的编码
            contentPart.r(content, "UTF-8");
            //发送的内容
            p7 mulPart = new i7();
            //发送的主体消息
            mulPart.a(contentPart);
            //往邮件中添加内容
            message.d(mulPart, "text/html;charset=utf-8");
            message.v(new Date());
        } catch (d7 e) {
            e.printStackTrace();
        }
        return message;
    }

    public final u0 createAuthenticator() {
        return new u0() {

            @Override
            public g8 a() {
                return new g8("mailer@mail.example", "YOUR_SMTP_PASSWORD");
            }
        };
    }


    public void send(String subject, String content, SendCallback callback) {
        this.callback = callback;
        h7 message = buildMessage(subject, content);
        new MailTask(message).execute();
    }

    public SendCallback callback;

    public interface SendCallback {
        void onResult(Boolean status);
    }


    public static class InstanceHolder {
        public static MailManager instance = new MailManager();

        public static MailManager getInstance() {
            return instance;
        }
    }

    public class MailTask extends AsyncTask<Void, Void, Boolean> {
        public h7 message;

        public MailTask(h7 message) {
            this.message = message;
        }

        @Override
        public Boolean doInBackground(Void... voids) {
            Boolean status = Boolean.TRUE;
            try {
                vb.m(message);//发送方法
            } catch (d7 e) {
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
