package com.lenovo.lsf.lenovoid.api;

/**
 * Result of a TGT request: the result is the user id, or the "USS-..." error code; the TGT is
 * null on failure.
 */
public class TgtResponse {
    private String result;
    private String tgt;

    public TgtResponse(String result, String tgt) {
        this.result = result;
        this.tgt = tgt;
    }

    public String getResult() {
        return result;
    }

    public String getTgt() {
        return tgt;
    }
}
