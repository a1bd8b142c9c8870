/*
 * Groups a total held as a String with a list of OrderDetailData and a list of OrderGoodsData.
 * Nothing ties the two lists' sizes or order together.
 */
package com.cylenor.data;

import java.util.List;

public class GetOrderData {
    private String total;
    /**
     * Both lists are null until their setters run.
     */
    private List<OrderDetailData> orders;
    private List<OrderGoodsData> detail;

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    public List<OrderDetailData> getOrders() {
        return orders;
    }

    public void setOrders(List<OrderDetailData> orders) {
        this.orders = orders;
    }

    public List<OrderGoodsData> getDetail() {
        return detail;
    }

    public void setDetail(List<OrderGoodsData> detail) {
        this.detail = detail;
    }
}
