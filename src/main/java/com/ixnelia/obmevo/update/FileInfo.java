/*
 * A protobuf lite message holding a file's size and version as int64 fields 1 and 3, and an md5
 * string as field 2. Values change only through Builder, which copies its working instance on the
 * first write and then calls the private setters. The static parseFrom and parseDelimitedFrom
 * overloads pass DEFAULT_INSTANCE to the protobuf runtime, which calls back into dynamicMethod to
 * create instances, merge fields and read the wire tags. writeTo and getSerializedSize both skip
 * any field left at its default of 0 or an empty string and use the same field order, so an
 * all-default message serializes to zero bytes.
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

public final class FileInfo extends GeneratedMessageLite<FileInfo, FileInfo.Builder> implements FileInfoOrBuilder {
    /**
     * A wire tag is the field number times 8 plus the wire type, so size is read as tag 8 (1*8+0),
     * md5 as 18 (2*8+2) and version as 24 (3*8+0).
     */
    public static final int MD5_FIELD_NUMBER = 2;
    public static final int SIZE_FIELD_NUMBER = 1;
    public static final int VERSION_FIELD_NUMBER = 3;
    /**
     * Empty message built in the static block; parsers and new builders start from it, and
     * clearMd5 copies its md5.
     */
    private static final FileInfo DEFAULT_INSTANCE;
    /**
     * Created on the first GET_PARSER request; the volatile read plus a second check inside the
     * class lock means only one parser is ever assigned, even when first calls race.
     */
    private static volatile Parser<FileInfo> PARSER;
    private long size_;
    private long version_;
    /**
     * An empty string means no md5 and keeps the field off the wire; the setters reject null, so
     * the isEmpty checks below never see null.
     */
    private String md5_ = "";

    private FileInfo() {
    }

    private void clearMd5() {
        // Resets to the default instance's md5, the empty string, so the field is omitted again on
        // write.
        this.md5_ = getDefaultInstance().getMd5();
    }

    private void clearSize() {
        this.size_ = 0L;
    }

    private void clearVersion() {
        this.version_ = 0L;
    }

    public static FileInfo getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static Builder newBuilder() {
        return DEFAULT_INSTANCE.toBuilder();
    }

    public static FileInfo parseDelimitedFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input);
    }

    public static FileInfo parseFrom(ByteString byteString) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString);
    }

    public static Parser<FileInfo> parser() {
        return DEFAULT_INSTANCE.getParserForType();
    }

    private void setMd5(String value) {
        // getClass() throws NullPointerException on null before anything is assigned.
        value.getClass();
        this.md5_ = value;
    }

    private void setMd5Bytes(ByteString byteString) {
        byteString.getClass();
        // Throws if the bytes are not valid UTF-8, so md5_ only holds text that encodes back to
        // the same bytes.
        AbstractMessageLite.checkByteStringIsUtf8(byteString);
        this.md5_ = byteString.toStringUtf8();
    }

    private void setSize(long size_) {
        this.size_ = size_;
    }

    private void setVersion(long version_) {
        this.version_ = version_;
    }

    /**
     * Single entry point the protobuf lite runtime calls for instance and builder creation,
     * merging, stream parsing and parser lookup; cases that break out of the switch return
     * DEFAULT_INSTANCE at the end.
     */
    @Override
    public final Object dynamicMethod(GeneratedMessageLite.MethodToInvoke method, Object firstArg, Object secondArg) {
        switch (method) {
            case NEW_MUTABLE_INSTANCE:
                return new FileInfo();
            // A non-null answer reports the message as initialized; with no required fields there
            // is nothing to check.
            case IS_INITIALIZED:
                return DEFAULT_INSTANCE;
            // Nothing to freeze, since every field is a primitive or a String.
            case MAKE_IMMUTABLE:
                return null;
            case NEW_BUILDER:
                return new Builder();
            // Merges other into this field by field, counting a value as present only when it
            // differs from its default. Under the merge visitor, this.size_ = 5 with other.size_ =
            // 0 keeps 5, while other.size_ = 7 gives 7. md5 and version follow the same rule, so a
            // zero or empty value in other can never clear a field here.
            case VISIT: {
                GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) firstArg;
                FileInfo other = (FileInfo) secondArg;
                long size = this.size_;
                boolean hasSize = size != 0L;
                long otherSize = other.size_;
                this.size_ = visitor.visitLong(hasSize, size, otherSize != 0L, otherSize);
                this.md5_ = visitor.visitString(!this.md5_.isEmpty(), this.md5_, !other.md5_.isEmpty(), other.md5_);
                long version = this.version_;
                boolean hasVersion = version != 0L;
                long otherVersion = other.version_;
                this.version_ = visitor.visitLong(hasVersion, version, otherVersion != 0L, otherVersion);
                // reference kept from the generated merge check; the value is unused
                GeneratedMessageLite.MergeFromVisitor mergeVisitor = GeneratedMessageLite.MergeFromVisitor.INSTANCE;
                return this;
            }
            // Reads tag and value pairs until the end of input; each known tag overwrites its
            // field, so when a tag appears twice the later value wins.
            case MERGE_FROM_STREAM: {
                CodedInputStream input = (CodedInputStream) firstArg;
                ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) secondArg;
                boolean done = false;
                // tags: 8 = size, 18 = md5, 24 = version, 0 = end of input
                while (!done) {
                    try {
                        int tag = input.readTag();
                        if (tag != 0) {
                            if (tag == 8) {
                                this.size_ = input.readInt64();
                                continue;
                            }
                            if (tag == 18) {
                                this.md5_ = input.readStringRequireUtf8();
                                continue;
                            }
                            if (tag == 24) {
                                this.version_ = input.readInt64();
                                continue;
                            }
                            // Unknown fields are skipped and not kept; skipField returns false for
                            // an end-group tag, which also ends the loop.
                            if (input.skipField(tag)) {
                                continue;
                            }
                        }
                        done = true;
                    } catch (InvalidProtocolBufferException e) {
                        // dynamicMethod declares no checked exceptions, so parse errors leave
                        // wrapped in RuntimeException, with the partly filled message attached.
                        throw new RuntimeException(e.setUnfinishedMessage(this));
                    } catch (IOException e) {
                        // Other I/O failures are first turned into an
                        // InvalidProtocolBufferException with the same message, so both paths
                        // carry that type as the cause.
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
                    synchronized (FileInfo.class) {
                        if (PARSER == null) {
                            PARSER = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
                        }
                    }
                }
                return PARSER;
            default:
                // Any other request is rejected.
                throw new UnsupportedOperationException();
        }
        return DEFAULT_INSTANCE;
    }

    @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
    public String getMd5() {
        return this.md5_;
    }

    @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
    public ByteString getMd5Bytes() {
        // Encodes the string to UTF-8 on every call rather than caching the bytes.
        return ByteString.copyFromUtf8(this.md5_);
    }

    /**
     * The size is computed once and cached in memoizedSerializedSize, where -1 means not yet
     * computed, so the message must not change after the first call. Example: size 300 costs 1 tag
     * byte plus 2 varint bytes = 3, a 32-character md5 costs 1 tag + 1 length + 32 = 34, version 0
     * costs nothing, for a total of 37.
     */
    @Override
    public int getSerializedSize() {
        int memoizedSerializedSize = this.memoizedSerializedSize;
        if (memoizedSerializedSize != -1) {
            return memoizedSerializedSize;
        }
        int total = 0;
        long size = this.size_;
        if (size != 0) {
            total = 0 + CodedOutputStream.computeInt64Size(1, size);
        }
        if (!this.md5_.isEmpty()) {
            total += CodedOutputStream.computeStringSize(2, getMd5());
        }
        long version = this.version_;
        if (version != 0) {
            total += CodedOutputStream.computeInt64Size(3, version);
        }
        this.memoizedSerializedSize = total;
        return total;
    }

    @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
    public long getSize() {
        return this.size_;
    }

    @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
    public long getVersion() {
        return this.version_;
    }

    /**
     * Writes the same fields in the same order, with the same default-skipping, as
     * getSerializedSize; the two must agree because length-delimited output writes that size ahead
     * of these bytes.
     */
    @Override
    public void writeTo(CodedOutputStream outputStream) throws IOException {
        long size = this.size_;
        if (size != 0) {
            outputStream.writeInt64(1, size);
        }
        if (!this.md5_.isEmpty()) {
            outputStream.writeString(2, getMd5());
        }
        long version = this.version_;
        if (version != 0) {
            outputStream.writeInt64(3, version);
        }
    }

    /**
     * Starts from a copy of the empty default and merges fileInfo in through the VISIT rules;
     * since every default field is 0 or empty, the builder ends up holding fileInfo's values.
     */
    public static Builder newBuilder(FileInfo fileInfo) {
        return (FileInfo.Builder)DEFAULT_INSTANCE.toBuilder().mergeFrom(fileInfo);
    }

    public static FileInfo parseDelimitedFrom(InputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseDelimitedFrom(DEFAULT_INSTANCE, input, extensionRegistryLite);
    }

    public static FileInfo parseFrom(ByteString byteString, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, byteString, extensionRegistryLite);
    }

    public static FileInfo parseFrom(byte[] data) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data);
    }

    public static FileInfo parseFrom(byte[] data, ExtensionRegistryLite extensionRegistryLite) throws InvalidProtocolBufferException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, data, extensionRegistryLite);
    }

    public static FileInfo parseFrom(InputStream input) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input);
    }

    public static FileInfo parseFrom(InputStream input, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, input, extensionRegistryLite);
    }

    public static FileInfo parseFrom(CodedInputStream codedInputStream) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream);
    }

    public static FileInfo parseFrom(CodedInputStream codedInputStream, ExtensionRegistryLite extensionRegistryLite) throws IOException {
        return GeneratedMessageLite.parseFrom(DEFAULT_INSTANCE, codedInputStream, extensionRegistryLite);
    }

    static {
        // Runs at class load, before any parse or builder use; makeImmutable marks this shared
        // empty instance as frozen.
        FileInfo fileInfo = new FileInfo();
        DEFAULT_INSTANCE = fileInfo;
        fileInfo.makeImmutable();
    }

    /**
     * Each mutator calls copyOnWrite before touching instance, so a message already returned by
     * build() is copied rather than changed; the getters read instance directly without copying.
     */
    public static final class Builder extends GeneratedMessageLite.Builder<FileInfo, Builder> implements FileInfoOrBuilder {
        public Builder clearMd5() {
            copyOnWrite();
            this.instance.clearMd5();
            return this;
        }

        public Builder clearSize() {
            copyOnWrite();
            this.instance.clearSize();
            return this;
        }

        public Builder clearVersion() {
            copyOnWrite();
            this.instance.clearVersion();
            return this;
        }

        @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
        public String getMd5() {
            return this.instance.getMd5();
        }

        @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
        public ByteString getMd5Bytes() {
            return this.instance.getMd5Bytes();
        }

        @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
        public long getSize() {
            return this.instance.getSize();
        }

        @Override // com.ixnelia.obmevo.update.FileInfoOrBuilder
        public long getVersion() {
            return this.instance.getVersion();
        }

        /**
         * A null value throws NullPointerException from the private setter after the copy is made,
         * leaving the field unchanged.
         */
        public Builder setMd5(String value) {
            copyOnWrite();
            this.instance.setMd5(value);
            return this;
        }

        public Builder setMd5Bytes(ByteString byteString) {
            copyOnWrite();
            this.instance.setMd5Bytes(byteString);
            return this;
        }

        /**
         * Setting 0 has the same effect on the wire as clearSize, because 0 is never written.
         */
        public Builder setSize(long value) {
            copyOnWrite();
            this.instance.setSize(value);
            return this;
        }

        public Builder setVersion(long value) {
            copyOnWrite();
            this.instance.setVersion(value);
            return this;
        }

        /**
         * Begins from DEFAULT_INSTANCE; both NEW_BUILDER in dynamicMethod and newBuilder() reach
         * this constructor.
         */
        private Builder() {
            super(FileInfo.DEFAULT_INSTANCE);
        }
    }
}
