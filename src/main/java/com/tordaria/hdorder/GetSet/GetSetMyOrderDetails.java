package com.tordaria.hdorder.GetSet;

/**
 * A line of an order's details: the same fields as a draft order line (sl is only written, eby
 * unused).
 */
public class GetSetMyOrderDetails extends GetSetTempOrderItem {
}
