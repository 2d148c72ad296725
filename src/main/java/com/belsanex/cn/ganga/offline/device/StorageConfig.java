/*
 * Holds, as bytes, the name the device helper's directories take.
 */
package com.belsanex.cn.ganga.offline.device;

final class StorageConfig
{
  static byte[] dirName = { 98, 101, 108, 115, 97, 110, 101, 120 };
}
