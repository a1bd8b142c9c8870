package com.cylenor.data;

import java.util.List;

/**
 * One result of orders: a total and a point value as strings, the order list, and the goods lines
 * as Detail entries.
 */
public class OrderData {
    private String total;
    private String Point;
    private List<OrderDetailData> orders;
    private List<Detail> detail;

    public String getTotal() {
        return total;
    }

    public String getPoint() {
        return Point;
    }

    public List<OrderDetailData> getOrders() {
        return orders;
    }

    public List<Detail> getDetail() {
        return detail;
    }
}
