package com.belsanex.cn.ganga.offline.channel;

public final class ChannelUtils
{
  public static long toLong(String paramString) {
    return Long.parseLong(paramString.trim());
  }
}
