// Stand-in for the watch maker's billing SDK: one product of an order; prints as "ProductInfo" + JSON.
package com.brirevan.payapi.contact;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;

public class ProductInfo {
    private String productId;
    private String productName;
    private BigDecimal price;
    private int number;

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setPrice(BigDecimal price) {
        this.price = price;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    @Override
    public String toString() {
        try {
            return "ProductInfo" + new JSONObject().put("productId", productId).put("productName", productName)
                    .put("price", price).put("number", number);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
