/**
 * A text held as a zero-terminated buffer of UTF-16 chars. The buffer may be longer than the text;
 * the text ends at the first zero.
 */
public final class Block {

    public short[] chars;

    /** An empty text. */
    public Block() {
        chars = new short[16];
    }

    /** The decimal text of a number, such as the digit of a save-store name or a version part. */
    public Block(int number) {
        this(Integer.toString(number));
    }

    /**
     * A 16.16-style fixed-point number as decimal text: value holds fractionBits fraction bits and
     * is shown with the given number of decimals, cut off (2 << 16 with 16 and 2 gives "2.00").
     */
    public Block(int value, int fractionBits, int decimals) {
        // Widened to long first, so Integer.MIN_VALUE still gets a positive magnitude.
        long abs = Math.abs((long) value);
        StringBuffer text = new StringBuffer();
        if (value < 0) {
            text.append('-');
        }
        // The sign is written on its own and the magnitude is shifted, so negatives are cut toward
        // zero. For example, -98304 at 16 bits gives "-1.50", not "-2.50".
        text.append(abs >> fractionBits);
        if (decimals > 0) {
            text.append('.');
            long fraction = abs & ((1L << fractionBits) - 1);
            for (int i = 0; i < decimals; i++) {
                // Each digit is the part that moves above the fraction bits. For example, 0x8000 *
                // 10 = 0x50000 gives digit 5 and leaves remainder 0.
                fraction *= 10;
                text.append((char) ('0' + (fraction >> fractionBits)));
                fraction &= (1L << fractionBits) - 1;
            }
        }
        set(text.toString());
    }

    /** A copy of another text. */
    public Block(Block source) {
        this(source.chars);
    }

    /** A copy of the zero-terminated text in source (all of it when it has no zero). */
    public Block(short[] source) {
        int length = 0;
        while (length < source.length && source[length] != 0) {
            length++;
        }
        // The extra element stays zero and ends the copy.
        chars = new short[length + 1];
        System.arraycopy(source, 0, chars, 0, length);
    }

    /** The part of source that starts at start and is length chars long. */
    public Block(Block source, int start, int length) {
        chars = new short[length + 1];
        System.arraycopy(source.chars, start, chars, 0, length);
    }

    private Block(String text) {
        set(text);
    }

    private void set(String text) {
        chars = new short[text.length() + 1];
        for (int i = 0; i < text.length(); i++) {
            chars[i] = (short) text.charAt(i);
        }
    }
}
