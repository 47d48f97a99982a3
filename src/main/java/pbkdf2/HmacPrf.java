/*
 * Adapts a javax.crypto Mac to the Prf interface that Pbkdf2 uses. The constructor picks the
 * algorithm and caches its output length, init keys the Mac, and doFinal computes over one input.
 * Mac.doFinal resets the Mac but keeps its key, so a single init serves every iteration.
 */
package pbkdf2;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class HmacPrf implements Prf {
    public String algorithm;
    public Mac mac;
    public int macLength;
  
    public HmacPrf(String algorithm) {
      this.algorithm = algorithm;
      try {
        // An unknown algorithm name is rethrown as an unchecked exception.
        this.mac = Mac.getInstance(algorithm);
        this.macLength = this.mac.getMacLength();
      } catch (NoSuchAlgorithmException noSuchAlgorithmException) {
        throw new RuntimeException(noSuchAlgorithmException);
      } 
    }
  
    public byte[] finishMac() {
      return this.mac.doFinal();
    }
  
    /**
     * Feeds a slice of input to the Mac. The IllegalStateException thrown before init is rewrapped
     * as an unchecked exception.
     */
    public void update(byte[] input, int offset, int length) {
      try {
        this.mac.update(input, offset, length);
      } catch (IllegalStateException illegalStateException) {
        throw new RuntimeException(illegalStateException);
      } 
    }
  
    @Override
    public byte[] doFinal(byte[] input) {
      return this.mac.doFinal(input);
    }
  
    @Override
    public int getHLen() {
      return this.macLength;
    }
  
    @Override
    public void init(byte[] key) {
      try {
        this.mac.init(new SecretKeySpec(key, this.algorithm));
      } catch (InvalidKeyException invalidKeyException) {
        throw new RuntimeException(invalidKeyException);
      } 
    }
  }
