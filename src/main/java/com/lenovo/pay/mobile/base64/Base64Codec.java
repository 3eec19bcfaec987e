/*
 * Encodes bytes to standard Base64 text ('+', '/', '=' padding) and decodes such text back to
 * bytes. A static initializer fills two lookup tables once: encodeTable maps 6-bit values 0–63 to
 * characters, and decodeTable maps ASCII codes back to those values, with -1 for everything
 * outside the alphabet. encode walks the input in 3-byte groups of 4 characters each, then writes
 * a padded tail for 1 or 2 leftover bytes. decode removes whitespace, requires a length divisible
 * by 4, decodes all full groups and treats the last group specially to honour padding; it rejects
 * bad lengths, bad characters and inconsistent padding by returning null.
 */
package com.lenovo.pay.mobile.base64;

/**
 * Base64编解码实现
 */
public final class Base64Codec {


    /**
     * Indexed by ASCII code 0–127; -1 means not in the alphabet, which isBase64Char relies on. '='
     * stays -1, so padding is only accepted where decode tests for it explicitly.
     */
    private final static byte[] decodeTable = new byte[128];
    private final static char[] encodeTable = new char[64];

    static {

        // Mark every code invalid first so only the 64 alphabet characters filled in below decode
        // to a value.
        for (int i = 0; i < 128; i++) {
            decodeTable[i] = (byte) -1;
        }

        for (int i = 'Z'; i >= 'A'; i--) {
            decodeTable[i] = (byte) (i - 'A');
        }

        for (int i = 'z'; i >= 'a'; i--) {
            decodeTable[i] = (byte) (i - 'a' + 26);
        }

        for (int i = '9'; i >= '0'; i--) {
            decodeTable[i] = (byte) (i - '0' + 52);
        }

        decodeTable['+'] = 62;
        decodeTable['/'] = 63;

        // Inverse of the decode ranges: 0–25 are 'A'–'Z', 26–51 'a'–'z', 52–61 '0'–'9'.
        for (int i = 0; i <= 25; i++) {
            encodeTable[i] = (char) (i + (int) 'A');
        }

        int j = 0;
        for (int i = 26; i <= 51; i++, j++) {
            encodeTable[i] = (char) (j + (int) 'a');
        }

        j = 0;
        for (int i = 52; i <= 61; i++, j++) {
            encodeTable[i] = (char) (j + (int) '0');
        }

        encodeTable[62] = '+';
        encodeTable[63] = '/';
    }


    private static boolean isBase64Char(char c) {
        // The c < 128 test keeps characters outside ASCII from indexing past the 128-entry table.
        return (c < 128) && (decodeTable[c] != -1);
    }


    /**
     * Returns null for null input and "" for an empty array; otherwise 4 characters per started
     * 3-byte group, e.g. 4 bytes give 2 groups, 8 characters ending in "==".
     */
    public static String encode(byte[] data) {
        char[] out;
        if (data == null)
            return null;
        int len = data.length;
        int bitCount = len * 8;

        if (bitCount == 0)
            return "";

        // remain is 0, 8 or 16 bits, meaning 0, 1 or 2 bytes left after the whole 3-byte groups.
        int remain = bitCount % 24;
        int count = bitCount / 24;

        if (remain != 0) {
            out = new char[(count + 1) * 4];
        }
        else {
            out = new char[(count) * 4];
        }

        int i = 0;
        int pos;

        for (int ii = 0; ii < count; ii++) {

            byte _i = data[i++];
            byte _ii = data[i++];
            byte _iii = data[i++];
            byte _ii_index = (byte) (_ii & 0xf);
            byte _i_index = (byte) (_i & 3);//需转成byte类型来比较
            // Shifting a negative byte sign-extends, filling the high bits with 1s; the XOR clears
            // those copies, leaving the top 6 bits as 0–63. E.g. 0xFF >> 2 is still 0xFF, and 0xFF
            // ^ 0xC0 is 0x3F (63).
            byte _i_ = (byte)(_i >> 2);//需强制转byte
            if ((_i & 0x80) != 0) {
                _i_ ^= 0xc0;
            }

            // Same sign correction, keeping the high 4 bits of the second byte (0–15) to join the
            // low 2 bits of the first.
            byte _ii_ = (byte)(_ii >> 4);
            if ((_ii & 0x80) != 0) {
                _ii_ ^= 0xf0;
            }

            // Keeps the high 2 bits of the third byte (0–3) for the third index; its low 6 bits
            // form the fourth.
            byte _iii_ = (byte)(_iii >> 6);
            if ((_iii & 0x80) != 0) {
                _iii_ ^= 0xfc;
            }

            pos = ii * 4;

            // Tracing "Man" (0x4D 0x61 0x6E): 0x4D >> 2 = 19 'T'; (1 << 4) | 6 = 22 'W'; (1 << 2)
            // | 1 = 5 'F'; 0x6E & 0x3F = 46 'u', giving "TWFu".
            out[pos++] = encodeTable[_i_];
            out[pos++] = encodeTable[(_i_index << 4) | _ii_];
            out[pos++] = encodeTable[(_ii_index << 2) | _iii_];
            out[pos++] = encodeTable[_iii & 0x3f];
        }

        // One leftover byte fills one index plus the top 2 bits of a second, whose low 4 bits are
        // zero, then two '=' characters.
        if (remain == 8) {
            byte _i = data[i];
            byte _i_index = (byte) (_i & 3);

            byte _i_ = (byte)(_i >> 2);
            if ((_i & 0x80) != 0) {
                _i_ ^= 0xc0;
            }

            pos = count * 4;
            out[pos++] = encodeTable[_i_];
            out[pos++] = encodeTable[(_i_index << 4)];
            out[pos++] = '=';
            out[pos] = '=';

        }
        else if (remain == 16) {
            // Two leftover bytes give 16 bits: three indexes, the last with its low 2 bits zero,
            // then one '='.
            byte _i = data[i++];
            byte _ii = data[i];
            byte _ii_index = (byte) (_ii & 0xf);
            byte _i_index = (byte) (_i & 3);

            byte _i_ = (byte)(_i >> 2);
            if ((_i & 0x80) != 0) {
                _i_ ^= 0xc0;
            }

            byte _ii_ = (byte)(_ii >> 4);
            if ((_ii & 0x80) != 0) {
                _ii_ ^= 0xf0;
            }

            pos = count * 4;
            out[pos++] = encodeTable[_i_];
            out[pos++] = encodeTable[(_i_index << 4) | _ii_];
            out[pos++] = encodeTable[_ii_index << 2];
            out[pos] = '=';
        }

        return new String(out);

    }


