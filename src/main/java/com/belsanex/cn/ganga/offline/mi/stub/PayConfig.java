/*
 * Holds the parsed pay points, in the asset's line order.
 */
package com.belsanex.cn.ganga.offline.mi.stub;

import java.util.ArrayList;
import java.util.List;

final class PayConfig
{
  final List<PayPoint> payPoints = new ArrayList<PayPoint>();
}
