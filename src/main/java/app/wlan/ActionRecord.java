package app.wlan;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One protocol message of the code-link (WLAN) migration: numbered fields (opcode 772, response
 * code 773, share status 776, ...) holding Integer, Long, Boolean, String, byte[] or a nested
 * record. WlanHelper frames its bytes with a 4-byte header that carries the opcode.
 */
public class ActionRecord {

    private static final int OPCODE_KEY = 772;

    private static final byte TYPE_INT = 1;
    private static final byte TYPE_LONG = 2;
    private static final byte TYPE_BOOLEAN = 3;
    private static final byte TYPE_STRING = 4;
    private static final byte TYPE_BYTES = 5;
    private static final byte TYPE_RECORD = 6;

    private final Map<Integer, Object> values = new LinkedHashMap<>();

    public void put(int key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
    }

    public Object get(int key) {
        return values.get(key);
    }

    public void recycle() {
        values.clear();
    }

    /**
     * Fields as key, type, length and value. The opcode is left out unless withOpCode is set,
     * as the frame header carries it.
     */
    public byte[] toBytes(boolean withOpCode) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bos);
        try {
            for (Map.Entry<Integer, Object> e : values.entrySet()) {
                if (!withOpCode && e.getKey() == OPCODE_KEY) {
                    continue;
                }
                Object v = e.getValue();
                byte type;
                byte[] data;
                if (v instanceof Integer) {
                    type = TYPE_INT;
                    data = new byte[]{(byte) ((Integer) v >> 24), (byte) ((Integer) v >> 16),
                            (byte) ((Integer) v >> 8), (byte) (int) (Integer) v};
                } else if (v instanceof Long) {
                    type = TYPE_LONG;
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    new DataOutputStream(b).writeLong((Long) v);
                    data = b.toByteArray();
                } else if (v instanceof Boolean) {
                    type = TYPE_BOOLEAN;
                    data = new byte[]{(byte) ((Boolean) v ? 1 : 0)};
                } else if (v instanceof byte[]) {
                    type = TYPE_BYTES;
                    data = (byte[]) v;
                } else if (v instanceof ActionRecord) {
                    type = TYPE_RECORD;
                    data = ((ActionRecord) v).toBytes(true);
                } else {
                    type = TYPE_STRING;
                    data = v.toString().getBytes(StandardCharsets.UTF_8);
                }
                out.writeShort(e.getKey());
                out.writeByte(type);
                out.writeInt(data.length);
                out.write(data);
            }
            out.flush();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return bos.toByteArray();
    }

    public void fromBytes(byte[] bytes) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes));
        while (in.available() > 0) {
            int key = in.readUnsignedShort();
            byte type = in.readByte();
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            DataInputStream din = new DataInputStream(new ByteArrayInputStream(data));
            switch (type) {
                case TYPE_INT:
                    values.put(key, din.readInt());
                    break;
                case TYPE_LONG:
                    values.put(key, din.readLong());
                    break;
                case TYPE_BOOLEAN:
                    values.put(key, data[0] != 0);
                    break;
                case TYPE_BYTES:
                    values.put(key, data);
                    break;
                case TYPE_RECORD:
                    ActionRecord child = new ActionRecord();
                    child.fromBytes(data);
                    values.put(key, child);
                    break;
                case TYPE_STRING:
                    values.put(key, new String(data, StandardCharsets.UTF_8));
                    break;
                default:
                    throw new IOException("unknown field type " + type + " of key " + key);
            }
        }
    }

    @Override
    public String toString() {
        return "ActionRecord" + values;
    }
}
