package app.vmsg;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * One SMS row as read from the exporter cursor, plus any extra provider columns.
 */
public class VMsgEntry
{
  /**
   * These defaults stand when a setter is not called. read 1 and locked 0 map to READ and
   * UNLOCKED, but box 0 makes boxName throw.
   */
  public long associationId = -1L;
  /**
   * type and simSlot have no setter here and appear only in toString.
   */
  public int type;
  public int box;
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
   * Kept in insertion order, which appendBody writes out unchanged. getParts returns this same
   * list.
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

  public void addPart(ExtraField paramExtraField)
  {
    this.parts.add(paramExtraField);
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

  public void setAssociationId(long paramLong)
  {
    this.associationId = paramLong;
  }

  public void setBox(int paramInt)
  {
    this.box = paramInt;
  }

  public void setContent(String paramString)
  {
    this.content = paramString;
  }

  public void setDate(long paramLong)
  {
    this.date = paramLong;
  }

  public void setFavorite(int paramInt)
  {
    this.favorite = paramInt;
  }

  public void setGroupMsgId(String paramString)
  {
    this.groupMsgId = paramString;
  }

  public void setImsi(String paramString)
  {
    this.imsi = paramString;
  }

  public void setLocked(int paramInt)
  {
    this.locked = paramInt;
  }

  public void setNumber(String paramString)
  {
    this.number = paramString;
  }

  public void setProtocol(int paramInt)
  {
    this.protocol = paramInt;
  }

  public void setRead(int paramInt)
  {
    this.read = paramInt;
  }

  @Override
  public String toString()
  {
    StringBuffer localStringBuffer = new StringBuffer();
    localStringBuffer.append("VMsgEntry [mNumber=" + this.number + ", mBox=" + this.box + ", mRead=" + this.read + ", mLocked=" + this.locked + ", mType=" + this.type + ", mDate=" + this.date + ", mContent=" + this.content + ", mSim_slot=" + this.simSlot + ", mAssociation_id=" + this.associationId + ", mProtocol=" + this.protocol + ", mGroupMsgId=" + this.groupMsgId + ", mImsi=" + this.imsi + ", mSimId = " + this.simId);
    Iterator localIterator = this.parts.iterator();
    while (localIterator.hasNext())
    {
      ExtraField localExtraField = (ExtraField)localIterator.next();
      localStringBuffer.append("," + localExtraField.getName() + "=" + localExtraField.getValue());
    }
    localStringBuffer.append("]");
    return localStringBuffer.toString();
  }

  /**
   * A non-static inner class, so it is created through an entry, as in entry.new ExtraField().
   */
  public class ExtraField
  {
    public String name;
    public String value;
    /**
     * Holds the Cursor.getType code for the column.
     */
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

    public void setName(String paramString)
    {
      this.name = paramString;
    }

    public void setType(int paramInt)
    {
      this.type = paramInt;
    }

    public void setValue(String paramString)
    {
      this.value = paramString;
    }
  }
}
