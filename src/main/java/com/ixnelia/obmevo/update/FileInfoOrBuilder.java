/*
 * Read-only view shared by FileInfo and its Builder, so callers can read size, md5 and version
 * from either one without building.
 */
package com.ixnelia.obmevo.update;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface FileInfoOrBuilder extends MessageLiteOrBuilder {
    @Override
    MessageLite getDefaultInstanceForType();

    String getMd5();

    ByteString getMd5Bytes();

    long getSize();

    long getVersion();

    @Override
    boolean isInitialized();
}
