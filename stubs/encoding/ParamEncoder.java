// Stand-in for the ad SDK's parameter encoder (encoding.ParamEncoder, not served): hands the value on
// as the form carries it, null as empty.
package encoding;

public final class ParamEncoder {

    private ParamEncoder() {
    }

    public static String encode(String value) {
        return value == null ? "" : value;
    }
}
