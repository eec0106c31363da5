/*
 * Exercises HttpJSONRequest against a StudyServer started on its fixed port, and against a silent
 * socket on that same port. Calls that take a handler post their reply as a Message to the
 * main-looper handler, which copies it into replies. call() then takes replies out oldest first,
 * so each check sees the reply of the call it made. The server's requests() list records each
 * request's parameters in arrival order. The tests match those against the reply's what, arg1 and
 * JSON outN fields, the ServerRequestSuccess preference and the static status-queue fields.
 */
package com.zalravan.hssb.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import stubs.StudyServer;

/**
 * HttpJSONRequest's server calls, its status queue and its failure path.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpJSONRequestTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<Message> replies = new ArrayList<>();
    /**
     * A copy is kept because the looper recycles the Message once handleMessage returns, which
     * would clear what, arg1 and obj before the test reads them.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            replies.add(Message.obtain(msg));
        }
    };
    private HttpJSONRequest request;

    @Before
    public void setUp() throws Exception {
        TestSupport.freshProcess();
        request = new HttpJSONRequest(app);
    }

    private static boolean serverRequestSuccess() {
        return Preferences.getPref(RuntimeEnvironment.getApplication()).getBoolean("ServerRequestSuccess", false);
    }

    /** Makes one call and waits for its reply on the handler. */
    private Message call(Consumer<HttpJSONRequest> call) throws Exception {
        call.accept(request);
        TestSupport.waitFor(() -> !replies.isEmpty());
        return replies.remove(0);
    }

    /**
     * The reply must hold exactly as many keys as there are types. For each position n from 1, the
     * request must have sent "outn" naming that type, and the reply's value must have the matching
     * Java type: Integer is int, String is string, anything else counts as cursor. For {cursor,
     * int}, out1 must be neither Integer nor String, out2 must be an Integer, and out3 must not
     * have been sent.
     */
    private static void assertOut(JSONObject reply, Map<String, String> sent, String... types) throws Exception {
        assertEquals(types.length, reply.length());
        for (int i = 1; i <= types.length; i++) {
            assertEquals(types[i - 1], sent.get("out" + i));
            Object value = reply.get("out" + i);
            assertEquals(types[i - 1], value instanceof Integer ? "int" : value instanceof String ? "string" : "cursor");
        }
        assertNull(sent.get("out" + (types.length + 1)));
    }

    @Test
    public void callsReachTheirHandlerWithTheReplyAndSendEncodedParameters() throws Exception {
        // The server is stopped in finally so the port is free for the next test even when an
        // assertion fails.
        StudyServer server = StudyServer.start(StudyServer.PORT, Paths.get("stubs/accounts.csv"));
        try {
            // A space, &, =, / and non-ASCII letters: in2 only comes back equal if the parameters
            // were encoded and decoded without loss.
            String odd = "a b&c=d/한글";
            String[] tag = {"1001", odd};
            String i = "int", s = "string", c = "cursor";
            Object[][] calls = {
                {(Consumer<HttpJSONRequest>) r -> r.requestAppVersion(handler, 55), new String[] {c, i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestDownloadSyncAll(handler, tag), new String[] {c, c, c, c, c, c, c, c, c, c, c, i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestNetworkUsed(handler, tag), new String[] {i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestStudyResultFinish(handler, tag), new String[] {i, s, i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestStudyBookWarning(handler, tag), new String[] {i, s, i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestStudyRecordDetail(handler, tag), new String[] {i, s, i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestStudyWordDetail(handler, tag), new String[] {i, s, i}},
                {(Consumer<HttpJSONRequest>) r -> r.requestStudySentenceDetail(handler, tag), new String[] {i, s, i}},
            };
            // Each call waits for its reply before the next starts, so the server's request n
            // belongs to call n.
            for (int n = 0; n < calls.length; n++) {
                @SuppressWarnings("unchecked")
                Message reply = call((Consumer<HttpJSONRequest>) calls[n][0]);
                assertEquals(200, reply.what);
                // Only requestAppVersion hands its own number back in arg1; the other calls leave
                // it 0.
                assertEquals(n == 0 ? 55 : 0, reply.arg1);
                Map<String, String> sent = server.requests().get(n);
                assertOut((JSONObject) reply.obj, sent, (String[]) calls[n][1]);
                if (n == 0) {
                    assertEquals("SB2_S", sent.get("in1"));
                    assertEquals("ANDROID", sent.get("in2"));
                } else {
                    assertEquals("1001", sent.get("in1"));
                    assertEquals(odd, sent.get("in2"));
                    assertNull(sent.get("in3"));
                }
            }
            assertTrue(serverRequestSuccess());

            // These two take no handler, so the test waits on the server's request count instead
            // of on replies.
            request.requestAppSystemLog("1001", odd);
            request.requestStudyResultBookChk("1001", odd);
            TestSupport.waitFor(() -> server.requests().size() == calls.length + 2);
            // The two go out on threads of their own: either may arrive first.
            List<Map<String, String>> sent = server.requests().subList(calls.length, calls.length + 2);
            // Only the log request sends out2, which tells the two apart whatever order they
            // arrived in.
            Map<String, String> log = sent.get(0).containsKey("out2") ? sent.get(0) : sent.get(1);
            Map<String, String> bookChk = sent.get(0).containsKey("out2") ? sent.get(1) : sent.get(0);
            assertEquals("int", log.get("out2"));
            assertEquals(odd, log.get("in2"));
            assertEquals("int", bookChk.get("out1"));
            assertNull(bookChk.get("out2"));

            // With this device model the version call's in1 becomes SB2_S_Q7. Its request is
            // number calls.length + 2, after the eight calls and the two handler-less ones.
            ShadowBuild.setModel("SB-Q7");
            call(r -> r.requestAppVersion(handler, 56));
            assertEquals("SB2_S_Q7", server.requests().get(calls.length + 2).get("in1"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void statusRequestsAreQueuedAndSentOneAfterAnother() throws Exception {
        StudyServer server = StudyServer.start(StudyServer.PORT, Paths.get("stubs/accounts.csv"));
        try {
            // The first call goes out at once and sets mIsStatusRequest; the next two wait in
            // mStatusQueue, hence its size of 2 while the first is in flight.
            request.requestStudyStatus("1001", "S01");
            request.requestStudyStatus("1001", "S11");
            request.requestStudyStatus("1001", "SFN");
            assertTrue(HttpJSONRequest.mIsStatusRequest);
            assertEquals(2, HttpJSONRequest.mStatusQueue.size());
            // Once the flag clears, the queue has drained and the server saw the three statuses in
            // the order they were asked for.
            TestSupport.waitFor(() -> !HttpJSONRequest.mIsStatusRequest);
            assertTrue(HttpJSONRequest.mStatusQueue.isEmpty());
            List<Map<String, String>> sent = server.requests();
            assertEquals(3, sent.size());
            assertEquals("S01", sent.get(0).get("in2"));
            assertEquals("S11", sent.get(1).get("in2"));
            assertEquals("SFN", sent.get(2).get("in2"));
            assertEquals("int", sent.get(2).get("out2"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void serverThatDoesNotAnswerIsTriedThreeTimesThenReportedAndTestModesSendNothing() throws Exception {
        AtomicInteger connections = new AtomicInteger();
        // Accepts each connection and closes it at once without answering, counting how many times
        // the client connected.
        try (ServerSocket silent = new ServerSocket(StudyServer.PORT)) {
            Thread acceptor = new Thread(() -> {
                while (true) {
                    try (Socket s = silent.accept()) {
                        connections.incrementAndGet();
                    } catch (Exception e) {
                        return;
                    }
                }
            });
            acceptor.start();
            // Set beforehand, so the false read below shows that the failure cleared it.
            Preferences.setServerRequestSuccess(app, true);
            Message reply = call(r -> r.requestNetworkUsed(handler, new String[] {"1001"}));
            // 201 is the failure reply, and it arrives after exactly three connections.
            assertEquals(201, reply.what);
            assertEquals(3, connections.get());
            assertFalse(serverRequestSuccess());

            // In this mode the reply is 201 at once with the caller's 57 in arg1, and the
            // connection count stays at 3, as checked at the end.
            ServiceCommon.IS_EXPERIENCES = true;
            request.requestAppVersion(handler, 57);
            TestSupport.waitFor(() -> !replies.isEmpty());
            assertEquals(1, replies.size());
            assertEquals(201, replies.get(0).what);
            assertEquals(57, replies.get(0).arg1);
            replies.clear();

            ServiceCommon.IS_EXPERIENCES = false;
            // In this mode the call neither connects nor replies; the sleep gives any background
            // thread time to act before both are checked.
            ServiceCommon.IS_CONTENTS_TEST = true;
            request.requestAppVersion(handler, 58);
            Thread.sleep(300);
            TestSupport.waitFor(() -> true);
            assertTrue(replies.isEmpty());
            assertEquals(3, connections.get());
        }
    }
}