    /**
     * Returns an empty array when only whitespace remains. Example: "TWE=" decodes to the 2 bytes
     * of "Ma".
     */
    public static byte[] decode(String encodedData) {
        byte[] ret = null;

        if (encodedData == null) {
            return null;
        }

        char[] data = encodedData.toCharArray();
        // Compacts the array in place; only the first len characters are meaningful afterwards.
        int len = stripWhitespace(data);

        if (len % 4 != 0) {
            return null;
        }

        int count = len / 4;
        if (count == 0) {
            return new byte[0];
        }

        // Sized for an unpadded last group; when padding is found the result is copied into a
        // shorter array.
        byte[] out = new byte[count * 3];
        int i = 0;
        int x = 0;

        // Each group but the last must be four alphabet characters; '=' here is rejected because
        // it maps to -1.
        for (; i < count - 1; i++) {

            char c0 = data[x++];
            char c1 = data[x++];
            char c2 = data[x++];
            char c3 = data[x++];
            if (!isBase64Char(c0) || !isBase64Char(c1) || !isBase64Char(c2)
                    || !isBase64Char(c3))
                return null;

            int b0 = decodeTable[c0];
            int b1 = decodeTable[c1];
            int b2 = decodeTable[c2];
            int b3 = decodeTable[c3];

            // Reassembles 24 bits from four 6-bit values; the byte casts drop bits above 8, since
            // b2 << 6 can exceed 255.
            out[i * 3] = (byte) (b0 << 2 | b1 >> 4);
            out[i * 3 + 1] = (byte) ((b1 & 0xf) << 4 | (b2 >> 2 & 0xf));
            out[i * 3 + 2] = (byte) (b2 << 6 | b3);

        }

        // The last group decides the output length. If c0 or c1 is invalid, ret stays null; so
        // does any c2/c3 pair not matched below, such as '=' followed by a letter.
        char c0 = data[x++];
        char c1 = data[x++];
        int b0 = 0, b1 = 0, b2 = 0, b3 = 0;

        if (isBase64Char(c0) && isBase64Char(c1)) {
            b0 = decodeTable[c0];
            b1 = decodeTable[c1];

            char c2 = data[x++];
            char c3 = data[x];

            if (isBase64Char(c2) && isBase64Char(c3)) {

                b2 = decodeTable[c2];
                b3 = decodeTable[c3];
                out[i * 3] = (byte) (b0 << 2 | b1 >> 4);
                out[i * 3 + 1] = (byte) ((b1 & 0xf) << 4 | (b2 >> 2 & 0xf));
                out[i * 3 + 2] = (byte) (b2 << 6 | b3);
                ret = out;

            }
            else if (isPadding(c2) && isPadding(c3)) {
                // With one output byte only the top 2 bits of b1 are used, so nonzero low 4 bits
                // are rejected as non-canonical.
                if ((b1 & 0xf) != 0) {
                    return null;
                }

                byte[] tmp = new byte[i * 3 + 1];
                System.arraycopy(out, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) (b0 << 2 | b1 >> 4);
                ret = tmp;

            }
            else if (!isPadding(c2) && isPadding(c3)) {

                b2 = decodeTable[c2];
                // Two output bytes use only the top 4 bits of b2, so its low 2 bits must be zero.
                // Tracing "TWE=": b0=19, b1=22, b2=4 gives 19<<2 | 22>>4 = 77 'M' and (6<<4) | 1 =
                // 97 'a'.
                if ((b2 & 3) != 0) {
                    return null;
                }

                byte[] tmp = new byte[i * 3 + 2];
                System.arraycopy(out, 0, tmp, 0, i * 3);
                tmp[i * 3] = (byte) (b0 << 2 | b1 >> 4);
                tmp[i * 3 + 1] = (byte) ((b2 >> 2 & 0xf) | (b1 & 0xf) << 4);
                ret = tmp;

            }
        }

        return ret;

    }

    /**
     * Moves non-whitespace characters to the front of data in order and returns their count; a
     * null array counts as empty.
     */
    private static int stripWhitespace(char[] data) {
        if (data == null)
            return 0;

        int bound = data.length;
        int i = 0, j = 0;

        while (i < bound) {
            if (!isWhitespace(data[i])) {
                data[j++] = data[i];
            }
            i++;
        }

        return j;
    }

    private static boolean isWhitespace(char octect) {
        // Space, carriage return, line feed and tab.
        return (octect == 0x20) || (octect == 0xd) || (octect == 0xa)
                || (octect == 0x9);
    }

    private static boolean isPadding(char octect) {
        // 61 is '='.
        return (octect == 61);
    }

}
