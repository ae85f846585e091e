/*
 * Sends one plain-text email over SMTP from the values in a MailConfig. It builds session
 * properties and an authenticator from the config, fills a single-recipient message and hands it
 * to the transport. Success is returned as a boolean rather than thrown.
 */
package cn.net.allario.android.appsdk.mail;

import java.util.Date;
import java.util.Properties;

import javax.mail.Authenticator;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

public final class MailSender {

    public final boolean send(final MailConfig config) {

        // Credentials come from the config only when authEnabled is set; otherwise the base
        // Authenticator implementation supplies none.
        Authenticator auth = new Authenticator() {
            protected PasswordAuthentication getPasswordAuthentication() {
                if (config.authEnabled) {
                    return new PasswordAuthentication(config.username, config.password);
                } else {
                    return super.getPasswordAuthentication();
                }
            }
        };

        // Properties is a Hashtable, so a null host or port throws NullPointerException here, and
        // this method does not catch it.
        Properties props = new Properties();
        props.put("mail.smtp.host", config.host);
        props.put("mail.smtp.port", config.port);
        props.put("mail.smtp.auth", config.authEnabled ? "true" : "false");

        Session session = Session.getInstance(props, auth);
        try {
            Message msg = new MimeMessage(session);
            msg.setFrom(new InternetAddress(config.from));
            InternetAddress[] toAddrs = new InternetAddress[] { new InternetAddress(config.to)
            };
            msg.setRecipient(Message.RecipientType.TO, toAddrs[0]);
            msg.setSubject(config.subject);
            msg.setSentDate(new Date());
            msg.setText(config.body);

            Transport.send(msg);
            return true;
        } catch (MessagingException e) {
            e.printStackTrace();
        }
        return false;
    }
}
