/*
 * Tests EpassWorkRequest's verifyJwt and getJwtString against ServerTest's MockWebServer: the
 * request sent, the case of no stored JWT and the case of a JWT with no payload. The listener
 * records each callback as success|data or status|message, and awaitResult returns the first one
 * once the main looper has run it.
 */
package com.garvotor.epasswork;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garvotor.epassbase.sp.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class EpassWorkRequestTest extends ServerTest {

    private final EpassWorkRequest.RequestListener listener = new EpassWorkRequest.RequestListener() {
        @Override
        public void onSuccess(Object responseStr) {
            results.add("success|" + responseStr);
        }

        @Override
        public void onCodeError(String status, String message) {
            results.add(status + "|" + message);
        }
    };

    @Test
    public void verifyJwtPostsAppIdAndJwt() throws Exception {
        SPUtils.put(context, "bambooclound_jwt", JWT);
        // Queued before the call, since MockWebServer hands queued answers to incoming requests in
        // order.
        answer("{\"code\":\"0\",\"data\":{\"userid\":\"u1\"}}");
        EpassWorkRequest.get().verifyJwt(context, listener);

        assertEquals("success|{\"userid\":\"u1\"}", awaitResult());
        RecordedRequest request = server.takeRequest();
        // This class's verify path has no /api segment, unlike EpassWorkSDK's, which
        // EpassWorkSDKTest expects at /epass-api/api/jwt/verify.
        assertEquals("/epass-api/jwt/verify", request.getPath());
        JSONObject body = JSON.parseObject(request.getBody().readUtf8());
        assertEquals("app1", body.getString("appId"));
        assertEquals(JWT, body.getString("jwt"));
    }

    @Test
    public void verifyJwtWithoutJwtShowsAToastAndCallsNothing() throws Exception {
        // No JWT is stored in this test, so verifyJwt must toast and return with no callback and
        // no request.
        EpassWorkRequest.get().verifyJwt(context, listener);

        assertEquals("当前内部无JWT数据，未登录，需要登录后才能调用此接口", ShadowToast.getTextOfLatestToast());
        assertTrue(results.isEmpty());
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void verifyJwtDecodesThePayloadBeforeSending() {
        SPUtils.put(context, "bambooclound_jwt", "not-a-jwt");
        try {
            // The ArrayIndexOutOfBoundsException for a JWT with no dot-separated payload must
            // leave verifyJwt itself, before any request is made.
            EpassWorkRequest.get().verifyJwt(context, listener);
            fail();
        } catch (ArrayIndexOutOfBoundsException expected) {
            assertEquals(0, server.getRequestCount());
        }
    }

    @Test
    public void getJwtStringGivesTheJwtOrEmptyWithAToast() {
        assertEquals("", EpassWorkRequest.get().getJwtString(context));
        assertEquals("当前内部无JWT数据，未登录，需要登录后才能调用此接口", ShadowToast.getTextOfLatestToast());
        SPUtils.put(context, "bambooclound_jwt", JWT);
        assertEquals(JWT, EpassWorkRequest.get().getJwtString(context));
    }
}
