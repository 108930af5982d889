/*
 * Checks the default request parameters that ApiEndPointHandler builds for the app, and that
 * devicetype follows the screen size Robolectric is configured with.
 */
package it.telnomex.rest;

import android.content.Context;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ApiEndPointHandlerTest {

    /**
     * Asserts the values shared by phone and tablet and returns the map for the devicetype check.
     */
    private HashMap<String, String> defaults() {
        Context context = RuntimeEnvironment.getApplication();
        HashMap<String, String> params = ApiEndPointHandler.getDefaultParams(context);
        assertEquals("it.telnomex.tuttosportandr", params.get("appid"));
        assertEquals("5.1", params.get("appversion"));
        assertEquals("1", params.get("environment"));
        assertEquals("google", params.get("marketplace"));
        assertTrue(params.containsKey("device_id") && params.containsKey("devicemodel"));
        // A second call must give the same device_id, so the id stays stable between calls.
        assertEquals(params.get("device_id"), ApiEndPointHandler.getDefaultParams(context).get("device_id"));
        return params;
    }

    @Test
    public void phoneSendsMobile() {
        assertEquals("MOBILE", defaults().get("devicetype"));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void tabletSendsTablet() {
        assertEquals("TABLET", defaults().get("devicetype"));
    }
}
