/*
 * Robolectric tests of the statistics upload d.a against a MockWebServer. Each test writes files
 * into the folders of b, e and f, runs the upload with a handler that records each message as its
 * what code and what_data_success string, then checks the messages, the posted JSON and which
 * files remain. The codes seen are 1026 once a data kind is handled, 1027 when the post fails and
 * 1028 with a stored session's name.
 */
package com.fentenix.e.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fentenix.e.c.f;
import com.norbero.xiuzhen.Js;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class dTest {

    @Rule
    public final MockWebServer server = new MockWebServer();

    private final List<String> messages = new ArrayList<>();

    @Before
    public void pointAtServer() {
        d.a_3 = server.url("/useractive").toString();
        d.b_3 = d.a_3;
        // The event and footer folders must exist before write runs, since FileWriter does not
        // create them.
        b.a();
        b.b();
    }

    private static void write(File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    /**
     * Starts the upload as the pay SDK does, and waits for its handler to hear of each upload.
     */
    private void upload(final int replies) throws Exception {
        // One empty 200 reply is queued per awaited message; a kind with nothing to send takes no
        // reply, and an unused reply is harmless.
        for (int i = 0; i < replies; i++) {
            server.enqueue(new MockResponse());
        }
        d.a(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                messages.add(msg.what + " " + msg.getData().getString("what_data_success"));
            }
        });
        // The await result is ignored, so a timeout shows up as a failed assertion on messages.
        Js.await(() -> messages.size() >= replies);
    }

    @Test
    public void thisRunsLogIsPostedAndRemoved() throws Exception {
        write(b.d(), "{\"id\":1}\n{\"id\":2}\n");
        upload(1);
        assertEquals("[1026 event_data]", messages.toString());
        JSONObject posted = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals(b.d_3, posted.getString("session"));
        // EventArray keeps the log's line order, so index 1 is the second line, id 2.
        assertEquals(2, posted.getJSONArray("EventArray").getJSONObject(1).getInt("id"));
        assertFalse(b.d().exists());
    }

    @Test
    public void storedSessionIsPostedAndNamed() throws Exception {
        write(b.d(), "{\"id\":1}\n");
        write(new File(b.e(), "100"), "{\"id\":0}\n");
        write(new File(b.f(), "100"), "{\"session\":\"100\"}");
        write(new File(b.e(), "200"), "not json\n");
        write(new File(b.f(), "200"), "{\"session\":\"200\"}");
        upload(2);
        // Session 200, whose log has no valid line, gives no message, and the stored session is
        // reported before the current one.
        assertEquals("[1028 100, 1026 event_data]", messages.toString());
        assertEquals("100", new JSONObject(server.takeRequest().getBody().readUtf8()).getString("session"));
    }

    @Test
    public void exceptionsThenSoftListAreSentAndEmptied() throws Exception {
        write(e.d().c(), "{\"ex\":1}\n");
        upload(1);
        JSONObject posted = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals(1, posted.getJSONArray("ExCeptionArray").getJSONObject(0).getInt("ex"));
        assertFalse(e.d().c().exists());

        write(f.a().b(), "{\"app\":\"a\"}\n");
        // messages is not cleared between runs, so waiting for two covers the earlier run's
        // message as well; the result shows that each run reported one kind.
        upload(2);
        assertEquals("[1026 exception_data, 1026 soft_list_data]", messages.toString());
        posted = new JSONObject(server.takeRequest().getBody().readUtf8());
        assertEquals("a", posted.getJSONArray("softlist").getJSONObject(0).getString("app"));
        assertFalse(f.a().b().exists());
    }

    @Test
    public void serverErrorFails() throws Exception {
        // Because it is queued first, the 500 answers the post and upload's own 200 goes unused;
        // the log is kept after the failure.
        server.enqueue(new MockResponse().setResponseCode(500));
        write(b.d(), "{\"id\":1}\n");
        upload(1);
        assertEquals("[1027 event_data]", messages.toString());
        assertTrue(b.d().exists());
    }

    @Test
    public void nothingStoredSendsNothing() throws Exception {
        upload(1);
        assertEquals("[1026 event_data]", messages.toString());
        // With nothing stored, event_data is still reported, but no request is sent.
        assertEquals(0, server.getRequestCount());
    }
}
