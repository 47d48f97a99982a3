package action;

/**
 * Escapes text for the XML lines the backup files are written in. Cookie 0 escapes the markup
 * characters; any other cookie also escapes quotes (text inside an attribute).
 */
final class TextCodec {

    private TextCodec() {
    }

    static String encode(int cookie, String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': sb.append("&amp;"); break;
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '"': sb.append(cookie != 0 ? "&quot;" : "\""); break;
                case '\'': sb.append(cookie != 0 ? "&apos;" : "'"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
