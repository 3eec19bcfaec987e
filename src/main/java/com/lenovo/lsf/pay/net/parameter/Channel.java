/*
 * parseJson fills every field from one JSON object and returns the same instance, so a list can be
 * built in one expression. Only type and name also have setters.
 */
package com.lenovo.lsf.pay.net.parameter;

import org.json.JSONObject;

/**
 * A pay channel the server offers: its type, names in three languages, the least amount (fen), the
 * fee rate and, for Alipay quick, the largest amount.
 */
public class Channel implements IParseJSON {
    private int type;
    private String name;
    private String twName;
    private String enName;
    private int minfee;
    private int feeRate;
    private int maxAliQuickAmount;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTwName() {
        return twName;
    }

    public String getEnName() {
        return enName;
    }

    public int getMinfee() {
        return minfee;
    }

    public int getFeeRate() {
        return feeRate;
    }

    public int getMaxAliQuickAmount() {
        return maxAliQuickAmount;
    }

    @Override
    public Channel parseJson(JSONObject json) {
        // optInt gives 0 when a key is missing or not a number.
        type = json.optInt("type");
        name = json.optString("name");
        // The Taiwan and English names fall back to the Chinese name when their keys are absent.
        twName = json.optString("twName", name);
        enName = json.optString("enName", name);
        minfee = json.optInt("minfee");
        // Missing numbers, as for minfee, feeRate and maxAliQuickAmount, stay 0.
        feeRate = json.optInt("feeRate");
        maxAliQuickAmount = json.optInt("maxAliQuickAmount");
        return this;
    }
}
