/*
 * Writes a calls file of Lua-style commands and points the calls system property at it. It then
 * runs Console with stdout captured and checks the transcript: the top activity, each command
 * echoed after > with its answer after =, and a saved screenshot. Expected answers for payment,
 * share and feedback come from GameActivity and the config, so the test follows whatever the
 * config enables. stdout and the property are restored in finally even if the console throws.
 */
package com.obravan.app;

import static org.junit.Assert.assertTrue;

import com.obravan.TestGameApplication;
import com.obravan.config.ConfigManager;
import com.obravan.console.Console;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;

/** The README's start: the console starts the launcher from the manifest and plays Lua's calls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land", application = TestGameApplication.class)
public class StartTest {

    @Test
    public void consoleStartsTheGameAndAnswersLuaCalls() throws Exception {
        File calls = File.createTempFile("calls", ".txt");
        FileOutputStream file = new FileOutputStream(calls);
        // One command per line. isShareEnabled is the fifth line, which matches the 05 in the
        // screenshot checked at the end.
        file.write("wait 2000\ngetCurrentCarrier\nisPaymentGatewayAvailable 1\ninitGameWebView\nisShareEnabled\nisFeedbackEnabled\n".getBytes("UTF-8"));
        file.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        System.setProperty("calls", calls.getPath());
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            new Console().run();
        } finally {
            System.setOut(stdout);
            System.clearProperty("calls");
        }
        String text = out.toString("UTF-8");
        // The transcript is echoed to the real stdout so it shows in the test output.
        stdout.print(text);

        JSONObject config = ConfigManager.getConfig(RuntimeEnvironment.getApplication());
        assertTrue(RuntimeEnvironment.getApplication() instanceof GameApplication);
        assertTrue(text.contains("top: com.obravan.app.AppActivity"));
        assertTrue(text.contains("> getCurrentCarrier\n  = 0\n"));
        // Evaluated after the console run, so the expected value is what the gateway check gives
        // in this process.
        assertTrue(text.contains("> isPaymentGatewayAvailable 1\n  = " + (GameActivity.isPaymentGatewayAvailable(1)) + "\n"));
        assertTrue(text.contains("> initGameWebView\n  = 1\n"));
        assertTrue(text.contains("> isShareEnabled\n  = " + (config.has("SHARE") ? 1 : 0) + "\n"));
        assertTrue(text.contains("> isFeedbackEnabled\n  = " + (config.has("FEEDBACK") ? 1 : 0) + "\n"));
        // The relative path resolves against the working directory; NATIVE graphics mode lets
        // screens be drawn to real images.
        assertTrue(new File("target/screens/05-isShareEnabled.png").isFile());
    }
}
