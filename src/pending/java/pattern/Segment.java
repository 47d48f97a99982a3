package pattern;

import java.util.Objects;

/**
 * Pairs a start symbol and an end symbol with a tag; a null end marks the final segment.
 */
public final class Segment {

  public final symbols.Symbol start;
  public final symbols.Symbol end;
  public final symbols.SymbolTag tag;

  public Segment(symbols.Symbol start, symbols.Symbol end, symbols.SymbolTag tag) {
    this.start = start;
    this.end = end;
    this.tag = tag;
  }

  public symbols.Symbol getStart() {
    return start;
  }

  public symbols.Symbol getEnd() {
    return end;
  }

  public symbols.SymbolTag getTag() {
    return tag;
  }

  public boolean isFinal() {
    return end == null;
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Segment))
      return false;
    Segment that = (Segment) o;
    // Uses Objects.equals, so null fields compare equal to each other without throwing.
    return Objects.equals(start, that.start) && Objects.equals(end, that.end) && Objects.equals(tag, that.tag);
  }

  @Override
  public int hashCode() {
    // XOR of the three null-safe hashes stays consistent with equals, since equal fields give
    // equal hashes.
    return Objects.hashCode(start) ^ Objects.hashCode(end) ^ Objects.hashCode(tag);
  }

  @Override
  public String toString() {
    // A null tag prints as "null" instead of calling getValue.
    return "[ " + start + " , " + end + " : " + (tag == null ? "null" : tag.getValue()) + " ]";
  }
}
