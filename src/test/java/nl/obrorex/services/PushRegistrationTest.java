/*
 * Checks three steps of push registration. It covers the tag set a PushNotificationManager stores
 * and reads back on a new instance, and whether StringBody's declared size matches the bytes it
 * writes. It also checks that WebService sends a registration to the host and port of the URL it
 * is given, observed on a local GameServer.
 */
package nl.obrorex.services;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.net.URL;
import java.util.Arrays;

import gameserver.GameServer;
import nl.obrorex.services.rest.WebService;
import nl.obrorex.services.rest.requestbodies.StringBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Push registration: the stored tags, the request body and the server it goes to. */
@RunWith(RobolectricTestRunner.class)
public class PushRegistrationTest {

    @Test
    public void noTagsStayNoTagsAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        PushNotificationManager before = new PushNotificationManager();
        before.initialize(context, "0", "key", "secret");
        // Saves an empty tag set. The second manager on the same context stands for a restart and
        // must not read that set back as one empty-string tag.
        before.setTags();

        PushNotificationManager after = new PushNotificationManager();
        after.initialize(context, "0", "key", "secret");
        assertFalse(after.hasTag(""));
    }

    @Test
    public void stringBodyWritesAsManyBytesAsItDeclares() throws Exception {
        // ë takes two bytes in UTF-8, so the body is 10 bytes though the string has 9 characters.
        StringBody body = new StringBody("alias=Zoë");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        body.writeTo(out);
        assertEquals(body.getSize(), out.size());
        assertEquals("alias=Zoë", out.toString("UTF-8"));
    }

    @Test
    public void registrationGoesToThePortOfTheServerUrl() throws Exception {
        GameServer server = new GameServer();
        // The test reads the port back with getPort and builds the URL from it.
        server.start(0);
        try {
            WebService web_service = new WebService();
            web_service.setServerUrl(new URL("http://localhost:" + server.getPort() + "/api/"));
            web_service.updateNotificationRegistration(new WebService.ServiceCredentials("key", "secret"), "device-1", null, true, Arrays.asList("android"));
            // Polls up to 100 times at 20 ms, about two seconds, because the registration may
            // reach the server after the call returns.
            for (int i = 0; i < 100 && server.getRegistrations().isEmpty(); i++) {
                Thread.sleep(20);
            }
            // The one-element tag list arrives as the plain string android.
            assertEquals("android", server.getRegistrations().get("device-1").get("tags"));
        } finally {
            server.stop();
        }
    }
}
