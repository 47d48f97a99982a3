package app.vmsg;

import android.net.Uri;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * Where the system keeps SMS, and the VMSG versions this app reads.
 */
final class SmsProvider {

    static final Uri CONTENT_URI = Uri.parse("content://sms");
    static final Uri SMS_CONTENT_URI = Uri.parse("content://sms");
    static final Uri CONVERSATION_BASE_URI = Uri.parse("content://mms-sms/");
    static final Set<String> SUPPORTED_VERSIONS = new HashSet<>(Arrays.asList("1.1"));

    private SmsProvider() {
    }
}
