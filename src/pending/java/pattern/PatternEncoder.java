/*
 * Packs a segment list into a bit vector of 12-bit values, each written most significant bit
 * first. It writes the first segment's end, then the start and, if present, the end of each later
 * segment; the first segment's start is never written. Example: with 3 segments whose last end is
 * null, 2×3−1−1 = 4 values (48 bits) are written.
 */
package pattern;

import bits.BitVector;

import java.util.List;

public final class PatternEncoder {

  public static BitVector encode(List<Segment> segs) {

    int segCount = (segs.size() * 2) - 1;
    if (segs.get(segs.size() - 1).getEnd() == null) {
      segCount--;
    }
    BitVector ret = new BitVector(segCount * 12);
    int pos = 0;
    {
      // 12 bits per value, most significant bit first
      int tmp = segs.get(0).getEnd().getValue();
      for (int i = 11; i >= 0; --i) {
        // Only the low 12 bits are kept; a value of 5 sets the bits at offsets 9 and 11 of its
        // slot.
        if ((tmp & (1 << i)) != 0) {
          ret.set(pos);
        }
        pos++;
      }
    }
    for (int i = 1; i < segs.size(); ++i) {
      Segment seg = segs.get(i);
      {
        int tmp = seg.getStart().getValue();
        for (int j = 11; j >= 0; --j) {
          if ((tmp & (1 << j)) != 0) {
            ret.set(pos);
          }
          pos++;
        }
      }
      if (seg.getEnd() != null) {
        int tmp = seg.getEnd().getValue();
        for (int j = 11; j >= 0; --j) {
          if ((tmp & (1 << j)) != 0) {
            ret.set(pos);
          }
          pos++;
        }

      }
    }
    return ret;
  }
}
