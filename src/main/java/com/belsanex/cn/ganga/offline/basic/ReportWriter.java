package com.belsanex.cn.ganga.offline.basic;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Writes a big-endian binary record. */
public final class ReportWriter extends ByteArrayOutputStream
{
  private void writeBE(long paramLong, int paramInt) {
    for (int i = paramInt - 1; i >= 0; i--)
      write((int)(paramLong >>> (8 * i)));
  }

  public final void writeI16(int paramInt) {
    writeBE(paramInt, 2);
  }

  public final void writeI32(int paramInt) {
    writeBE(paramInt, 4);
  }

  public final void writeU32(long paramLong) {
    writeBE(paramLong, 4);
  }

  public final void writeI64(long paramLong) {
    writeBE(paramLong, 8);
  }

  // The string's UTF-8 bytes, after their count in a field of the given size.
  public final void writeUTF8WithLength(String paramString, short paramShort) {
    byte[] arrayOfByte = paramString.getBytes(StandardCharsets.UTF_8);
    writeBE(arrayOfByte.length, paramShort);
    write(arrayOfByte, 0, arrayOfByte.length);
  }

  public final void writeI32At(int paramInt1, int paramInt2) {
    for (int i = 0; i < 4; i++)
      this.buf[(paramInt2 + i)] = (byte)(paramInt1 >>> (24 - 8 * i));
  }

  public final int getLength() {
    return size();
  }
}
