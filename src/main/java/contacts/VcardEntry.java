package contacts;

import android.accounts.Account;

import java.util.ArrayList;
import java.util.List;

/**
 * One contact read from a vCard: its display name and phone numbers, and the account it is to be
 * stored in.
 */
public class VcardEntry {
    public static class Phone {
        public final String number;
        /** A ContactsContract.CommonDataKinds.Phone TYPE_* value. */
        public final int type;
        /** The label of a custom type, else null. */
        public final String label;

        public Phone(String number, int type, String label) {
            this.number = number;
            this.type = type;
            this.label = label;
        }

        @Override
        public String toString() {
            return number + "(" + type + (label == null ? "" : "," + label) + ")";
        }
    }

    public String displayName;
    public final List<Phone> phones = new ArrayList<>();
    public Account account;

    @Override
    public String toString() {
        return "VcardEntry{name=" + displayName + ", phones=" + phones + "}";
    }
}
