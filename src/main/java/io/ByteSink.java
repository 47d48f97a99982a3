/*
 * Receives bytes one at a time, each passed as an int value.
 */
package io;

public interface ByteSink {
    void writeByte(int value);
}
