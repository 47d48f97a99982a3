/*
 * Keyed pseudorandom function: init sets the key, and Pbkdf2 expects doFinal to return getHLen
 * bytes.
 */
package pbkdf2;

public interface Prf {
    byte[] doFinal(byte[] input);
  
    int getHLen();
  
    void init(byte[] key);
  }
