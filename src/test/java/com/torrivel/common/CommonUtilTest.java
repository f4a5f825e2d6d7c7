/*
 * Checks CommonUtil's byte and text helpers against worked values: byte2Char decoding, deflate
 * round trips, the ten-byte packet number and the four-byte integer.
 */
package com.torrivel.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import org.junit.Test;

public class CommonUtilTest {

    @Test
    public void byte2CharDecodesAndKeepsTextBeforeMalformedInput() throws Exception {
        byte[] korean = "한글 text".getBytes("EUC_KR");
        assertEquals("한글 text", new String(CommonUtil.byte2Char(korean, "EUC_KR")));

        // The byte 0xFF after the text makes the input malformed; byte2Char must still return the
        // text decoded before it, and the trailing 'x' is dropped.
        byte[] broken = new byte[korean.length + 2];
        System.arraycopy(korean, 0, broken, 0, korean.length);
        broken[korean.length] = (byte) 0xFF;
        broken[korean.length + 1] = 'x';
        assertEquals("한글 text", new String(CommonUtil.byte2Char(broken, "EUC_KR")));
    }

    /**
     * The five-second timeout turns a hang on broken input into a failed test.
     */
    @Test(timeout = 5000)
    public void compressRoundTripsAndRefusesBrokenInput() throws Exception {
        byte[] data = "D,EMP\r\nR,1,1,Kim\r\nR,1,2,Lee\r\n".getBytes("ISO8859_1");
        byte[] deflated = CommonUtil.compress(data);
        assertArrayEquals(data, CommonUtil.deCompress(deflated));
        // One copy loses its last six bytes, so the stream is cut short; the other has bytes 4 and
        // 5 flipped by XOR with 0x55. Both must end in IllegalArgumentException.
        byte[] truncated = Arrays.copyOf(deflated, deflated.length - 6);
        byte[] corrupted = deflated.clone();
        corrupted[4] ^= 0x55;
        corrupted[5] ^= 0x55;
        for (byte[] broken : new byte[][] { truncated, corrupted }) {
            try {
                CommonUtil.deCompress(broken);
                fail("broken input passed");
            } catch (IllegalArgumentException e) {
            }
        }
    }

    @Test
    public void packetNumbersArePaddedToTenBytes() {
        // Numbers are left-padded with '0' to ten bytes, the minus sign counting as one: "-42" is
        // three chars, so seven zeros precede it. Integer.MIN_VALUE prints as eleven chars and is
        // refused.
        assertEquals("0000000042", new String(CommonUtil.toPacketNumber(42)));
        assertEquals("0000000-42", new String(CommonUtil.toPacketNumber(-42)));
        try {
            CommonUtil.toPacketNumber(Integer.MIN_VALUE);
            fail("eleven bytes passed");
        } catch (RuntimeException e) {
            assertEquals("Number can not be more than 10 bytes!", e.getMessage());
        }
    }

    @Test
    public void b2IntReadsEveryByteAndRefusesNegatives() {
        // 0x80FF01 gives the bytes 00 80 FF 01, two of them with the high bit set, so every byte
        // must be read unsigned to get the value back; -1 is refused on reading.
        assertEquals(200, CommonUtil.b2Int(CommonUtil.int2B(200)));
        assertEquals(0x80FF01, CommonUtil.b2Int(CommonUtil.int2B(0x80FF01)));
        try {
            CommonUtil.b2Int(CommonUtil.int2B(-1));
            fail("a negative value passed");
        } catch (RuntimeException e) {
            assertEquals("input value is invalid!", e.getMessage());
        }
    }
}
