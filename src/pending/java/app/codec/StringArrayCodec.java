/*
 * Specialises Codec to String arrays, adding no members.
 */
package app.codec;

import coding.Codec;

public interface StringArrayCodec extends Codec<String[]> {

}
