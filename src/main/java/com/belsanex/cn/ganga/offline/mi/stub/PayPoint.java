package com.belsanex.cn.ganga.offline.mi.stub;

/** One thing the game sells: a line of the paypoints asset. */
final class PayPoint
{
  int id;
  String productCode;
  int count;
  String recordKey;
  /**
   * When nonzero, a purchase is recorded and then stays paid.
   */
  int recordFlag;
  int reportCode;
}
