/*
 * Fixed content URIs of the MMS and combined MMS-SMS providers; MmsBackup queries contentUri and
 * appends a message _id to load one message.
 */
package com.meizu.datamigration.backup.model.mms;

import android.net.Uri;

public class MmsUris {

    public static final Uri contentUri = Uri.parse("content://mms");
    public static final Uri inboxUri = Uri.parse("content://mms/inbox");
    public static final Uri sentUri = Uri.parse("content://mms/sent");
    public static final Uri draftsUri = Uri.parse("content://mms/drafts");
    public static final Uri outboxUri = Uri.parse("content://mms/outbox");
    public static final Uri mmsSmsUri = Uri.parse("content://mms-sms/");
    public static final Uri pendingUri = Uri.withAppendedPath(mmsSmsUri, "pending");

}
