/*
 * Reads a single chunk from an input stream into a shared static 65535-byte buffer and returns a
 * copy sized to the bytes read, or null when none were read.
 */
package app.bookmarks;

import java.io.IOException;
import java.io.InputStream;

import action.IoHelper;

/**
 * 读取blob
 */
public class BlobStreamReader extends IoHelper{
    
    public static final byte[] buffer = new  byte[0xffff];
    
    public byte[] readBytes(InputStream fs) {
    	byte[] data = null;
		try {
			int length = fs.read(buffer);
            if(length>0){
                data = new byte[length];
                System.arraycopy(buffer, 0, data, 0, length);
            }
		} catch (IOException e) {
			e.printStackTrace();
		}
        return data;
    }
}
