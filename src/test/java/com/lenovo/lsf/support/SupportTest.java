/*
 * Runs the settings store and the worker thread the way registration uses them. At the start
 * nothing is stored under the sid key, and delivery answers that the app is not registered. A task
 * is posted to the worker handler, and then two sids are registered one after the other. The test
 * checks that the task ran off the main looper, that the later sid is the one stored, and that it
 * sits in a file under the app's files directory.
 */
package com.lenovo.lsf.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.lenovo.lsf.push.PushSDK;
import com.obravan.TestGameApplication;
import com.obravan.app.AppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;

import pushservice.PushService;

/**
 * SettingsUtil and WorkerThread as PushSDK.register and the push service use them: the
 * registration is written on the worker thread into the app's own files and read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestGameApplication.class)
public class SupportTest {

    @Test
    public void pushRegistrationIsWrittenOnTheWorkerThreadAndReadBack() throws Exception {
        Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
        String key = PushSDK.sidKey(game.getPackageName());
        // Before any registration, the key has no value.
        assertNull(SettingsUtil.getString(game, key, null));
        // Delivering before registration gives a result that starts with "not registered".
        assertTrue(PushService.deliver(game, "m1", "", "").startsWith("not registered"));

        // A one-element array, so that the anonymous Runnable can write the looper it ran on.
        final Looper[] ran = new Looper[1];
        // Posted before either registration. The register waits that follow give the worker time
        // to run it.
        WorkerThread.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                ran[0] = Looper.myLooper();
            }
        });
        register(game, "first.app");
        register(game, "obravan.app");
        // The task ran on the worker's looper, not the main one.
        assertNotSame(Looper.getMainLooper(), ran[0]);
        // The second registration replaced the first one's sid.
        assertEquals("obravan.app", SettingsUtil.getString(game, key, null));
        // The value is kept in a file named after the key with ".txt" added.
        assertTrue(new File(game.getFilesDir(), key + ".txt").isFile());
    }

    /**
     * Registers one sid and polls up to 250 times, 20 ms apart, until that exact sid is the stored
     * value. Without this, a second registration could be read back before its write had landed.
     */
    private static void register(Activity game, String sid) throws InterruptedException {
        PushSDK.register(game, new Intent().putExtra("sid", sid).putExtra("receiver_name",
                "com.lenovo.lsf.gamesdk.receiver.GameSdkReceiver"));
        String key = PushSDK.sidKey(game.getPackageName());
        for (int i = 0; i < 250 && !sid.equals(SettingsUtil.getString(game, key, null)); i++) {
            Thread.sleep(20);
        }
    }
}
