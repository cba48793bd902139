/*
 * Runs APIBase against a local JDK HttpServer that stores the last request body per path and
 * answers every request with the current status and reply. Actions are posted from the test thread
 * and sent over real sockets. Results come back on the main looper as Response objects or
 * FuseErrors, which is why await() keeps idling it. Tests check which paths got which action ids,
 * how actions batch, and how blocking, HTTP failures and bad XML reach each action's listener.
 */
package com.peltabex.mediation.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.peltabex.mediation.FuseError;
import com.peltabex.mediation.analytics.UserInfoManager;
import com.peltabex.mediation.api.parser.ResponseParser;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class APIBaseTest {
    /**
     * Two ads: the first has zones, a serve id, an impression beacon and an endcard script flagged
     * encoded. The second has only a non-numeric id.
     */
    public static final String XML = "<xml><ads><ad id=\"7\" zones=\"1,2\"><serve_id>s1</serve_id>"
            + "<beacons><beacon type=\"impression\"> http://b/i </beacon></beacons>"
            + "<endcard><script encoded=\"1\">PGI+aGk8L2I+</script></endcard></ad>"
            + "<ad id=\"x\"/></ads></xml>";

    private HttpServer server;
    /**
     * Read by the server thread on each request; tests change it before posting.
     */
    private int status = 200;
    private String reply = XML;
    /** The last request body for each path. */
    private final Map<String, String> bodies = Collections.synchronizedMap(new TreeMap<>());
    private final List<Response> responses = new ArrayList<>();
    private final List<FuseError> errors = new ArrayList<>();
    private APIBase api;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, which is read back below for the server URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // One handler serves every path. It reads the whole body first, then sends the reply with
        // its exact byte length.
        server.createContext("/", exchange -> {
            bodies.put(exchange.getRequestURI().getPath(),
                    new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        // Points the endpoints at this server so requests from api reach the handler above.
        Endpoint.setServerUrl("http://127.0.0.1:" + server.getAddress().getPort());
        // responses::add receives each parsed Response.
        api = new APIBase(RuntimeEnvironment.getApplication(), new RequestBuilder(new ResponseParser(), responses::add));
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private Action post(ActionType type) {
        HashMap<String, String> values = new HashMap<>();
        values.put("name", type.name());
        // errors::add is the action's error listener, so each failed action adds one FuseError.
        Action action = new Action(type, values, errors::add);
        api.postAction(action);
        return action;
    }

    /** Runs the main looper until the replies or errors expected have come back. */
    private void await(int count) throws InterruptedException {
        // Gives up after at most 500 rounds of 10 ms, about five seconds; the caller's assertions
        // then run anyway.
        for (int i = 0; i < 500 && responses.size() + errors.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * Concatenates the id of each JSON object in a request body, so actions 0, 2 and 4 read as
     * "024".
     */
    private static String ids(String body) throws Exception {
        JSONArray array = new JSONArray(body);
        StringBuilder ids = new StringBuilder();
        for (int i = 0; i < array.length(); i++) {
            ids.append(array.getJSONObject(i).getInt("id"));
        }
        return ids.toString();
    }

    @Test
    public void fiveQueueableActionsSendOneRequestPerEndpoint() throws Exception {
        // Ids are assigned in post order across endpoints: the EVENTs get 0, 2 and 4 and go to
        // /analytics, while the AD_EVENTs get 1 and 3 and go to /ads.
        Action first = post(ActionType.EVENT);
        post(ActionType.AD_EVENT);
        post(ActionType.EVENT);
        post(ActionType.AD_EVENT);
        // Idling mid-way still lets the fifth EVENT join the first analytics request, as the
        // single /analytics body shows.
        shadowOf(Looper.getMainLooper()).idle();
        post(ActionType.EVENT);
        await(2);

        assertEquals("024", ids(bodies.get("/analytics")));
        assertEquals("13", ids(bodies.get("/ads")));
        assertEquals(2, bodies.size());
        assertEquals(2, responses.size());
        // The two responses may arrive in either order, so the analytics one is found by its first
        // action.
        Response response = responses.get(0).requestActions.contains(first) ? responses.get(0) : responses.get(1);
        assertEquals(3, response.requestActions.size());
        assertTrue(response.requestDuration >= 0);
        // The two ads in XML yield one parameter set, and its encoded endcard script arrives
        // decoded.
        assertEquals(1, response.adAdapterParameters.length);
        assertEquals("<b>hi</b>", response.adAdapterParameters[0].endcard.get("script"));
        assertTrue(errors.isEmpty());
    }

    @Test
    public void nonQueueableActionFlushesEveryEndpoint() throws Exception {
        post(ActionType.EVENT);
        // START_SESSION is not queued and sends the pending EVENT along with it, each to its own
        // path, with ids 0 and 1.
        post(ActionType.START_SESSION);
        await(2);

        assertEquals("0", ids(bodies.get("/analytics")));
        assertEquals("1", ids(bodies.get("/session")));
    }

    @Test
    public void disabledAndOptedOutActionsAreBlockedAndNotNumbered() throws Exception {
        UserInfoManager userInfo = new UserInfoManager();
        userInfo.setOptOut(true);
        api.setUserInfoManager(userInfo);
        api.setActionEnabled(ActionType.AD_EVENT, false);
        post(ActionType.EVENT);
        post(ActionType.AD_EVENT);
        // Both are refused with BLOCKED at once, before any request is made.
        assertEquals(List.of(FuseError.BLOCKED, FuseError.BLOCKED), errors);

        // START_SESSION still goes out and gets id 0, so blocked actions take no id.
        post(ActionType.START_SESSION);
        // Three results are expected: two errors and one response.
        await(3);
        assertEquals(1, bodies.size());
        assertEquals("0", ids(bodies.get("/session")));
    }

    @Test
    public void serverErrorTellsEachActionListener() throws Exception {
        status = 500;
        // The two EVENTs fill a queue of size 2. The 500 reply then fails each one with
        // REQUEST_FAILED and yields no Response.
        api.setQueueSize(2);
        post(ActionType.EVENT);
        post(ActionType.EVENT);
        await(2);

        assertEquals(List.of(FuseError.REQUEST_FAILED, FuseError.REQUEST_FAILED), errors);
        assertTrue(responses.isEmpty());
    }

    @Test
    public void malformedReplyTellsEachActionListenerOfAParseError() throws Exception {
        // Truncated XML: the single START_SESSION gets XML_PARSE_ERROR.
        reply = "<xml><ads>";
        post(ActionType.START_SESSION);
        await(1);

        assertEquals(List.of(FuseError.XML_PARSE_ERROR), errors);
    }
}
