package app.wifibackup;

import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS5 padding over the record description that a backup zip carries as its comment
 * (RecordItem.toEncryptedString writes it, MzBackupDataManager.readRecordFromZip reads it back).
 */
public class AesUtils {
    private static final byte[] KEY = "datamigration.bk".getBytes();
    private static final byte[] IV = "record-info-iv16".getBytes();

    public static byte[] encryptBytes(byte[] data) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException {
        return run(Cipher.ENCRYPT_MODE, data);
    }

    public static byte[] decryptBytes(byte[] data) throws UnsupportedEncodingException, NoSuchAlgorithmException,
            InvalidKeyException, NoSuchPaddingException, BadPaddingException,
            InvalidAlgorithmParameterException, IllegalBlockSizeException {
        return run(Cipher.DECRYPT_MODE, data);
    }

    private static byte[] run(int mode, byte[] data) throws NoSuchAlgorithmException, InvalidKeyException,
            NoSuchPaddingException, BadPaddingException, InvalidAlgorithmParameterException,
            IllegalBlockSizeException {
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher.doFinal(data);
    }
}
