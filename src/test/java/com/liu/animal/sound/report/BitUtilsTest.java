/*
 * Checks BitUtils' setBit, clearBit and getBit on ints and bytes with fixed values. Setting a bit
 * that is already set changes nothing, clearing bit 31 of -1 gives Integer.MAX_VALUE, and byte
 * results stay within eight bits.
 */
package com.liu.animal.sound.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.report.upload.BitUtils;

import org.junit.Test;

public class BitUtilsTest {

    @Test
    public void setGetAndClearBitsOfIntsAndBytes() {
        assertEquals(0b1010, BitUtils.setBit(0b0010, 3, true));
        assertEquals(0b0010, BitUtils.setBit(0b1010, 3, false));
        assertEquals(0b1010, BitUtils.setBit(0b1010, 1, true));
        // -1 has all 32 bits set, so clearing bit 31 leaves 0x7FFFFFFF.
        assertEquals(0x7FFFFFFF, BitUtils.clearBit(-1, 31));
        assertTrue(BitUtils.getBit(Integer.MIN_VALUE, 31));
        assertFalse(BitUtils.getBit(0b1011, 2));

        // bytes: bit 7 is the sign bit and nothing spills into the higher bits
        assertEquals((byte) 0x80, BitUtils.setBit((byte) 0, 7, true));
        // -1 as a byte is 0xFF, so clearing bit 7 gives 0x7F, which is 127.
        assertEquals((byte) 0x7F, BitUtils.setBit((byte) -1, 7, false));
        assertTrue(BitUtils.getBit((byte) 0x80, 7));
        assertFalse(BitUtils.getBit((byte) 0x7F, 7));
        // The cast narrows clearBit's result before comparing; 0x7F without bit 0 is 0x7E.
        assertEquals((byte) 0x7E, (byte) BitUtils.clearBit((byte) 0x7F, 0));
    }
}
