/*
 * Asks for one page of charge records: authName, a date range, page size, page number and pay
 * type, each stored as one JSON field.
 */
package com.lenovo.lsf.pay.net.request;

public class ChargingRecordRequest extends BaseRequest {
    public void setAuthName(String value) {
        put("authName", value);
    }

    public void setBeginDate(String value) {
        put("beginDate", value);
    }

    public void setEndDate(String value) {
        put("endDate", value);
    }

    public void setPageSize(int value) {
        put("pageSize", value);
    }

    public void setCurPage(int value) {
        put("curPage", value);
    }

    public void setPayType(int value) {
        put("payType", value);
    }
}
