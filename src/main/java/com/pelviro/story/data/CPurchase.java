/*
 * Read-only offer record set by Gson. discountAmount is kept as the text the server sends, not as
 * a number. couponId is 0 when the answer has none.
 */
package com.pelviro.story.data;

import java.io.Serializable;

/**
 * Membership offer filled by Gson.
 */
public class CPurchase implements Serializable {
    private long id;
    private long couponId;
    private String discountAmount;
    private String bigPic;

    public long getId() {
        return id;
    }

    public long getCouponId() {
        return couponId;
    }

    public String getDiscountAmount() {
        return discountAmount;
    }

    public String getBigPic() {
        return bigPic;
    }
}
