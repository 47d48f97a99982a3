package vmsg;

import android.net.Uri;

/**
 * The SMS provider table the message backup reads and counts.
 */
public class SmsUris {
    public static final Uri contentUri = Uri.parse("content://sms");
}
