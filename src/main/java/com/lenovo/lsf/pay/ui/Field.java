package com.lenovo.lsf.pay.ui;

/**
 * Names the charge screens share.
 */
class Field {
    /** The preference holding the customer-service line the server sends. */
    static final String KEFU_PHONE = "service_info";
}
