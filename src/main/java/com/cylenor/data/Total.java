/*
 * A result page: the total as a string and the rows as IntegralData entries.
 */
package com.cylenor.data;

import java.util.List;

public class Total {
    private String total;
    private List<IntegralData> rows;

    public String getTotal() {
        return total;
    }

    public List<IntegralData> getRows() {
        return rows;
    }
}
