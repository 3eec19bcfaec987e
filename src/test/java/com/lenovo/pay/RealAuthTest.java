/*
 * Runs the pay SDK's real-name check and registration for a signed-in game and reads each answer
 * in arrival order. The PAuthResult callback appends "ok data" strings to a shared list. next()
 * waits until the list holds one and removes the oldest. So each assertion pairs with the call
 * just before it, as long as answers come one per call.
 */
package com.lenovo.pay;

import static org.junit.Assert.assertEquals;

import com.lenovo.lsf.lenovoid.LenovoIDApi;
import com.lenovo.pay.api.LenovoPayApi;
import com.lenovo.pay.api.PAuthResult;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Job 6: the pay SDK's real-name check and registration, handed to the sign-in layer.
 */
public class RealAuthTest extends PayJobs {

    /**
     * Synchronized so that an answer added from another thread and the removal in next() cannot
     * race.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<String>());
    private final PAuthResult result = new PAuthResult() {
        public void onFinished(boolean ok, String data) {
            results.add(ok + " " + data);
        }
    };

    @Test
    public void realNameIsCheckedAndRegisteredAtTheSignInLayer() throws Exception {
        signIn("player@example.com", "play2024");
        String st = LenovoIDApi.getStData(game, appId);
        // A ticket the sign-in layer never issued is checked first, so its failing answer is read
        // before the real ticket's.
        LenovoPayApi.doCheckRealAuth(game, appId, "ST-never-issued", result);
        assertEquals("false 1-0", next());
        LenovoPayApi.doCheckRealAuth(game, appId, st, result);
        assertEquals("true 0-0", next());

        LenovoPayApi.doRegistRealAuth(game, appId, st, false, result);
        waitFor("the real-name screen", shows("实名认证"));
        type("真实姓名", "张三");
        type("身份证号", "11010519491231002X");
        click("提交");
        assertEquals("true 0-19491231-1", next());
        LenovoPayApi.doCheckRealAuth(game, appId, st, result);
        assertEquals("true 0-1", next());
    }

    private String next() throws Exception {
        waitFor("the result", new Callable<Boolean>() {
            public Boolean call() {
                return !results.isEmpty();
            }
        });
        // Takes the oldest answer, so an answer that arrives late is still matched to its own
        // call.
        return results.remove(0);
    }
}
