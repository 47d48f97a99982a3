/*
 * Derives a key from a password with PBKDF2 over a Prf. derive keys an HmacPrf with the password
 * bytes, creating the Prf once and re-keying it on each call. deriveKey then fills
 * ceil(keyLength/hLen) blocks through computeBlock and trims the output to keyLength.
 */
package pbkdf2;

import codec.CharCodec;

public class Pbkdf2 {
    public Pbkdf2Params params;
    public Prf prf;
  
    public Pbkdf2(Pbkdf2Params params) {
      this.params = params;
      this.prf = null;
    }
  
    // Writes the value as a big-endian 32-bit integer.
    public void writeInt(byte[] dest, int offset, int value) {
      // Division acts as a shift by 24, 16 and 8 bits for the positive block indices used here;
      // for example, block 258 gives 00 00 01 02.
      dest[offset] = (byte)(value / 16777216);
      dest[offset + 1] = (byte)(value / 65536);
      dest[offset + 2] = (byte)(value / 256);
      dest[offset + 3] = (byte)value;
    }
  
    public byte[] deriveKey(Prf prf, byte[] salt, int iterations, int keyLength) {
      byte[] saltBytes = salt;
      if (salt == null) {
        saltBytes = new byte[0];
    }
      int hLen = prf.getHLen();
      int blocks = blockCount(keyLength, hLen);
      // Example: hLen 20 and keyLength 32 give 2 blocks and lastBlockLength 12, so 40 bytes are
      // computed and the first 32 returned.
      int lastBlockLength = keyLength - (blocks - 1) * hLen;
      byte[] derived = new byte[hLen * blocks];
      int offset = 0;
      for (int block = 1; block <= blocks; block++) {
        computeBlock(derived, offset, prf, saltBytes, iterations, block);
        offset += hLen;
      } 
      if (lastBlockLength < hLen) {
        // salt is reused as the buffer for the trimmed output.
        salt = new byte[keyLength];
        System.arraycopy(derived, 0, salt, 0, keyLength);
        return salt;
      } 
      return derived;
    }
  
    public void computeBlock(byte[] dest, int offset, Prf prf, byte[] salt, int iterations, int blockIndex) {
      int hLen = prf.getHLen();
      byte[] result = new byte[hLen];
      // U1 is the PRF of salt followed by the 4-byte block index, each later U is the PRF of the
      // one before, and all are XORed into result. With iterations 0 the block stays all zeros.
      byte[] current = new byte[salt.length + 4];
      System.arraycopy(salt, 0, current, 0, salt.length);
      writeInt(current, salt.length, blockIndex);
      for (int j = 0; j < iterations; j++) {
        byte[] next = prf.doFinal(current);
        current = next;
        xorInto(result, next);
      } 
      System.arraycopy(result, 0, dest, offset, hLen);
    }
  
    public void initMac(byte[] key) {
      if (this.prf == null)
        this.prf = new HmacPrf(this.params.getAlgorithm()); 
      this.prf.init(key);
    }
  
    public int blockCount(int length, int blockSize) {
      byte extraBlock;
      //input_length % block_size > 0
      if (length % blockSize > 0) {
        extraBlock = 1;
      } else {
        extraBlock = 0;
      } 
      //input_length / block_size  +  extraBlock
      return length / blockSize + extraBlock;
    }
  
    public byte[] derive(char[] password, int keyLength) {
      // Throws NullPointerException at once if password is null.
      password.getClass();
      initMac(CharCodec.toBytes(password));
      int length = keyLength;
      // A keyLength of 0 means one PRF output, getHLen bytes.
      if (keyLength == 0)
        length = this.prf.getHLen(); 
      return deriveKey(this.prf, this.params.getSalt(), this.params.getIterations(), length);
    }
  
    //result XOR next_U (byte by byte)
    public void xorInto(byte[] result, byte[] next) {
      for (int i = 0; i < result.length; i++)
        result[i] = (byte)(result[i] ^ next[i]); 
    }
  }
