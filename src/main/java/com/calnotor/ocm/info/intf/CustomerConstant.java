/*
 * Holds string codes grouped by purpose: two return codes for authentication errors and seven card
 * status flags. Fields in an interface are implicitly public static final, so each value is a
 * compile-time constant copied into the code that uses it.
 */
package com.calnotor.ocm.info.intf;

public interface CustomerConstant {

    public static interface AuthReturn {

        String AR_PARA_ERR = "10000";

        String AR_NO_ID = "10001";
    }

    /**
     * Flags are two-character strings with a leading zero, so a stored "4" does not equal
     * FLAG_NORMAL.
     */
    public static interface CardFlag {

        /**
         * 新日数据
         */
        public final static String FLAG_NEW = "01";

        /**
         * 中心数据 未使用
         */
        public final static String FLAG_CENTER = "02";

        /**
         * 未卖出数据
         */
        public final static String FLAG_FORSALE = "03";

        /**
         * 正常数据
         */
        public final static String FLAG_NORMAL = "04";

        /**
         * 冻结数据
         */
        public final static String FLAG_FREEZE = "05";

        /**
         * 自动冻结数据
         */
        public final static String FLAG_AUTOFREEZE = "06";

        /**
         * 黑名单数据
         */
        public final static String FLAG_REJECT = "07";
    }
}
