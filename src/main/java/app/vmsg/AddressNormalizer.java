package app.vmsg;

/**
 * Phone numbers compared without spaces, dashes and brackets, so the same sender matches however
 * it was written.
 */
final class AddressNormalizer {

    private AddressNormalizer() {
    }

    static String normalizeAddress(String address) {
        if (address == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(address.length());
        for (int i = 0; i < address.length(); i++) {
            char c = address.charAt(i);
            if (c != ' ' && c != '-' && c != '(' && c != ')') {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
