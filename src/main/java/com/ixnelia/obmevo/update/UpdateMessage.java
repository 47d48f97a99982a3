/*
 * A protobuf lite message carrying an int32 code as field 1, a data string as field 2 and a nested
 * FileInfo as field 3. Unlike the scalar fields, fileInfo has presence: null means unset,
 * hasFileInfo reports it, getFileInfo substitutes FileInfo's default instance, and writeTo emits
 * the nested message whenever it is set, even when empty. Builder copies its working instance on
 * the first write, then calls the private setters and mergeFileInfo. Parsing runs through the
 * static overloads into dynamicMethod, where a repeated field 3 is merged into the earlier one
 * instead of replacing it.
 */
package com.ixnelia.obmevo.update;

import com.google.protobuf.AbstractMessageLite;
import com.google.protobuf.ByteString;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.io.InputStream;

public final class UpdateMessage extends GeneratedMessageLite<UpdateMessage, UpdateMessage.Builder> implements UpdateMessageOrBuilder {
    /**
     * Wire tags are these numbers times 8 plus the wire type: code is read as 8, data as 18, and
     * fileInfo, a length-delimited message, as 26 (3*8+2).
     */
    public static final int CODE_FIELD_NUMBER = 1;
    public static final int DATA_FIELD_NUMBER = 2;
    public static final int FILEINFO_FIELD_NUMBER = 3;
    /**
     * Empty message built in the static block; parsers and new builders start from it.
     */
    private static final UpdateMessage DEFAULT_INSTANCE;
    /**
     * Created lazily under the class lock in GET_PARSER; volatile so a published parser is visible
     * to other threads.
     */
    private static volatile Parser<UpdateMessage> PARSER;
    private int code_;
    /**
     * Empty means no data and keeps the field off the wire; the setters reject null.
     */
    private String data_ = "";
    /**
     * Null means unset; getFileInfo hides that by returning FileInfo's default instance.
     */
    private FileInfo fileInfo_;

    private UpdateMessage() {
    }

    private void clearCode() {
        this.code_ = 0;
    }

    private void clearData() {
        // Resets to the default instance's data, the empty string.
        this.data_ = getDefaultInstance().getData();
    }

    private void clearFileInfo() {
        // Back to null, so hasFileInfo turns false and field 3 is no longer written.
        this.fileInfo_ = null;
    }

