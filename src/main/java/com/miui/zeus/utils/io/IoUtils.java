/*
 * Small stream helpers: closing without errors, comparing two streams byte by byte, reading a
 * stream fully, and turning bytes into hex.
 */
package com.miui.zeus.utils.io;

import com.miui.zeus.log.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

public final class IoUtils {
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * True only when both streams are non-null and hold the same bytes, or are the same object;
     * null input or a read error gives false. Chunks of 1024 bytes are read with fill, so short
     * reads from one stream don't put the comparison out of step. The time is logged on every
     * non-null path, and neither stream is closed.
     */
    public static boolean contentEquals(InputStream input1,InputStream input2) {
        if (input1 != null && input2 != null) {
            if (input1 == input2) {
                return true;
            }

            long start = System.currentTimeMillis();
            try {
                byte[] buffer1 = new byte[1024];
                byte[] buffer2 = new byte[1024];
                int length1 = 0;
                int length2 = 0;
                while(true) {
                    length1 = fill(input1, buffer1);
                    length2 = fill(input2, buffer2);
                    // Different chunk lengths mean one stream ended first; for example 1024
                    // against 300 bytes gives false.
                    if (length1 != length2) {
                        return false;
                    }

                    // Both streams gave -1, so they ended together after matching.
                    if (length1 < 0) {
                        return true;
                    }

                    for(int index = 0; index < length1; ++index) {
                        if (buffer1[index] != buffer2[index]) {
                            return false;
                        }
                    }
                }
            } catch (Exception e) {
            } finally {
                LogUtils.log("IOUtil", "the time is " + (System.currentTimeMillis() - start));
            }
        }
        return false;
    }

    /** Reads until the buffer is full or the stream ends; -1 when nothing was left to read. */
    private static int fill(InputStream input, byte[] buffer) throws IOException {
        int count = 0;
        int read;
        while (count < buffer.length && (read = input.read(buffer, count, buffer.length - count)) >= 0) {
            count += read;
        }
        // With 300 bytes left in the stream, a call returns 300 and the next call returns -1.
        return count == 0 ? -1 : count;
    }


    /**
     * Reads until read returns 0 or -1, and closes the stream in every case. It returns null on
     * failure.
     */
    public static byte[] readStream(InputStream stream) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        try {
            while ((len = stream.read(buffer, 0, buffer.length)) > 0) {
                output.write(buffer, 0, len);
            }
            return output.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(stream);
            closeQuietly(output);
        }
        return null;
    }


    /**
     * Two lowercase hex digits per byte; null gives "".
     */
    public static String toHexString(byte[] md5) {
        if (md5 == null) {
            return "";
        }

        StringBuilder builder = new StringBuilder();
        String str;
        for (byte b : md5) {
            // The mask turns a negative byte into 0–255, so -1 becomes "ff". The loop pads
            // one-digit values, so 10 becomes "0a".
            str = Integer.toHexString(b & 0xFF);
            while (str.length() < 2) {
                str = "0" + str;
            }
            builder.append(str);
        }
        return builder.toString();
    }

}
