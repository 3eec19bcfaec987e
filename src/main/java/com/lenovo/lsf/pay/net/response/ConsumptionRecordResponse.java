/*
 * parse, called from BaseResponse.parseJson, turns each "list" entry into a ConsumptionRecord and
 * reads the total count and last page number.
 */
package com.lenovo.lsf.pay.net.response;

import com.lenovo.lsf.pay.net.parameter.ConsumptionRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the payer's purchases ("list"), with the count of all and the last page number.
 */
public class ConsumptionRecordResponse extends BaseResponse {
    /**
     * Created empty, so it is never null even when the answer has no "list".
     */
    private List consumptionList = new ArrayList();
    private int totalElements;
    private int lastPageNumber;

    public List getConsumptionList() {
        return consumptionList;
    }

    public int getTotalElements() {
        return totalElements;
    }

    public int getLastPageNumber() {
        return lastPageNumber;
    }

    @Override
    protected void parse(JSONObject json) throws JSONException {
        JSONArray list = json.optJSONArray("list");
        // Records are added to what is already held, and an entry that is not a JSON object throws
        // JSONException and ends parsing.
        for (int i = 0; list != null && i < list.length(); i++) {
            consumptionList.add(new ConsumptionRecord().parseJson(list.getJSONObject(i)));
        }
        // optInt gives 0 for a missing or non-numeric count.
        totalElements = json.optInt("totalElements");
        lastPageNumber = json.optInt("lastPageNumber");
    }
}
