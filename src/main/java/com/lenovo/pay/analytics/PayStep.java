package com.lenovo.pay.analytics;

/**
 * Action names of the pay steps reported through AnalyticsHelper.
 */
public class PayStep {
    public static final String REAL_AUTH = "overlimit_realauth_result";

    private PayStep() {
    }
}
