/*
 * Decodes a bit buffer into text, one segment at a time, while switching between numeric,
 * alphanumeric and byte modes kept by a shared BitCursor. decode calls decodeSegment repeatedly.
 * Each call seeks the cursor, and decodeMode then runs the segment decoder for the current mode
 * until one finishes a segment or stops advancing. Segment decoders append characters to the
 * shared text buffer and switch mode when they see a mode-change bit pattern. A digit left over at
 * the end of a numeric segment is carried into the next segment as its first character.
 */
package bitstream;

import t7.DecodeException;
import t7.FormatException;
import y7.ByteArrayBuffer;

/**
 * <p>
 * Decodes the general purpose data field of a bit stream.
 * </p>
 */
public final class BitStreamParser {
    /**
     * Holds the read position and current mode across segment decoders; it is moved by seek and
     * advance.
     */
    public final BitCursor bitCursor = new BitCursor();

    /**
     * Characters of the segment being decoded; decodeSegment clears it before each segment.
     */
    public final StringBuilder text = new StringBuilder();
    public final ByteArrayBuffer bits;

    public BitStreamParser(ByteArrayBuffer bits) {
        this.bits = bits;
    }

    /**
     * Reads numBits bits most significant first. For example, set, clear, set over three bits
     * gives 0b101 = 5. Callers check the length first, except isAlphanumericStart and the other
     * tests, which bound the read themselves.
     */
    public static int readBits(ByteArrayBuffer buffer, int offset, int numBits) {
        int result = 0;

        // Read number of bits
        int bitOffset = offset;
        for (int i = 0; i < numBits; i++) {
            if (buffer.isSet(bitOffset + i)) {
                result |= 1 << (numBits - i - 1);
            }
        }

        return result;
    }

    /**
     * Loops until a segment leaves the position unchanged, then returns all appended text. Each
     * segment's text passes through TextMapper.map before it is appended, and a null mapping adds
     * nothing.
     */
    public String decode(StringBuilder result, int offset) throws DecodeException,
            FormatException {

        DecodedSegment decodedSegment;
        String firstChar = null;

        while (true) {
            decodedSegment = decodeSegment(offset, firstChar);
            String textSegment = TextMapper.map(decodedSegment.getText());
            if (textSegment != null) {
                result.append(textSegment);
            }

            if (decodedSegment.hasExtraChar()) {
                firstChar = String.valueOf(decodedSegment.getExtraChar());
            } else {
                firstChar = null;
            }

            if (offset == decodedSegment.getNewPosition()) {
                return result.toString();
            }
            offset = decodedSegment.getNewPosition();
        }
    }

    /**
     * The decoded segment's extra character, if any, is copied into the new result so that decode
     * can start the next segment with it.
     */
    public DecodedSegment decodeSegment(int offset, String firstChar) throws FormatException {
        text.setLength(0);

        if (firstChar != null) {
            text.append(firstChar);
        }

        bitCursor.seek(offset);
        DecodedSegment segment = decodeMode();
        if (segment != null && segment.hasExtraChar()) {
            return new DecodedSegment(bitCursor.position(), text.toString(), segment.getExtraChar());
        } else {
            return new DecodedSegment(bitCursor.position(), text.toString());
        }
    }

    /**
     * Reads two digits packed in 7 bits, or fewer bits at the end of the data. Near the end, 4
     * bits are read; a code of 0 gives digits 10 and 10, and any other code c gives c-1 and 10.
     */
    public final NumericResult decodeNumeric(int offset) throws FormatException {
        if (offset + 7 > bits.length()) {
            int numericCode = readBitsAt(offset, 4);
            if (numericCode == 0) {
                return new NumericResult(bits.length(), 10, 10);
            } else {
                return new NumericResult(bits.length(), numericCode - 1, 10);
            }
        }

        // The 7-bit value less 8 holds two base-11 digits. For example, 30 gives 22, so the digits
        // are 2 and 0.
        int numericCode7Bits = readBitsAt(offset, 7) - 8;
        int numericCode1stChar = numericCode7Bits / 11;
        int numericCode2ndChar = numericCode7Bits % 11;

        return new NumericResult(offset + 7, numericCode1stChar, numericCode2ndChar);
    }

