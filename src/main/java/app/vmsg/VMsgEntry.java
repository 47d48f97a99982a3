/*
 * Holds one SMS row between reading and writing. SmsVMsgExporter's read methods fill it through
 * the setters, and appendBody reads it back through the getters. Fields that the chosen read
 * method does not set keep the defaults declared here. Provider columns outside the known set
 * travel as ExtraField items in parts, kept in column order.
 */
package app.vmsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VMsgEntry
{
  /**
   * associationId and simId default to -1 and stay -1 on the basic read path, which sets neither
   * of them.
   */
  public long associationId = -1L;
  public int type;
  public int box;
  /**
   * If never overwritten, read 1 and locked 0 map to READ and UNLOCKED in the exporter.
   */
  public int read = 1;
  public long date;
  public int locked = 0;
  public String content;
  public String number;
  public int protocol = 0;
  public String groupMsgId;
  public String imsi;
  public int simSlot = 0;
  public String uuid;
  /**
   * Extra provider columns in the order they were added. getParts returns this same list, so
   * changes made through it affect the entry.
   */
  public List<ExtraField> parts = new ArrayList();
  public int favorite;
  public int simId = -1;

  public VMsgEntry(){

  }

  public void setSimId(int simId) {
    this.simId = simId;
  }

  public void setUuid(String uuid){
    this.uuid = uuid;
  }

  public void addPart(ExtraField extraField)
  {
    // Appends without checking for duplicates, so a column added twice is exported twice.
    this.parts.add(extraField);
  }

  public long getAssociationId()
  {
    return this.associationId;
  }

  public int getBox()
  {
    return this.box;
  }

  public String getContent()
  {
    return this.content;
  }

  public long getDate()
  {
    return this.date;
  }

  public List<ExtraField> getParts()
  {
    return this.parts;
  }

  public int getFavorite()
  {
    return this.favorite;
  }

  public String getGroupMsgId()
  {
    return this.groupMsgId;
  }

  public String getImsi()
  {
    return this.imsi;
  }

  public int getLocked()
  {
    return this.locked;
  }

  public String getNumber()
  {
    return this.number;
  }

  public int getProtocol()
  {
    return this.protocol;
  }

  public int getRead()
  {
    return this.read;
  }

  public int getSimId()
  {
    return this.simId;
  }

  public String getUuid() {
    return this.uuid;
  }

  public void setAssociationId(long associationId)
  {
    this.associationId = associationId;
  }

  public void setBox(int box)
  {
    this.box = box;
  }

  public void setContent(String content)
  {
    this.content = content;
  }

  public void setDate(long date)
  {
    this.date = date;
  }

  public void setFavorite(int favorite)
  {
    this.favorite = favorite;
  }

  public void setGroupMsgId(String groupMsgId)
  {
    this.groupMsgId = groupMsgId;
  }

  public void setImsi(String imsi)
  {
    this.imsi = imsi;
  }

  public void setLocked(int locked)
  {
    this.locked = locked;
  }

  public void setNumber(String number)
  {
    this.number = number;
  }

  public void setProtocol(int protocol)
  {
    this.protocol = protocol;
  }

  public void setRead(int read)
  {
    this.read = read;
  }

  @Override
  public String toString()
  {
    StringBuffer out = new StringBuffer();
    // Debug text that includes the message content and number, followed by each extra field as
    // name=value.
    out.append("VMsgEntry [mNumber=" + this.number + ", mBox=" + this.box + ", mRead=" + this.read + ", mLocked=" + this.locked + ", mType=" + this.type + ", mDate=" + this.date + ", mContent=" + this.content + ", mSim_slot=" + this.simSlot + ", mAssociation_id=" + this.associationId + ", mProtocol=" + this.protocol + ", mGroupMsgId=" + this.groupMsgId + ", mImsi=" + this.imsi + ", mSimId = " + this.simId);
    Iterator iterator = this.parts.iterator();
    while (iterator.hasNext())
    {
      ExtraField extraField = (ExtraField)iterator.next();
      out.append("," + extraField.getName() + "=" + extraField.getValue());
    }
    out.append("]");
    return out.toString();
  }

  /**
   * One provider column outside the known set: its name, its value read as a string, and its
   * Cursor.getType code, for example 1 for integer or 3 for string. As an inner class, each
   * instance is tied to a VMsgEntry.
   */
  public class ExtraField
  {
    public String name;
    public String value;
    public int type;

    public ExtraField() {

    }

    public String getName()
    {
      return this.name;
    }

    public int getType()
    {
      return this.type;
    }

    public String getValue()
    {
      return this.value;
    }

    public void setName(String name)
    {
      this.name = name;
    }

    public void setType(int type)
    {
      this.type = type;
    }

    public void setValue(String value)
    {
      this.value = value;
    }
  }
}
