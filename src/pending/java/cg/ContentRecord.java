/*
 * Holds a flat record of 27 scalar fields plus three repeated message lists, and converts it to
 * and from the protocol buffer wire format through the lite runtime. Setters on the message write
 * its fields directly. The nested Builder routes every change through copyOnWrite, so edits land
 * on the builder's own instance. writeTo and getSerializedSize walk the fields in the same order
 * with the same skip-if-default tests, and the size is memoized, so the two must be changed
 * together; dynamicMethod is the runtime's single entry point for creating, freezing, merging,
 * parsing and handing out the shared parser.
 */
package cg;

import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.ExtensionRegistryLite;
import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Internal;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.MessageLiteOrBuilder;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.util.List;

/**
 * Scalar state lives in public fields that are read by plain getters. DEFAULT_INSTANCE serves as
 * the prototype for newBuilder, Builder and the parser.
 */
public final class ContentRecord extends
    GeneratedMessageLite<ContentRecord, ContentRecord.Builder> implements
    MessageLiteOrBuilder {
  /**
   * In the shown code only the VISIT branch of dynamicMethod touches this, OR-ing in the other
   * message's bits during a merge.
   */
  public int bitField0_;
  /**
   * Field 1. A value of zero counts as unset: writeTo, getSerializedSize and the merge visitor all
   * treat 0L as absent, so an explicit zero is never put on the wire.
   */
  public long createdAt;
  public long getCreatedAt() {
    return createdAt;
  }
  public final void setCreatedAt(long value) {
    
    createdAt = value;
  }
  /**
   * Strings start as "" rather than null, and every writer tests isEmpty. An empty string and an
   * unset field therefore look identical on the wire.
   */
  public String name_ = "";
  public String getName() {
    return name_;
  }
  public final void setName(
      String value) {
    // getClass() throws NullPointerException on null before the assignment. This keeps name_
    // non-null, which writeTo and getSerializedSize rely on when they call isEmpty.
    value.getClass();
  
    name_ = value;
  }
  public String title_ = "";
  public String getTitle() {
    return title_;
  }
  public final void setTitle(
      String value) {
    value.getClass();
  
    title_ = value;
  }
  public String summary_ = "";
  public String getSummary() {
    return summary_;
  }
  public final void setSummary(
      String value) {
    value.getClass();
  
    summary_ = value;
  }
  /**
   * Booleans are written only when true, so false and unset are the same on the wire and after a
   * merge.
   */
  public boolean active;
  public boolean getActive() {
    return active;
  }
  public final void setActive(boolean value) {
    
    active = value;
  }
  public boolean visible;
  public boolean getVisible() {
    return visible;
  }
  public final void setVisible(boolean value) {
    
    visible = value;
  }
  public long updatedAt;
  public long getUpdatedAt() {
    return updatedAt;
  }
  public final void setUpdatedAt(long value) {
    
    updatedAt = value;
  }
  public long expiresAt;
  public long getExpiresAt() {
    return expiresAt;
  }
  public final void setExpiresAt(long value) {
    
    expiresAt = value;
  }
  public String code_ = "";
  public String getCode() {
    return code_;
  }
  public final void setCode(
      String value) {
    value.getClass();
  
    code_ = value;
  }
  public String region_ = "";
  public String getRegion() {
    return region_;
  }
  public final void setRegion(
      String value) {
    value.getClass();
  
    region_ = value;
  }
  public String host_ = "";
  public String getHost() {
    return host_;
  }
  public final void setHost(
      String value) {
    value.getClass();
  
    host_ = value;
  }
  /**
   * path_ (field 12) and label_ (field 13) have getters and are serialized, but in the shown code
   * they are assigned only by stream parsing and by the merge visitor.
   */
  public String path_ = "";
  public String getPath() {
    return path_;
  }
  public String label_ = "";
  public String getLabel() {
    return label_;
  }
  public String footer_ = "";
  public String getFooter() {
    return footer_;
  }
  public final void setFooter(
      String value) {
    value.getClass();
  
    footer_ = value;
  }
  /**
   * Field 15; zero is skipped on write, as with the other int fields priority and rank.
   */
  public int level;
  public int getLevel() {
    return level;
  }
  public final void setLevel(int value) {
    
    level = value;
  }
  public String caption_ = "";
  public String getCaption() {
    return caption_;
  }
  public final void setCaption(
      String value) {
    value.getClass();
  
    caption_ = value;
  }
  public boolean pinned;
  public boolean getPinned() {
    return pinned;
  }
  public final void setPinned(boolean value) {
    
    pinned = value;
  }
  public String note_ = "";
  public String getNote() {
    return note_;
  }
  public final void setNote(
      String value) {
    value.getClass();
  
    note_ = value;
  }
  public long total;
  public long getTotal() {
    return total;
  }
  public final void setTotal(long value) {
    
    total = value;
  }
  public String description_ = "";
  public String getDescription() {
    return description_;
  }
  public final void setDescription(
      String value) {
    value.getClass();
  
    description_ = value;
  }
  public boolean archived;
  public boolean getArchived() {
    return archived;
  }
  public final void setArchived(boolean value) {
    
    archived = value;
  }
  public boolean deleted;
  public boolean getDeleted() {
    return deleted;
  }
  public final void setDeleted(boolean value) {
    
    deleted = value;
  }
  public int priority;
  public int getPriority() {
    return priority;
  }
  public final void setPriority(int value) {
    
    priority = value;
  }
  public int rank;
  public int getRank() {
    return rank;
  }
  public final void setRank(int value) {
    
    rank = value;
  }
  public String tag_ = "";
  public String getTag() {
    return tag_;
  }
  public final void setTag(
      String value) {
    value.getClass();
  
    tag_ = value;
  }
  public long duration;
  public long getDuration() {
    return duration;
  }
  public final void setDuration(long value) {
    
    duration = value;
  }
  public boolean enabled;
  public boolean getEnabled() {
    return enabled;
  }
  public final void setEnabled(boolean value) {
    
    enabled = value;
  }
  /**
   * Starts as the shared empty list. Mutation goes through ensureAttachmentsMutable, which swaps
   * in a private mutable copy before the first add.
   */
  public Internal.ProtobufList<Attachment> attachments_ =
      emptyProtobufList();
  /**
   * Returns the live list itself, not a copy. Once MAKE_IMMUTABLE has frozen it, writes through
   * this view fail.
   */
  public List<Attachment> getAttachmentsList() {
    return attachments_;
  }
  /**
   * isModifiable is false both for the initial empty list and after makeImmutable. mutableCopy
   * keeps the existing elements, so earlier adds are not lost when the list is replaced.
   */
  public final void ensureAttachmentsMutable() {
    if (!attachments_.isModifiable()) {
      attachments_ = GeneratedMessageLite.mutableCopy(attachments_);
     }
  }
  /**
   * Rejects null through getClass(). Duplicates are kept, and insertion order is the order writeTo
   * emits the entries.
   */
  public final void addAttachment(Attachment value) {
    value.getClass();
    ensureAttachmentsMutable();
    attachments_.add(value);
  }
  /**
   * A second list of the same element type, kept apart from attachments_ by its field number, 29
   * versus 28.
   */
  public Internal.ProtobufList<Attachment> extraAttachments_ =
      emptyProtobufList();
  public List<Attachment> getExtraAttachmentsList() {
    return extraAttachments_;
  }
  public final void ensureExtraAttachmentsMutable() {
    if (!extraAttachments_.isModifiable()) {
      extraAttachments_ = GeneratedMessageLite.mutableCopy(extraAttachments_);
     }
  }
  public final void addExtraAttachment(Attachment value) {
    value.getClass();
    ensureExtraAttachmentsMutable();
    extraAttachments_.add(value);
  }
  /**
   * Repeated Tag messages under field 30, with the same lazy-copy rule as the attachment lists.
   */
  public Internal.ProtobufList<Tag> tags_ =
      emptyProtobufList();
  public List<Tag> getTagsList() {
    return tags_;
  }
  public final void ensureTagsMutable() {
    if (!tags_.isModifiable()) {
      tags_ = GeneratedMessageLite.mutableCopy(tags_);
     }
  }
  public final void addTag(Tag value) {
    value.getClass();
    ensureTagsMutable();
    tags_.add(value);
  }

  /**
   * Emits fields in ascending field number. For example, a record with only name "ab" and active
   * true writes field 2 and field 5 and nothing else; a record with every field at its default
   * writes zero bytes.
   */
  @java.lang.Override
  public void writeTo(CodedOutputStream output) throws IOException {
    // Each scalar guard here must match the matching guard in getSerializedSize, or the memoized
    // size will disagree with the bytes actually written.
    if (createdAt != 0L) {
      output.K(1, createdAt);
    }
    if (!name_.isEmpty()) {
      output.writeString(2, getName());
    }
    if (!title_.isEmpty()) {
      output.writeString(3, getTitle());
    }
    if (!summary_.isEmpty()) {
      output.writeString(4, getSummary());
    }
    if (active) {
      output.writeBool(5, active);
    }
    if (visible) {
      output.writeBool(6, visible);
    }
    if (updatedAt != 0L) {
      output.K(7, updatedAt);
    }
    if (expiresAt != 0L) {
      output.K(8, expiresAt);
    }
    if (!code_.isEmpty()) {
      output.writeString(9, getCode());
    }
    if (!region_.isEmpty()) {
      output.writeString(10, getRegion());
    }
    if (!host_.isEmpty()) {
      output.writeString(11, getHost());
    }
    if (!path_.isEmpty()) {
      output.writeString(12, getPath());
    }
    if (!label_.isEmpty()) {
      output.writeString(13, getLabel());
    }
    if (!footer_.isEmpty()) {
      output.writeString(14, getFooter());
    }
    if (level != 0) {
      output.J(15, level);
    }
    if (!caption_.isEmpty()) {
      output.writeString(16, getCaption());
    }
    if (pinned) {
      output.writeBool(17, pinned);
    }
    if (!note_.isEmpty()) {
      output.writeString(18, getNote());
    }
    if (total != 0L) {
      output.K(19, total);
    }
    if (!description_.isEmpty()) {
      output.writeString(20, getDescription());
    }
    if (archived) {
      output.writeBool(21, archived);
    }
    if (deleted) {
      output.writeBool(22, deleted);
    }
    if (priority != 0) {
      output.J(23, priority);
    }
    if (rank != 0) {
      output.J(24, rank);
    }
    if (!tag_.isEmpty()) {
      output.writeString(25, getTag());
    }
    if (duration != 0L) {
      output.K(26, duration);
    }
    if (enabled) {
      output.writeBool(27, enabled);
    }
    // Each element becomes its own field-28 entry. An empty list writes nothing, and three
    // elements give three entries in list order.
    for (int i = 0; i < attachments_.size(); i++) {
      output.L(28, attachments_.get(i));
    }
    for (int i = 0; i < extraAttachments_.size(); i++) {
      output.L(29, extraAttachments_.get(i));
    }
    for (int i = 0; i < tags_.size(); i++) {
      output.L(30, tags_.get(i));
    }
  }

  @java.lang.Override
  public int getSerializedSize() {
    // -1 marks "not yet computed"; any other value is returned at once without walking the fields
    // again.
    int size = memoizedSerializedSize;
    if (size != -1) {
      return size;
    }
    // Sums the per-field sizes using the same conditions and order as writeTo, so skipped defaults
    // add nothing.
    size = 0;
    if (createdAt != 0L) {
      size += CodedOutputStream.m(1, createdAt);
    }
    if (!name_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(2, getName());
    }
    if (!title_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(3, getTitle());
    }
    if (!summary_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(4, getSummary());
    }
    if (active) {
      size += CodedOutputStream.computeBoolSize(5, active);
    }
    if (visible) {
      size += CodedOutputStream.computeBoolSize(6, visible);
    }
    if (updatedAt != 0L) {
      size += CodedOutputStream.m(7, updatedAt);
    }
    if (expiresAt != 0L) {
      size += CodedOutputStream.m(8, expiresAt);
    }
    if (!code_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(9, getCode());
    }
    if (!region_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(10, getRegion());
    }
    if (!host_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(11, getHost());
    }
    if (!path_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(12, getPath());
    }
    if (!label_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(13, getLabel());
    }
    if (!footer_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(14, getFooter());
    }
    if (level != 0) {
      size += CodedOutputStream.k(15, level);
    }
    if (!caption_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(16, getCaption());
    }
    if (pinned) {
      size += CodedOutputStream.computeBoolSize(17, pinned);
    }
    if (!note_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(18, getNote());
    }
    if (total != 0L) {
      size += CodedOutputStream.m(19, total);
    }
    if (!description_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(20, getDescription());
    }
    if (archived) {
      size += CodedOutputStream.computeBoolSize(21, archived);
    }
    if (deleted) {
      size += CodedOutputStream.computeBoolSize(22, deleted);
    }
    if (priority != 0) {
      size += CodedOutputStream.k(23, priority);
    }
    if (rank != 0) {
      size += CodedOutputStream.k(24, rank);
    }
    if (!tag_.isEmpty()) {
      size += CodedOutputStream.computeStringSize(25, getTag());
    }
    if (duration != 0L) {
      size += CodedOutputStream.m(26, duration);
    }
    if (enabled) {
      size += CodedOutputStream.computeBoolSize(27, enabled);
    }
    // Each list element adds one field-numbered entry, so list length scales the total linearly.
    for (int i = 0; i < attachments_.size(); i++) {
      size += CodedOutputStream.p(28, attachments_.get(i));
    }
    for (int i = 0; i < extraAttachments_.size(); i++) {
      size += CodedOutputStream.p(29, extraAttachments_.get(i));
    }
    for (int i = 0; i < tags_.size(); i++) {
      size += CodedOutputStream.p(30, tags_.get(i));
    }
    // Caches the result. Later calls return it unchanged even if fields are set afterwards through
    // the public setters.
    memoizedSerializedSize = size;
    return size;
  }

  /**
   * Delegates to the GET_PARSER branch of dynamicMethod, which creates the shared parser lazily.
   */
  public static Parser<ContentRecord> parser() {
    return DEFAULT_INSTANCE.getParserForType();
  }

  /**
   * Starts from the frozen default instance; the builder copies it before its first change.
   */
  public static Builder newBuilder() {
    return (Builder) DEFAULT_INSTANCE.toBuilder();
  }
  /**
   * Each setter calls copyOnWrite before delegating, so a message already produced by this builder
   * is not altered by later edits.
   */
  public static final class Builder extends
      GeneratedMessageLite.Builder<ContentRecord, Builder> implements
      MessageLiteOrBuilder {
    // Construct using cg.ContentRecord.newBuilder()
    public Builder() {
      // Seeds the builder with the default instance as its prototype.
      super(DEFAULT_INSTANCE);
    }


    /**
     * copyOnWrite must come first: if it were dropped, the change would write into an instance
     * that may already have been handed out.
     */
    public Builder setCreatedAt(long value) {
      copyOnWrite();
      instance.setCreatedAt(value);
      return this;
    }
    /**
     * A null value passes copyOnWrite and then throws NullPointerException inside
     * instance.setName, leaving the field unchanged.
     */
    public Builder setName(
        String value) {
      copyOnWrite();
      instance.setName(value);
      return this;
    }
    public Builder setTitle(
        String value) {
      copyOnWrite();
      instance.setTitle(value);
      return this;
    }
    public Builder setSummary(
        String value) {
      copyOnWrite();
      instance.setSummary(value);
      return this;
    }
    public Builder setActive(boolean value) {
      copyOnWrite();
      instance.setActive(value);
      return this;
    }
    public Builder setVisible(boolean value) {
      copyOnWrite();
      instance.setVisible(value);
      return this;
    }
    public Builder setUpdatedAt(long value) {
      copyOnWrite();
      instance.setUpdatedAt(value);
      return this;
    }
    public Builder setExpiresAt(long value) {
      copyOnWrite();
      instance.setExpiresAt(value);
      return this;
    }
    public Builder setCode(
        String value) {
      copyOnWrite();
      instance.setCode(value);
      return this;
    }
    public Builder setRegion(
        String value) {
      copyOnWrite();
      instance.setRegion(value);
      return this;
    }

    public Builder setHost(
        String value) {
      copyOnWrite();
      instance.setHost(value);
      return this;
    }

    public Builder setFooter(
        String value) {
      copyOnWrite();
      instance.setFooter(value);
      return this;
    }
    public Builder setLevel(int value) {
      copyOnWrite();
      instance.setLevel(value);
      return this;
    }
    public Builder setCaption(
        String value) {
      copyOnWrite();
      instance.setCaption(value);
      return this;
    }
    public Builder setPinned(boolean value) {
      copyOnWrite();
      instance.setPinned(value);
      return this;
    }
    public Builder setNote(
        String value) {
      copyOnWrite();
      instance.setNote(value);
      return this;
    }
    public Builder setTotal(long value) {
      copyOnWrite();
      instance.setTotal(value);
      return this;
    }
    public Builder setDescription(
        String value) {
      copyOnWrite();
      instance.setDescription(value);
      return this;
    }
    public Builder setArchived(boolean value) {
      copyOnWrite();
      instance.setArchived(value);
      return this;
    }
    public Builder setDeleted(boolean value) {
      copyOnWrite();
      instance.setDeleted(value);
      return this;
    }

    public Builder setPriority(int value) {
      copyOnWrite();
      instance.setPriority(value);
      return this;
    }
    public Builder setRank(int value) {
      copyOnWrite();
      instance.setRank(value);
      return this;
    }
    public Builder setTag(
        String value) {
      copyOnWrite();
      instance.setTag(value);
      return this;
    }
    public Builder setDuration(long value) {
      copyOnWrite();
      instance.setDuration(value);
      return this;
    }

    public Builder setEnabled(boolean value) {
      copyOnWrite();
      instance.setEnabled(value);
      return this;
    }

    /**
     * Appends to the builder's private copy. Repeated calls accumulate entries rather than
     * replacing them.
     */
    public Builder addAttachment(Attachment value) {
      copyOnWrite();
      instance.addAttachment(value);
      return this;
    }

    public Builder addExtraAttachment(Attachment value) {
      copyOnWrite();
      instance.addExtraAttachment(value);
      return this;
    }

    public Builder addTag(Tag value) {
      copyOnWrite();
      instance.addTag(value);
      return this;
    }
  }
  /**
   * The lite runtime calls this for every generic operation, selecting one by the MethodToInvoke
   * value. Branches that break out of the switch return DEFAULT_INSTANCE at the end.
   */
  @java.lang.Override
  @SuppressWarnings({"unchecked", "fallthrough"})
  public final Object dynamicMethod(
      GeneratedMessageLite.MethodToInvoke method,
      Object arg0, Object arg1) {
    switch (method) {
      // Gives the runtime a fresh, all-default, still-mutable record, for example to receive
      // parsed data.
      case NEW_MUTABLE_INSTANCE: {
        return new ContentRecord();
      }
      case IS_INITIALIZED: {
        return DEFAULT_INSTANCE;
      }
      // Freezes only the three repeated lists. Scalar fields remain plain public fields.
      case MAKE_IMMUTABLE: {
        attachments_.makeImmutable();
        extraAttachments_.makeImmutable();
        tags_.makeImmutable();
        return null;
      }
      case NEW_BUILDER: {
        return new Builder();
      }
      // Presence for each scalar is judged by its value: a nonzero number, a non-empty string or a
      // true boolean.
      case VISIT: {
        // Merges each field of the other message into this one through the visitor
        GeneratedMessageLite.Visitor visitor = (GeneratedMessageLite.Visitor) arg0;
        ContentRecord other = (ContentRecord) arg1;
        createdAt = visitor.visitLong(createdAt != 0L, createdAt, other.createdAt != 0L, other.createdAt);
        name_ = visitor.visitString(!name_.isEmpty(), name_, !other.name_.isEmpty(), other.name_);
        title_ = visitor.visitString(!title_.isEmpty(), title_, !other.title_.isEmpty(), other.title_);
        summary_ = visitor.visitString(!summary_.isEmpty(), summary_, !other.summary_.isEmpty(), other.summary_);
        // Booleans pass their own value as the presence flag, so a false in either message is
        // reported to the visitor as unset.
        active = visitor.visitBoolean(active, active, other.active, other.active);
        visible = visitor.visitBoolean(visible, visible, other.visible, other.visible);
        updatedAt = visitor.visitLong(updatedAt != 0L, updatedAt, other.updatedAt != 0L, other.updatedAt);
        expiresAt = visitor.visitLong(expiresAt != 0L, expiresAt, other.expiresAt != 0L, other.expiresAt);
        code_ = visitor.visitString(!code_.isEmpty(), code_, !other.code_.isEmpty(), other.code_);
        region_ = visitor.visitString(!region_.isEmpty(), region_, !other.region_.isEmpty(), other.region_);
        host_ = visitor.visitString(!host_.isEmpty(), host_, !other.host_.isEmpty(), other.host_);
        path_ = visitor.visitString(!path_.isEmpty(), path_, !other.path_.isEmpty(), other.path_);
        label_ = visitor.visitString(!label_.isEmpty(), label_, !other.label_.isEmpty(), other.label_);
        footer_ = visitor.visitString(!footer_.isEmpty(), footer_, !other.footer_.isEmpty(), other.footer_);
        level = visitor.visitInt(level != 0, level, other.level != 0, other.level);
        caption_ = visitor.visitString(!caption_.isEmpty(), caption_, !other.caption_.isEmpty(), other.caption_);
        pinned = visitor.visitBoolean(pinned, pinned, other.pinned, other.pinned);
        note_ = visitor.visitString(!note_.isEmpty(), note_, !other.note_.isEmpty(), other.note_);
        total = visitor.visitLong(total != 0L, total, other.total != 0L, other.total);
        description_ = visitor.visitString(!description_.isEmpty(), description_, !other.description_.isEmpty(), other.description_);
        archived = visitor.visitBoolean(archived, archived, other.archived, other.archived);
        deleted = visitor.visitBoolean(deleted, deleted, other.deleted, other.deleted);
        priority = visitor.visitInt(priority != 0, priority, other.priority != 0, other.priority);
        rank = visitor.visitInt(rank != 0, rank, other.rank != 0, other.rank);
        tag_ = visitor.visitString(!tag_.isEmpty(), tag_, !other.tag_.isEmpty(), other.tag_);
        duration = visitor.visitLong(duration != 0L, duration, other.duration != 0L, other.duration);
        enabled = visitor.visitBoolean(enabled, enabled, other.enabled, other.enabled);
        // Lists are handed to the visitor whole, with no per-element presence test.
        attachments_ = visitor.visitList(attachments_, other.attachments_);
        extraAttachments_ = visitor.visitList(extraAttachments_, other.extraAttachments_);
        tags_ = visitor.visitList(tags_, other.tags_);
        // The bit field is combined only for the standard merge visitor; other visitors leave it
        // untouched.
        if (visitor == GeneratedMessageLite.MergeFromVisitor.INSTANCE) {
          bitField0_ |= other.bitField0_;
        }
        return this;
      }
      // A partially filled record stays attached to any thrown exception through
      // setUnfinishedMessage.
      case MERGE_FROM_STREAM: {
        // Reads tagged fields until the end of input or an unskippable tag
        CodedInputStream input = (CodedInputStream) arg0;
        ExtensionRegistryLite extensionRegistry = (ExtensionRegistryLite) arg1;
        boolean done = false;
        while (!done) {
          try {
            // Each tag packs (field number << 3) | wire type. Wire type 0 is a varint and 2 is
            // length-delimited.
            int tag = input.A();
            switch (tag) {
              // Tag 0 means no further input, which ends the loop normally.
              case 0:
                done = true;
                break;
              // 8 = (1 << 3) | 0, which is field 1, createdAt, as a varint. A later occurrence of
              // the same tag overwrites the earlier value.
              case 8:
                createdAt = input.p();
                break;
              // 18 = (2 << 3) | 2, which is field 2, name, as length-delimited data.
              case 18:
                name_ = input.z();
                break;
              case 26:
                title_ = input.z();
                break;
              case 34:
                summary_ = input.z();
                break;
              case 40:
                active = input.j();
                break;
              case 48:
                visible = input.j();
                break;
              case 56:
                updatedAt = input.p();
                break;
              case 64:
                expiresAt = input.p();
                break;
              case 74:
                code_ = input.z();
                break;
              case 82:
                region_ = input.z();
                break;
              case 90:
                host_ = input.z();
                break;
              case 98:
                path_ = input.z();
                break;
              case 106:
                label_ = input.z();
                break;
              case 114:
                footer_ = input.z();
                break;
              // 120 = (15 << 3) | 0, which is field 15, level.
              case 120:
                level = input.o();
                break;
              // 130 = (16 << 3) | 2. From field 16 upward the tag no longer fits in one varint
              // byte, but the switch works on the decoded int, so nothing changes here.
              case 130:
                caption_ = input.z();
                break;
              case 136:
                pinned = input.j();
                break;
              case 146:
                note_ = input.z();
                break;
              case 152:
                total = input.p();
                break;
              case 162:
                description_ = input.z();
                break;
              case 168:
                archived = input.j();
                break;
              case 176:
                deleted = input.j();
                break;
              case 184:
                priority = input.o();
                break;
              case 192:
                rank = input.o();
                break;
              case 202:
                tag_ = input.z();
                break;
              case 208:
                duration = input.p();
                break;
              case 216:
                enabled = input.j();
                break;
              // 226 = (28 << 3) | 2, which is an attachments entry. Each occurrence appends one
              // parsed Attachment, copying the list first if it is still the frozen shared one.
              case 226:
                if (!attachments_.isModifiable()) {
                  attachments_ = GeneratedMessageLite.mutableCopy(attachments_);
                }
                attachments_.add(input.readMessage(Attachment.parser(), extensionRegistry));
                break;
              // 234 = (29 << 3) | 2, which routes to extraAttachments_ even though the element
              // parser is the same.
              case 234:
                if (!extraAttachments_.isModifiable()) {
                  extraAttachments_ = GeneratedMessageLite.mutableCopy(extraAttachments_);
                }
                extraAttachments_.add(input.readMessage(Attachment.parser(), extensionRegistry));
                break;
              // 242 = (30 << 3) | 2; each occurrence appends one parsed Tag.
              case 242:
                if (!tags_.isModifiable()) {
                  tags_ = GeneratedMessageLite.mutableCopy(tags_);
                }
                tags_.add(input.readMessage(Tag.parser(), extensionRegistry));
                break;
              // Unknown field numbers are skipped, so input with extra fields still parses. A
              // false return from skipField stops the loop.
              default:
                if (!input.skipField(tag)) {
                  done = true;
                }
                break;
            }
          } catch (InvalidProtocolBufferException e) {
            throw new RuntimeException(e.setUnfinishedMessage(this));
          } catch (IOException e) {
            throw new RuntimeException(
                new InvalidProtocolBufferException(e.getMessage()).setUnfinishedMessage(this));
          }
        }
        // Leaves the switch and returns DEFAULT_INSTANCE; the parsed data itself sits in this
        // instance.
        break;
      }
      // Falls through to the final return, which yields DEFAULT_INSTANCE.
      case GET_DEFAULT_INSTANCE: {
        break;
      }
      case GET_PARSER: {
        // Double-checked locking: the volatile read avoids taking the lock once PARSER is set. The
        // second read inside the lock stops two threads from each creating a parser.
        Parser<ContentRecord> parser = PARSER;
        if (parser == null) {
          synchronized (ContentRecord.class) {
            parser = PARSER;
            if (parser == null) {
              PARSER =
                  parser = new GeneratedMessageLite.DefaultInstanceBasedParser<>(DEFAULT_INSTANCE);
            }
          }
        }
        return parser;
      }
      // Any operation not listed above throws UnsupportedOperationException.
      default:
        throw new UnsupportedOperationException();
    }
    return DEFAULT_INSTANCE;
  }


  /**
   * Created and frozen during class initialization, before any builder or parser uses it.
   */
  public static final ContentRecord DEFAULT_INSTANCE = new ContentRecord();
  static {
    // Freezes the default's lists so the shared empty values cannot be changed through the
    // default.
    DEFAULT_INSTANCE.makeImmutable();
  }

  public static ContentRecord getDefaultInstance() {
    return DEFAULT_INSTANCE;
  }

  /**
   * Null until the first GET_PARSER call; volatile so that other threads see a fully built parser.
   */
  public static volatile Parser<ContentRecord> PARSER;
}