    public final ParseStep decodeAlphanumericSegment()  {
        // Appends characters while the next bits look alphanumeric, and stops the segment when a
        // decoded character marks the end.
        while (isAlphanumericStart(bitCursor.position())) {
            CharResult charResult = decodeAlphanumeric(bitCursor.position());
            bitCursor.seek(charResult.getNewPosition());

            if (charResult.isEnd()) {
                DecodedSegment result = new DecodedSegment(
                        bitCursor.position(), text.toString());
                return new ParseStep(result, true);
            }
            text.append(charResult.getChar());
        }

        // Three zero bits end the data, and a 00100 pattern switches to the next mode. That
        // pattern is skipped, or the cursor moves to the end when fewer than six bits remain.
        if (isTerminator(bitCursor.position())) {
            bitCursor.advance(3);
            bitCursor.endOfData();
        } else if (isKanjiStart(bitCursor.position())) {
            if (bitCursor.position() + 5 < bits.length()) {
                bitCursor.advance(5);
            } else {
                bitCursor.seek(bits.length());
            }
            bitCursor.switchToKanji();
        }

        return new ParseStep();
    }

    public final ParseStep decodeNumericSegment() throws FormatException {
        // Read two digits at a time
        while (isNumericRun(bitCursor.position())) {
            NumericResult numericResult = decodeNumeric(bitCursor.position());
            bitCursor.seek(numericResult.getNewPosition());

            if (numericResult.isEnd()) {
                DecodedSegment segment;
                // Encountered the end of stream
                if (numericResult.isSingleChar()) {
                    segment = new DecodedSegment(bitCursor.position(), text.toString());
                } else {
                    segment = new DecodedSegment(bitCursor.position(), text.toString(),
                            numericResult.getSecondChar());
                }
                return new ParseStep(segment, true);
            }

            text.append(numericResult.getFirstChar());

            // Append 2nd character if not equal to 10
            if (numericResult.isSingleChar()) {
                DecodedSegment segment = new DecodedSegment(bitCursor.position(), text.toString());
                return new ParseStep(segment, true);
            }
            text.append(numericResult.getSecondChar());
        }

        // See if there are additional bits for an alphanumeric sub-string
        if (isNumericStart(bitCursor.position())) {
            bitCursor.nextMode();
            bitCursor.advance(4);
        }

        return new ParseStep();
    }

    public final ParseStep decodeByteSegment() throws FormatException {
        // Like the alphanumeric loop, but it uses the wider byte table, including lower case and
        // punctuation.
        while (isByteStart(bitCursor.position())) {

            CharResult charResult = decodeSymbol(bitCursor.position());
            bitCursor.seek(charResult.getNewPosition());

            if (charResult.isEnd()) {
                DecodedSegment segment = new DecodedSegment(bitCursor.position(), text.toString());
                return new ParseStep(segment, true);
            }
            text.append(charResult.getChar());
        }

        if (isTerminator(bitCursor.position())) {
            bitCursor.advance(3);
            bitCursor.endOfData();
        } else if (isKanjiStart(bitCursor.position())) {
            if (bitCursor.position() + 5 < bits.length()) {
                bitCursor.advance(5);
            } else {
                bitCursor.seek(bits.length());
            }
            bitCursor.nextMode();
        }
        return new ParseStep();
    }

    public final DecodedSegment decodeMode() throws FormatException {
        // A mode change moves the cursor without finishing a segment, so the loop runs again in
        // the new mode. It returns only once a step is done or a pass leaves the position unmoved,
        // in which case the result may be null.
        while (true) {
            int oldPosition = bitCursor.position();

            ParseStep parseStep;

            if (bitCursor.isAlphanumeric()) {
                parseStep = decodeAlphanumericSegment();
            } else if (bitCursor.isByte()) {
                parseStep = decodeByteSegment();
            } else {
                parseStep = decodeNumericSegment();
            }

            boolean stop = parseStep.isDone();
            boolean positionAdvanced = oldPosition != bitCursor.position();
            if (!positionAdvanced || stop) {
                return parseStep.getResult();
            }
        }
    }

