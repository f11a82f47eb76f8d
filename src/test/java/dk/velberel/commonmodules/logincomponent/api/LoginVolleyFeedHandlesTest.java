/*
 * Exercises LoginVolleyFeedHandles against the HTTP API at TestApi.baseUrl(). Each call is given a
 * TestApi.Result, and await() on it returns that result with its response, error and status filled
 * in. Tests that need a session log in through postLogin first, and later calls in the same test
 * rely on the session held by LoginVolleySingleton. The one-time code test captures System.out,
 * where the server prints codes. One test starts its own HttpServer so it controls the exact reply
 * body.
 */
package dk.velberel.commonmodules.logincomponent.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import dk.velberel.commonmodules.logincomponent.TestApi;
import dk.velberel.commonmodules.logincomponent.TestApi.Result;
import dk.velberel.commonmodules.logincomponent.models.profile.EmployeeProfile;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginVolleyFeedHandlesTest {
    private LoginVolleyFeedHandles handles;

    /**
     * Each test gets fresh handles, bound to the application context and base URL, after app meta
     * has been set.
     */
    @Before
    public void setUp() throws Exception {
        TestApi.setAppMeta();
        handles = new LoginVolleyFeedHandles(RuntimeEnvironment.getApplication(), TestApi.baseUrl());
    }

    @Test
    public void passwordReset() throws Exception {
        Result<String> known = new Result<>();
        handles.getPasswordReset("anna", known);
        assertEquals("A password reset link was sent to the e-mail of anna", known.await().response);
        Result<String> unknown = new Result<>();
        handles.getPasswordReset("nobody", unknown);
        assertEquals(404, unknown.await().status);
        // For a password reset the error holds the raw JSON reply body. This differs from
        // postLogin in the last test, where the error is the Message text alone.
        assertEquals("{\"Message\":\"Unknown user\"}", unknown.error);
        // App meta is cleared on the shared singleton to show the reset request does not depend on
        // it; the same reply text as before is expected.
        LoginVolleySingleton.getInstance().setAppMeta(null);
        Result<String> withoutAppMeta = new Result<>();
        handles.getPasswordReset("anna", withoutAppMeta);
        assertEquals(known.response, withoutAppMeta.await().response);
    }

    @Test
    public void instanceGuidApprovalAndPincodeThenPincodeLogin() throws Exception {
        Result<String> noSession = new Result<>();
        handles.getInstanceGuid(noSession);
        assertEquals(401, noSession.await().status);
        login("bo", "secret2");
        Result<String> guid = new Result<>();
        handles.getInstanceGuid(guid);
        assertNotNull(guid.await().response);
        Result<String> approval = new Result<>();
        // The approval names user 12 and the GUID just issued. The server accepts it only when the
        // id is the logged-in user's and the server itself issued that GUID, so a null error means
        // both conditions held.
        handles.postInstanceGuid(12, "photo", guid.response, approval);
        assertNull(approval.await().error);
        Result<String> pincode = new Result<>();
        // The server answers this with 204 and no body, so the success text is produced by the
        // handle, not sent by the server.
        handles.putPincode("5678", pincode);
        assertEquals("SetPincode - Success", pincode.await().response);
        Result<String> pincodeLogin = new Result<>();
        // A pincode logon needs both the new pincode and an approved GUID; reusing guid.response
        // ties the earlier steps to this one.
        handles.postLogin("bo", "5678", true, guid.response, pincodeLogin);
        assertEquals("logged in", pincodeLogin.await().response);
    }

    @Test
    public void jsonObjectReplyReachesTheListenerAsText() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress() to
        // build the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply is a JSON object, where the regular server sends 204 with no body for
            // approvals. This checks that the handle passes an object reply to the listener as its
            // text.
            byte[] reply = "{\"Approved\":true}".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            Result<String> approval = new Result<>();
            new LoginVolleyFeedHandles(RuntimeEnvironment.getApplication(), "http://127.0.0.1:" + server.getAddress().getPort())
                    .postInstanceGuid(12, "photo", "guid", approval);
            assertEquals("{\"Approved\":true}", approval.await().response);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void twoStepChallenge() throws Exception {
        // Output is redirected into a buffer while the challenge is posted and restored in
        // finally. Awaiting inside the try matters: the server prints the code before it sends its
        // 204, so once the reply is in, the code is in the buffer.
        PrintStream console = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        Result<String> challenge = new Result<>();
        try {
            handles.postChallenge("anna", "secret1", false, challenge);
            challenge.await();
        } finally {
            System.setOut(console);
        }
        assertNull(challenge.error);
        Matcher code = Pattern.compile("One-time code for anna: (\\d+)").matcher(printed.toString());
        assertTrue(code.find());

        Result<String> wrong = new Result<>();
        // Prefixing "x" makes the code wrong without replacing the one the server remembers. The
        // server answers 401, and the handle shows a log-out toast.
        handles.putChallenge("anna", "secret1", "x" + code.group(1), wrong);
        assertEquals(401, wrong.await().status);
        assertEquals("Log user out", ShadowToast.getTextOfLatestToast());
        Result<String> right = new Result<>();
        // A failed attempt leaves the stored code in place, so the correct code still succeeds;
        // the server then removes it.
        handles.putChallenge("anna", "secret1", code.group(1), right);
        assertEquals("logged in", right.await().response);
        assertNotNull(LoginVolleySingleton.getInstance().getToken());
    }

    @Test
    public void employeeMeNeedsASession() throws Exception {
        // Without a login there is no token in the request, so the server's session check fails.
        // The typed profile result must still carry the 401 status.
        Result<EmployeeProfile> noSession = new Result<>();
        handles.getEmployeeMe(noSession);
        assertEquals(401, noSession.await().status);
        login("anna", "secret1");
        Result<EmployeeProfile> me = new Result<>();
        handles.getEmployeeMe(me);
        assertEquals("anna", me.await().response.getUsername());
        assertEquals(4, me.response.getPincodeLength());
        assertEquals(2, me.response.getInstitutions().length);
    }

    @Test
    public void refusedLoginReportsTheServersMessage() throws Exception {
        Result<String> refused = new Result<>();
        // Pincode off and a null GUID make this a password logon.
        handles.postLogin("anna", "wrong", false, null, refused);
        assertEquals("Wrong username or password", refused.await().error);
        assertEquals(401, refused.status);
    }

    /**
     * Shared login step; the session it opens stays in place for the rest of the calling test.
     */
    private void login(String username, String password) throws Exception {
        Result<String> login = new Result<>();
        handles.postLogin(username, password, false, null, login);
        assertEquals("logged in", login.await().response);
    }
}
