/*
 * Builds a binary record in memory from big-endian integers and UTF-8 strings that carry a length
 * prefix. writeI32At can go back and overwrite an int that was already written.
 */
package com.belsanex.cn.ganga.offline.basic;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes a big-endian binary record. */
public final class ReportWriter extends ByteArrayOutputStream
{
  /**
   * Writes the low size bytes of value, most significant first. For example, 0x0102 with size 2
   * writes 0x01 and then 0x02, and any higher bits are dropped.
   */
  private void writeBE(long value, int size) {
    for (int i = size - 1; i >= 0; i--)
      write((int)(value >>> (8 * i)));
  }

  public final void writeI16(int value) {
    writeBE(value, 2);
  }

  public final void writeI32(int value) {
    writeBE(value, 4);
  }

  public final void writeU32(long value) {
    writeBE(value, 4);
  }

  public final void writeI64(long value) {
    writeBE(value, 8);
  }

  // The string's UTF-8 bytes, after their count in a field of the given size.
  public final void writeUTF8WithLength(String string, short lengthSize) {
    byte[] arrayOfByte = string.getBytes(StandardCharsets.UTF_8);
    writeBE(arrayOfByte.length, lengthSize);
    write(arrayOfByte, 0, arrayOfByte.length);
  }

  /**
   * Patches buf in place without changing size(), so the four bytes at offset must already have
   * been written.
   */
  public final void writeI32At(int value, int offset) {
    for (int i = 0; i < 4; i++)
      this.buf[(offset + i)] = (byte)(value >>> (24 - 8 * i));
  }

  public final int getLength() {
    return size();
  }
}