    public static UpdateMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * When a non-default fileInfo is already set, value is merged into it through a FileInfo
     * builder; otherwise value replaces it outright. Example: current size 10 and md5 "a" merged
     * with a value holding only version 2 gives size 10, md5 "a", version 2, because the value's
     * size of 0 does not override.
     */
    private void mergeFileInfo(FileInfo value) {
        FileInfo current = this.fileInfo_;
        if (current != null && current != FileInfo.getDefaultInstance()) {
            this.fileInfo_ = FileInfo.newBuilder(this.fileInfo_).mergeFrom(value).buildPartial();
        } else {
            this.fileInfo_ = value;
        }
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static UpdateMessage parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static UpdateMessage parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Parser<UpdateMessage> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setCode(int value) {
        this.code_ = value;
    }

    private void setData(String value) {
        // Throws NullPointerException on null, so data_ never becomes null.
        value.getClass();
        this.data_ = value;
    }

    private void setDataBytes(ByteString byteString) {
        byteString.getClass();
        // Rejects bytes that are not valid UTF-8 before decoding them.
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.data_ = byteString.toStringUtf8();
    }

    private void setFileInfo(FileInfo value) {
        // Null is rejected here; clearFileInfo is the way to unset the field.
        value.getClass();
        this.fileInfo_ = value;
    }

    /**
     * Protobuf lite runtime entry point for creation, merging, parsing and parser lookup; cases
     * that break out of the switch return DEFAULT_INSTANCE at the end.
     */
    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        boolean done = false;
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new UpdateMessage();
            // Non-null means initialized; no field is required.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Nothing extra to freeze for this message.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Merges other into this: code and data come from other only when non-default, so code
            // 3 merged with other's code 0 stays 3. Under the merge visitor, visitMessage combines
            // the two FileInfo values when both are set and keeps whichever one is set otherwise.
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                UpdateMessage other = (UpdateMessage) secondArg;
                int code = this.code_;
                boolean hasCode = code != 0;
                int otherCode = other.code_;
                this.code_ = visitor.visitInt(hasCode, code, otherCode != 0, otherCode);
                this.data_ = visitor.visitString(!this.data_.isEmpty(), this.data_, !other.data_.isEmpty(), other.data_);
                this.fileInfo_ = visitor.visitMessage(this.fileInfo_, other.fileInfo_);
                // reference kept from the generated merge check; the value is unused
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            // Reads fields until end of input or an end-group tag; unknown fields are skipped and
            // dropped, and a repeated code or data tag overwrites the earlier value.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) firstArg;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) secondArg;
                // tags: 8 = code, 18 = data, 26 = fileInfo, 0 = end of input
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                this.code_ = input.readInt32();
                                continue;
                            }
                            if (tag == 18) {
                                this.data_ = input.readStringRequireUtf8();
                                continue;
                            }
                            if (tag == 26) {
                                // On a second occurrence of field 3, the earlier FileInfo is
                                // captured as a builder before the new one is read.
                                FileInfo.Builder fileInfoBuilder;
                                if (this.fileInfo_ != null) {
                                    fileInfoBuilder = this.fileInfo_.toBuilder();
                                } else {
                                    fileInfoBuilder = null;
                                }
                                // The newly parsed message is stored first; when an earlier one
                                // existed it is then replaced by the merge of both. Example: a
                                // first occurrence with size 10 and a second with version 2 leave
                                // fileInfo_ holding size 10 and version 2.
                                FileInfo parsed = this.fileInfo_ = input.readMessage(FileInfo.parser(), extensionRegistry);
                                if (fileInfoBuilder != null) {
                                    fileInfoBuilder.mergeFrom(parsed);
                                    this.fileInfo_ = fileInfoBuilder.buildPartial();
                                }
                                continue;
                            }
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // Errors are wrapped in RuntimeException because dynamicMethod declares no
                        // checked exceptions; the partly filled message travels with them.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Plain I/O errors become an InvalidProtocolBufferException first, so both
                        // paths carry the same cause type.
                        throw new RuntimeException(new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
                    }
                }
                break;
            }
            // Falls through to the final return of DEFAULT_INSTANCE.
            case GET_DEFAULT_INSTANCE:
                break;
            case GET_PARSER:
                if (PARSER == null) {
                    synchronized (UpdateMessage.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Any other request is unsupported.
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
    public int getCode() {
        return this.code_;
    }

    @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
    public String getData() {
        return this.data_;
    }

    @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
    public ByteString getDataBytes() {
        // Encodes data_ to UTF-8 on every call.
        return ByteString.copyFromUtf8(this.data_);
    }

    /**
     * Never returns null: an unset field yields FileInfo's empty default instance, so hasFileInfo
     * is needed to tell unset from set-but-empty.
     */
    @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
    public FileInfo getFileInfo() {
        FileInfo fileInfo = this.fileInfo_;
        if (fileInfo == null) {
            fileInfo = FileInfo.getDefaultInstance();
        }
        return fileInfo;
    }

    /**
     * Cached after the first call, with -1 meaning not computed. Example: code 1 costs 1 tag + 1
     * varint = 2, data "ok" costs 1 + 1 + 2 = 4, and a set but empty fileInfo still costs 1 tag +
     * 1 length byte = 2, for a total of 8. A negative code takes 10 varint bytes, because int32
     * values are sign-extended on the wire.
     */
    @Override
    public int getSerializedSize() {
        int memoizedSerializedSize = this.memoizedSerializedSize;
        if (memoizedSerializedSize != -1) {
            return memoizedSerializedSize;
        }
        int total = 0;
        int code = this.code_;
        if (code != 0) {
            total = 0 + CodedOutputStream.computeInt32Size(1, code);
        }
        if (!this.data_.isEmpty()) {
            total += CodedOutputStream.computeStringSize(2, getData());
        }
        // Presence is the null check, not emptiness, so an empty FileInfo that was set is still
        // counted.
        if (this.fileInfo_ != null) {
            total += CodedOutputStream.computeMessageSize(3, getFileInfo());
        }
        this.memoizedSerializedSize = total;
        return total;
    }

    @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
    public boolean hasFileInfo() {
        return this.fileInfo_ != null;
    }

    /**
     * Must match getSerializedSize field for field, since length-delimited output writes that size
     * ahead of these bytes.
     */
    @Override
    public void writeTo(CodedOutputStream outputStream) throws IOException {
        int code = this.code_;
        if (code != 0) {
            outputStream.writeInt32(1, code);
        }
        if (!this.data_.isEmpty()) {
            outputStream.writeString(2, getData());
        }
        // Same presence test as in getSerializedSize; the nested message is written with a length
        // prefix.
        if (this.fileInfo_ != null) {
            outputStream.writeMessage(3, getFileInfo());
        }
    }

    /**
     * Starts from an empty builder and merges updateMessage in, so the builder holds its values.
     */
    public static Builder newBuilder(UpdateMessage updateMessage) {
        return (UpdateMessage.Builder)DEFAULT_INSTANCE.toBuilder().mergeFrom(updateMessage);
    }

    public static UpdateMessage parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistryLite);
    }

    public static UpdateMessage parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static UpdateMessage parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    /**
     * Builds the given builder at call time and stores the resulting message.
     */
    private void setFileInfo(FileInfo.Builder builderForValue) {
        this.fileInfo_ = builderForValue.build();
    }

    public static UpdateMessage parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
    }

    public static UpdateMessage parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static UpdateMessage parseFrom(InputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistryLite);
    }

    public static UpdateMessage parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static UpdateMessage parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    static {
        // Class-load setup of the shared empty instance, frozen before any parser or builder uses
        // it.
        UpdateMessage updateMessage = new UpdateMessage();
        DEFAULT_INSTANCE = updateMessage;
        updateMessage.makeImmutable();
    }

    /**
     * Every mutator calls copyOnWrite first, so a message already built from this builder is not
     * altered; the getters read instance directly.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<UpdateMessage, Builder> implements UpdateMessageOrBuilder {
        public Builder clearCode() {
            copyOnWrite();
            this.instance.clearCode();
            return this;
        }

        public Builder clearData() {
            copyOnWrite();
            this.instance.clearData();
            return this;
        }

        public Builder clearFileInfo() {
            copyOnWrite();
            this.instance.clearFileInfo();
            return this;
        }

        @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
        public int getCode() {
            return this.instance.getCode();
        }

        @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
        public String getData() {
            return this.instance.getData();
        }

        @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
        public ByteString getDataBytes() {
            return this.instance.getDataBytes();
        }

        @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
        public FileInfo getFileInfo() {
            return this.instance.getFileInfo();
        }

        @Override // com.ixnelia.obmevo.update.UpdateMessageOrBuilder
        public boolean hasFileInfo() {
            return this.instance.hasFileInfo();
        }

        /**
         * Unlike setFileInfo, keeps the fields of an already set fileInfo that value leaves at 0
         * or empty.
         */
        public Builder mergeFileInfo(FileInfo value) {
            copyOnWrite();
            this.instance.mergeFileInfo(value);
            return this;
        }

        /**
         * Setting 0 has the same wire effect as clearCode.
         */
        public Builder setCode(int value) {
            copyOnWrite();
            this.instance.setCode(value);
            return this;
        }

        public Builder setData(String value) {
            copyOnWrite();
            this.instance.setData(value);
            return this;
        }

        public Builder setDataBytes(ByteString byteString) {
            copyOnWrite();
            this.instance.setDataBytes(byteString);
            return this;
        }

        /**
         * Null throws NullPointerException after copyOnWrite, leaving fileInfo unchanged.
         */
        public Builder setFileInfo(FileInfo value) {
            copyOnWrite();
            this.instance.setFileInfo(value);
            return this;
        }

        /**
         * Starts from DEFAULT_INSTANCE; reached through NEW_BUILDER.
         */
        private Builder() {
            super(UpdateMessage.DEFAULT_INSTANCE);
        }

        /**
         * Takes a FileInfo builder and stores the message it builds at this moment.
         */
        public Builder setFileInfo(com.ixnelia.obmevo.update.FileInfo.Builder builderForValue) {
            copyOnWrite();
            this.instance.setFileInfo(builderForValue);
            return this;
        }
    }
}
