/*
 * Read-only accessors shared by UpdateMessage and its Builder; hasFileInfo separates an unset
 * nested message from a set one, since UpdateMessage.getFileInfo returns a default instance when
 * unset.
 */
package com.ixnelia.obmevo.update;

import com.google.protobuf.ByteString;
import com.google.protobuf.MessageLite;
import com.google.protobuf.MessageLiteOrBuilder;

public interface UpdateMessageOrBuilder extends MessageLiteOrBuilder {
    int getCode();

    String getData();

    ByteString getDataBytes();

    @Override
    MessageLite getDefaultInstanceForType();

    FileInfo getFileInfo();

    boolean hasFileInfo();

    @Override
    boolean isInitialized();
}
