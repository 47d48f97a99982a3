package com.meizu.datamigration.backup.model.mms;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;

import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;

/**
 * The MMS store of the backup: the framework's PduPersister, which loads a message row (with its
 * addresses and parts) as a PDU and writes a PDU back as a row, plus the backup's own columns of
 * the row (the record's dates, flags and ids), written onto the new row.
 */
public class MmsPersister {
    private static MmsPersister instance;

    public final Context context;
    public final PduPersister persister;

    public MmsPersister(Context context) {
        this.context = context;
        persister = PduPersister.getPduPersister(context);
    }

    public static synchronized MmsPersister getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new MmsPersister(context.getApplicationContext());
        }
        return instance;
    }

    /** The PDU of the message at uri; entry is the record read from its row. */
    public GenericPdu load(Uri uri, MmsEntry entry) throws MmsException {
        return persister.load(uri);
    }

    /**
     * Writes pdu as a new message in the box of uri, then the record's columns (values) onto its
     * row. protocol is the message's kind (1 MMS, 2 a message whose attachment is kept at its
     * file_link); values carries it where the store has the column.
     */
    public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
                       HashMap<Uri, InputStream> preOpenedFiles, int protocol, ContentValues values)
            throws MmsException {
        Uri res = persister.persist(pdu, uri, createThreadId, groupMmsEnabled, preOpenedFiles);
        if (values != null && values.size() > 0) {
            context.getContentResolver().update(res, values, null, null);
        }
        return res;
    }

    /**
     * The addresses of the conversation pdu belongs to: the sender of a received message, the
     * recipients of a sent one; excludeMyNumber leaves out this phone's own number.
     */
    public HashSet<String> getAddresses(GenericPdu pdu, boolean excludeMyNumber) {
        HashSet<String> recipients = new HashSet<>();
        if (pdu instanceof RetrieveConf) {
            add(recipients, new EncodedStringValue[]{pdu.getFrom()});
        } else if (pdu instanceof SendReq) {
            add(recipients, ((SendReq) pdu).getTo());
            add(recipients, ((SendReq) pdu).getCc());
            add(recipients, ((SendReq) pdu).getBcc());
        } else if (pdu instanceof MultimediaMessagePdu) {
            add(recipients, ((MultimediaMessagePdu) pdu).getTo());
        }
        if (excludeMyNumber) {
            String myNumber = null;
            try {
                myNumber = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
            } catch (SecurityException e) {
                // without the phone permission the own number is unknown
            }
            if (myNumber != null) {
                for (String r : new HashSet<>(recipients)) {
                    if (PhoneNumberUtils.compare(r, myNumber)) {
                        recipients.remove(r);
                    }
                }
            }
        }
        return recipients;
    }

    private static void add(HashSet<String> recipients, EncodedStringValue[] values) {
        if (values == null) {
            return;
        }
        for (EncodedStringValue v : values) {
            if (v != null && v.getString() != null && !v.getString().isEmpty()) {
                recipients.add(v.getString());
            }
        }
    }
}
