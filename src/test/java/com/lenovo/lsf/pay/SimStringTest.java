package com.lenovo.lsf.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.lenovo.lsf.pay.utils.SMSUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The SIM's operator code among the SIM strings the phone reports: the first of the first two
 * that is a Chinese operator's (46...).
 */
@RunWith(RobolectricTestRunner.class)
public class SimStringTest {

    @Test
    public void operatorIsTheFirstOfTwoAndOneEntryIsNotReadPast() {
        assertEquals("46002", SMSUtility.getSimString("460021234567890", "12345,46002"));
        assertEquals("46001", SMSUtility.getSimString("460021234567890", "46001,"));
        assertNull(SMSUtility.getSimString("460021234567890", "12345,"));
    }
}
