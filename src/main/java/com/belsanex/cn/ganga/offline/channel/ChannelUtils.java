/*
 * Parses trimmed text as a long; non-numeric text throws NumberFormatException.
 */
package com.belsanex.cn.ganga.offline.channel;

public final class ChannelUtils
{
  public static long toLong(String value) {
    return Long.parseLong(value.trim());
  }
}