    /**
     * A 5-bit code is tried first, then a 6-bit one; an unlisted 6-bit value throws
     * IllegalStateException.
     */
    public final CharResult decodeAlphanumeric(int offset) {
        int nextTwoCharsBits;

        nextTwoCharsBits = readBitsAt(offset, 5);
        if (nextTwoCharsBits == 0x0F) {
            return new CharResult(offset + 5, '$');
        }

        // Values 5 to 14 are digits; for example, 7 gives '0' + 2 = '2'.
        if (nextTwoCharsBits >= 5 && nextTwoCharsBits < 15) {
            // Take first number
            char firstChar = (char) ('0' + nextTwoCharsBits - 5);
            return new CharResult(offset + 5, firstChar);
        }

        nextTwoCharsBits = readBitsAt(offset, 6);

        // For example, 6-bit value 35 gives 'A' + 3 = 'D'.
        if (nextTwoCharsBits >= 32 && nextTwoCharsBits < 58) { // In the A-Z range in 1 char
            char firstChar = (char) ('A' + nextTwoCharsBits - 32);

            return new CharResult(offset + 6, firstChar);
        }

        char firstChar;
        switch (nextTwoCharsBits) {
            case 58:
                firstChar = '*';
                break;
            case 59:
                firstChar = ',';
                break;
            case 60:
                firstChar = '-';
                break;
            case 61:
                firstChar = '.';
                break;
            case 62:
                firstChar = '/';
                break;
            default:
                throw new IllegalStateException("Decoding invalid alphanumeric value: " + nextTwoCharsBits);
        }
        return new CharResult(offset + 6, firstChar);
    }

    /**
     * Tries 5-bit codes, then 7-bit letters, then 8-bit punctuation. An unlisted 8-bit value
     * throws FormatException.
     */
    public final CharResult decodeSymbol(int offset) throws FormatException {
        char symbol;
        char letter;
        int nextTwoCharsBits = readBitsAt(offset, 5);
        if (nextTwoCharsBits == 0x0F) {
            return new CharResult(offset + 5, '$');
        }

        if (nextTwoCharsBits >= 5 && nextTwoCharsBits < 15) {
            // Take first number
            symbol = (char) ('0' + nextTwoCharsBits - 5);
            return new CharResult(offset + 5, symbol);
        }

        nextTwoCharsBits = readBitsAt(offset, 7);
        if (nextTwoCharsBits >= 64 && nextTwoCharsBits < 90) { // In the A-Z range in 1 char
            letter = (char) ('A' + nextTwoCharsBits - 64);

            return new CharResult(offset + 7, letter);
        }
        // For example, 7-bit value 92 gives 'a' + 2 = 'c'.
        if (nextTwoCharsBits >= 90 && nextTwoCharsBits < 116) { // In the a-z range in 1 char
            letter = (char) ('a' + nextTwoCharsBits - 90);

            return new CharResult(offset + 7, letter);
        }

        nextTwoCharsBits = readBitsAt(offset, 8);

        switch (nextTwoCharsBits) {
            case 0xE8:
                symbol = '!';
                break;
            case 0xE9:
                symbol = '"';
                break;
            case 0xEA:
                symbol = '%';
                break;
            case 0xEB:
                symbol = '&';
                break;
            case 0xEC:
                symbol = '\'';
                break;
            case 0xED:
                symbol = '(';
                break;
            case 0xEE:
                symbol = ')';
                break;
            case 0xEF:
                symbol = '*';
                break;
            case 0xF0:
                symbol = '+';
                break;
            case 0xF1:
                symbol = ',';
                break;
            case 0xF2:
                symbol = '-';
                break;
            case 0xF3:
                symbol = '.';
                break;
            case 0xF4:
                symbol = '/';
                break;
            case 0xF5:
                symbol = ':';
                break;
            case 0xF6:
                symbol = ';';
                break;
            case 0xF7:
                symbol = '<';
                break;
            case 0xF8:
                symbol = '=';
                break;
            case 0xF9:
                symbol = '>';
                break;
            case 0xFA:
                symbol = '?';
                break;
            case 0xFB:
                symbol = '_';
                break;
            case 0xFC:
                symbol = ' ';
                break;

            default:
                throw FormatException.create();
        }

        return new CharResult(offset + 8, symbol);
    }

