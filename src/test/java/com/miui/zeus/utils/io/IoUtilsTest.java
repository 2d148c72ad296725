/*
 * JUnit tests for IoUtils' stream comparison, full reads, quiet closing and hex formatting, using
 * in-memory streams, some of which override read or close.
 */
package com.miui.zeus.utils.io;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class IoUtilsTest {
	private static InputStream stream(int length, int last) {
		byte[] bytes = new byte[length];
		// All bytes are zero except the last, so two streams differ only at their end.
		bytes[length - 1] = (byte) last;
		return new ByteArrayInputStream(bytes);
	}

	@Test
	public void contentEqualsComparesEveryByte() {
		assertTrue(IoUtils.contentEquals(stream(3000, 7), stream(3000, 7)));
		assertFalse(IoUtils.contentEquals(stream(3000, 7), stream(3000, 8)));
		assertFalse(IoUtils.contentEquals(stream(3000, 7), stream(3001, 7)));
		// A null stream compares unequal rather than throwing.
		assertFalse(IoUtils.contentEquals(null, stream(1, 0)));
		// A stream that hands out its bytes in smaller pieces holds the same content.
		InputStream trickle = new FilterInputStream(stream(3000, 7)) {
			@Override
			public int read(byte[] b, int off, int len) throws IOException {
				// Capping each read at 100 bytes forces the comparison to loop over partial reads.
				return super.read(b, off, Math.min(len, 100));
			}
		};
		assertTrue(IoUtils.contentEquals(stream(3000, 7), trickle));
	}

	@Test
	public void readStreamReadsAllAndCloses() {
		boolean[] closed = { false };
		InputStream in = new ByteArrayInputStream(new byte[10000]) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertEquals(10000, IoUtils.readStream(in).length);
		assertTrue(closed[0]);
		// The test passes only if closeQuietly swallows the IOException thrown by close.
		IoUtils.closeQuietly((Closeable) () -> {
			throw new IOException("ignored");
		});
	}

	@Test
	public void toHexStringPadsEachByte() {
		// Each byte becomes two lowercase hex digits: -1 gives "ff", 10 gives "0a", and null gives
		// "".
		assertEquals("00ff0a", IoUtils.toHexString(new byte[] { 0, -1, 10 }));
		assertEquals("", IoUtils.toHexString(null));
		assertArrayEquals(new byte[0], IoUtils.readStream(new ByteArrayInputStream(new byte[0])));
	}
}
