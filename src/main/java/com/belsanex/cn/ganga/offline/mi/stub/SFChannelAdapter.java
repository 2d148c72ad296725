package com.belsanex.cn.ganga.offline.mi.stub;

/** The Mi channel: its version and name, as pay event reports give them. */
public final class SFChannelAdapter
{
  /**
   * Read by reflection through getChannelVersion and getChannelName, so both field names must stay
   * as they are.
   */
  public static final int VERSION = 1;
  public static final String CHANNEL = "mi";
}
