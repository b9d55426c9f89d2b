/*
 * Groups string result codes into nested constant holders, one holder per operation family.
 */
package com.calnotor.ocm.accnt.intf;

public interface AccntReturnCode {
    interface AppActive {
        String PARAM_ERROR = "20001";
        String CUST_ERROR = "20002";
        String DUP_TRANS = "20003";
        String NO_COUPON = "20004";
        String SERVICE_BUSY = "20005";
    }

    /**
     * PARAM_ERROR repeats the AppActive value "20001", so a code string alone does not tell which
     * holder it came from.
     */
    interface DeActive {
        String PARAM_ERROR = "20001";
        String COUPON_USED = "20010";
        String COUPON_BACKED = "20011";
        String COUPON_NOACTIVE = "20012";
    }
}
