/*
 * Tests EpassWorkSDK against ServerTest's MockWebServer: each call's path, body and jwt header,
 * the no-JWT answer, server codes, network failure and encrypted mode. Most tests store a JWT with
 * setJwtString, queue an answer, make one call and read the first recorded callback through
 * awaitResult. The bambooclound_body_is_check_session flag must be true while a call is in flight
 * and false once its callback has run.
 */
package com.garvotor.epasswork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epasswork.callback.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EpassWorkSDKTest extends ServerTest {

    /**
     * Records each callback as success|response or code|msg, the forms the assertions compare.
     */
    private final RequestListener listener = new RequestListener() {
        @Override
        public void onSuccess(Object response) {
            results.add("success|" + response);
        }

        @Override
        public void onCodeError(String code, String msg) {
            results.add(code + "|" + msg);
        }
    };

    /**
     * Read with a Boolean default, so SPUtils.get uses getBoolean, and a key that was never stored
     * reads as false.
     */
    private boolean checkingSession() {
        return (Boolean) SPUtils.get(context, "bambooclound_body_is_check_session", false);
    }

    @Test
    public void setJwtStringStoresWhatGetJwtStringReads() {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        assertEquals(JWT, EpassWorkSDK.Builder().getJwtString(context));
        // A null JWT must read back as empty text, the same as having none.
        EpassWorkSDK.Builder().setJwtString(context, null);
        assertEquals("", EpassWorkSDK.Builder().getJwtString(context));
    }

    @Test
    public void verifyJwtPostsAppIdAndJwtAndClearsTheSessionFlag() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"0\",\"msg\":\"ok\",\"data\":{\"userid\":\"u1\"}}");
        EpassWorkSDK.Builder().verifyJwt(context, listener);
        // Checked right after the call returns, before the looper has run the answer, so the flag
        // must be set synchronously.
        assertTrue(checkingSession());

        assertEquals("success|{\"userid\":\"u1\"}", awaitResult());
        // Once the callback has run, the flag must be cleared again.
        assertFalse(checkingSession());
        RecordedRequest request = server.takeRequest();
        // The SDK's verify path carries an /api segment, unlike EpassWorkRequest's
        // /epass-api/jwt/verify.
        assertEquals("/epass-api/api/jwt/verify", request.getPath());
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        assertEquals("app1", body.getString("appId"));
        assertEquals(JWT, body.getString("jwt"));
    }

    @Test
    public void everyCallWithoutJwtAnswersNoJwtAndSendsNothing() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, "");
        EpassWorkSDK.Builder().verifyJwt(context, listener);
        EpassWorkSDK.Builder().querySubAccount(context, "sso1", listener);
        EpassWorkSDK.Builder().getAmToken(context, "app1", listener);
        EpassWorkSDK.Builder().getAuthAppList(context, listener);
        EpassWorkSDK.Builder().getEncryptString(context, "app1", "text", listener);

        // The five results are counted without awaitResult, so each no-JWT answer must be
        // delivered before its method returns.
        assertEquals(5, results.size());
        for (String result : results) {
            assertTrue(result, result.startsWith("NoJwt|"));
        }
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void querySubAccountSendsSsoAppIdWithTheJwtHeader() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"0\",\"data\":[{\"userid\":\"c1\"}]}");
        EpassWorkSDK.Builder().querySubAccount(context, "sso1", listener);

        assertEquals("success|[{\"userid\":\"c1\"}]", awaitResult());
        RecordedRequest request = server.takeRequest();
        assertEquals("/epass-api/api/v3/getChildUsersByApp", request.getPath());
        // Compared as exact text, so the body may hold no field but ssoAppId.
        assertEquals("{\"ssoAppId\":\"sso1\"}", request.getBody().readUtf8());
        // This is the header that the interceptor built in EpassBaseSDK.getAPi adds from the
        // stored JWT.
        assertEquals(JWT, request.getHeader("jwt"));
    }

    @Test
    public void getAmTokenSendsAppId() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"0\",\"data\":\"am-token\"}");
        EpassWorkSDK.Builder().getAmToken(context, "app2", listener);

        assertEquals("success|am-token", awaitResult());
        RecordedRequest request = server.takeRequest();
        assertEquals("/epass-api/api/v3/getAMToken", request.getPath());
        assertEquals("{\"appId\":\"app2\"}", request.getBody().readUtf8());
        assertEquals(JWT, request.getHeader("jwt"));
    }

    @Test
    public void getAuthAppListSendsAnEmptyObject() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"0\",\"data\":[\"app1\"]}");
        EpassWorkSDK.Builder().getAuthAppList(context, listener);

        assertEquals("success|[\"app1\"]", awaitResult());
        RecordedRequest request = server.takeRequest();
        assertEquals("/epass-api/api/v3/outUserAndApp/getUserAuthAppList", request.getPath());
        // Even with no arguments the call must post a JSON body, the empty object.
        assertEquals("{}", request.getBody().readUtf8());
        assertEquals(JWT, request.getHeader("jwt"));
    }

    @Test
    public void getEncryptStringPassesOnlyTheEncryptedString() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        // The extra key other shows that only the encryptedString value, not the whole data
        // object, must reach onSuccess.
        answer("{\"code\":\"0\",\"data\":{\"encryptedString\":\"secret\",\"other\":1}}");
        EpassWorkSDK.Builder().getEncryptString(context, "app2", "text", listener);

        assertEquals("success|secret", awaitResult());
        RecordedRequest request = server.takeRequest();
        assertEquals("/epass-api/api/v3/getEncryptedStringByApp", request.getPath());
        // Parsed rather than compared as text, so the order of the three keys doesn't matter.
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        assertEquals("app2", body.getString("appId"));
        assertEquals(JWT, body.getString("jwt"));
        assertEquals("text", body.getString("encryptString"));
    }

    @Test
    public void aCallChainedFromACallbackKeepsTheSessionFlagUntilItEnds() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"0\",\"data\":\"am-token\"}");
        // The second call starts inside the first call's callback; its request then waits at
        // MockWebServer, whose queue stays empty until the second answer is enqueued below.
        EpassWorkSDK.Builder().getAmToken(context, "app1", new RequestListener() {
            @Override
            public void onSuccess(Object response) {
                EpassWorkSDK.Builder().getAuthAppList(context, listener);
                results.add("chained");
            }

            @Override
            public void onCodeError(String code, String msg) {
                results.add(code + "|" + msg);
            }
        });

        assertEquals("chained", awaitResult());
        // The first call has ended but the chained one is still waiting, so the flag must stay
        // set.
        assertTrue(checkingSession());
        // Cleared so awaitResult returns the second call's callback, not the recorded chained.
        results.clear();
        answer("{\"code\":\"0\",\"data\":[\"app1\"]}");
        assertEquals("success|[\"app1\"]", awaitResult());
        assertFalse(checkingSession());
    }

    @Test
    public void serverErrorCodeReachesOnCodeErrorAndClearsTheSessionFlag() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"error.jwt.invalid\",\"msg\":\"bad jwt\"}");
        EpassWorkSDK.Builder().verifyJwt(context, listener);

        // Any code but 0 must reach onCodeError with the server's own code and msg.
        assertEquals("error.jwt.invalid|bad jwt", awaitResult());
        assertFalse(checkingSession());
    }

    @Test
    public void additionalAuthCodeGivesNextAuthType() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        answer("{\"code\":\"error.dispatchercenter.jwt.additional.auth\",\"msg\":\"more\","
                + "\"data\":{\"epsessionid\":\"s1\",\"authList\":\"pwd,sms\",\"authedList\":\"pwd\",\"nextAuthType\":\"sms\"}}");
        EpassWorkSDK.Builder().getAmToken(context, "app1", listener);

        // For this code the listener's message must be nextAuthType from data, sms here, not the
        // answer's msg, more.
        assertEquals("error.dispatchercenter.jwt.additional.auth|sms", awaitResult());
    }

    @Test
    public void networkFailureGivesTheExceptionMessageAsCodeAndMessage() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        // With the server shut down the connection is refused, so the call fails before any answer
        // arrives.
        server.shutdown();
        EpassWorkSDK.Builder().getAuthAppList(context, listener);

        String result = awaitResult();
        String[] parts = result.split("\\|");
        assertTrue(result, parts[0].startsWith("Failed to connect"));
        // Code and message must both be the exception's message, so splitting on the bar gives two
        // equal halves, each starting with Failed to connect.
        assertEquals(parts[0], parts[1]);
        assertFalse(checkingSession());
    }

    @Test
    public void encryptedModeSendsAndReadsEncrypteData() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        SPUtils.put(context, "bambooclound_encryt_content", true);
        SPUtils.put(context, "bambooclound_key_encrypt", "k1");
        // Built the way the client reads an answer: the plain JSON encrypted with the same key k1
        // and wrapped as the data of an EncrypteData.
        String answer = EpassBaseSDK.Builder().encryt("{\"code\":\"0\",\"data\":[{\"userid\":\"c1\"}]}", "k1");
        answer("{\"data\":\"" + answer + "\"}");
        EpassWorkSDK.Builder().querySubAccount(context, "sso1", listener);

        assertEquals("success|[{\"userid\":\"c1\"}]", awaitResult());
        String sent = JSON.parseObject(server.takeRequest().getBody().readUtf8()).getString("data");
        // The sent body must be an EncrypteData whose data decrypts with k1 to exactly the plain
        // body that the unencrypted test expects.
        assertEquals("{\"ssoAppId\":\"sso1\"}", EpassBaseSDK.Builder().decryt(sent, "k1"));
    }

    @Test
    public void encryptedAnswerThatDoesNotDecryptFails() throws Exception {
        EpassWorkSDK.Builder().setJwtString(context, JWT);
        SPUtils.put(context, "bambooclound_encryt_content", true);
        SPUtils.put(context, "bambooclound_key_encrypt", "k1");
        // Encrypted with a different key, so decrypting with k1 fails and reaches the listener as
        // a failure.
        answer("{\"data\":\"" + EpassBaseSDK.Builder().encryt("{\"code\":\"0\"}", "other") + "\"}");
        EpassWorkSDK.Builder().getAmToken(context, "app1", listener);

        String result = awaitResult();
        // EpassBaseSDK.decryt wraps the error in an IllegalStateException, whose message is the
        // cause's toString, so the code starts with the cause's class name.
        assertTrue(result, result.startsWith("javax.crypto.BadPaddingException"));
    }
}
