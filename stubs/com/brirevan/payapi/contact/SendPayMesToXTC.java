// Stand-in for the watch maker's billing SDK: the order sent for payment.
package com.brirevan.payapi.contact;

import android.graphics.Bitmap;

import java.math.BigDecimal;

public class SendPayMesToXTC {

    public static class Request extends BaseRequest {
        public String appId;
        public String orderId;
        public String openId;
        public String checkCode;
        public String describeTitle;
        public String productInfos;
        public BigDecimal totalPrice;
        private Bitmap thumbImage;

        public void setThumbImage(Bitmap thumbImage) {
            this.thumbImage = thumbImage;
        }
    }
}