    public int readBitsAt(int offset, int numBits) {
        return BitStreamParser.readBits(bits, offset, numBits);
    }

    /**
     * True only when at least three bits remain and all three are clear.
     */
    public final boolean isTerminator(int offset) {
        int endOffset = offset + 3;
        if (endOffset > bits.length()) {
            return false;
        }

        while (offset < endOffset) {
            if (bits.isSet(offset)) {
                return false;
            }
            offset++;
        }

        return true;
    }

    /**
     * Uses the same ranges as decodeSymbol, so a true result means the symbol decodes without an
     * exception if its full width is available.
     */
    public final boolean isByteStart(int offset) {
        if (offset + 5 > bits.length()) {
            return false;
        }

        int typeBits = readBitsAt(offset, 5);

        if (typeBits >= 0x5 && typeBits < 0x10) {
            return true;
        }

        if (offset + 7 > bits.length()) {
            return false;
        }
        // In the A-Z range of 1 char or in the a-z range in 1 char
        typeBits = readBitsAt(offset, 7);
        if (typeBits >= 0x40 && typeBits < 0x74) {
            return true;
        }

        if (offset + 8 > bits.length()) {
            return false;
        }
        typeBits = readBitsAt(offset, 8);
        if (typeBits >= 0xE8 && typeBits <= 0xFC) {
            return true;
        }

        return false;
    }

    /**
     * True when at least one bit remains and the next bits, up to four of them or up to the end of
     * the data, are all clear.
     */
    public final boolean isNumericStart(int offset) {
        if (offset + 1 > bits.length()) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            if (i + offset >= bits.length()) {
                return true;
            }
            if (bits.isSet(i + offset)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks for the 00100 pattern, accepting a match that is cut short by the end of the data.
     */
    public final boolean isKanjiStart(int offset) {
        if (offset + 1 > bits.length()) {
            return false;
        }
        for (int i = 0; i < 5; i++) {
            if (i + offset >= bits.length()) {
                return true;
            }
            if ((i == 2)) {
                if (!bits.isSet(offset + 2)) {
                    return false;
                }
            } else {
                if (bits.isSet(i + offset)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Determines if at current Offset we are likely to have a single numeric char
     */
    public final boolean isNumericRun(int offset) {
        // With fewer than 7 bits left, the 4-bit short form is used, so four bits are enough.
        if (offset + 7 > bits.length()) {
            if (offset + 4 > bits.length()) {
                return false;
            } else {
                return true;
            }
        }
        // Any set bit among the first four makes the 7-bit value at least 8, so subtracting 8 in
        // decodeNumeric never gives a negative number.
        for (int i = offset; i < offset + 3; i++) {
            if (bits.isSet(i)) {
                return true;
            }
        }
        return bits.isSet(offset + 3);
    }

    /**
     * Determines if at current Offset we are likely to have a single alphanumeric char
     */
    public final boolean isAlphanumericStart(int offset) {
        // Accepts 5-bit values 5 to 15, and otherwise 6-bit values 16 to 62, matching the codes
        // decodeAlphanumeric handles.
        if (offset + 5 > bits.length()) {
            return false;
        }
        int typeBits = readBitsAt(offset, 5);
        if (typeBits >= 0x5 && typeBits < 0x10) {
            return true;
        }

        if (offset + 6 > bits.length()) {
            return false;
        }
        typeBits = readBitsAt(offset, 6);

        return typeBits >= 0x10 && typeBits < 0x3F;
    }
}
