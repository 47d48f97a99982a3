/*
 * Holds a copy of a segment list together with a count. Equality, hashing and matches compare only
 * the segments, so two patterns with different counts are equal when their segments match element
 * by element.
 */
package pattern;

import java.util.ArrayList;
import java.util.List;

public final class Pattern2 {
  public final List<Segment> segments;
  public final int count;

  public Pattern2(List<Segment> segments, int count) {
    // Copies the list, so later changes to the caller's list do not affect this pattern.
    this.segments = new ArrayList<>(segments);
    this.count = count;
  }

  public List<Segment> getSegments() {
    return segments;
  }

  public int getCount() {
    return count;
  }

  public boolean matches(List<Segment> segs) {
    return segments.equals(segs);
  }

  @Override
  public boolean equals(Object o) {
    if (!(o instanceof Pattern2))
      return false;
    Pattern2 that = (Pattern2) o;
    return segments.equals(that.segments);
  }

  @Override
  public int hashCode() {
    return segments.hashCode();
  }

  @Override
  public String toString() {
    return "{ " + segments + " }";
  }
}
