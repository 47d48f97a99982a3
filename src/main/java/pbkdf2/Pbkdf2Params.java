/*
 * Holds the settings that Pbkdf2 reads through getters: the Mac algorithm name, the salt and the
 * iteration count. label and cachedKey are set by the constructor, with cachedKey null, and have
 * no getter.
 */
package pbkdf2;

public class Pbkdf2Params {
    public String algorithm;
    public byte[] cachedKey;
    public String label;
    public int iterations;
    public byte[] salt;
  
    public Pbkdf2Params(String algorithm, String label, byte[] salt, int iterations) {
      this.algorithm = algorithm;
      this.label = label;
      this.salt = salt;
      this.iterations = iterations;
      this.cachedKey = null;
    }
  
    public String getAlgorithm() {
      return this.algorithm;
    }
  
    public int getIterations() {
      return this.iterations;
    }
  
    public byte[] getSalt() {
      return this.salt;
    }
  }
