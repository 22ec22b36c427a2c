/*
 * A plain stand-in for the sign-in server, not the real one: it answers the library's six paths on
 * loopback, computing each answer from the JWT header and the body it is sent.
 *
 * Usage: EpassStubServer <port> [key] [additional-auth app id]
 * With a key, an EncrypteData body is decrypted with it and answered encrypted the same way.
 */

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garvotor.epassbase.api.EpassBaseSDK;
import com.garvotor.epassbase.bean.BaseResponse;
import com.garvotor.epassbase.bean.EncrypteData;
import com.garvotor.epasswork.bean.JwtDecodeData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class EpassStubServer {

    private final String key;
    private final String additionalAuthAppId;
    /** Apps each user has been given an AM token for, beside the app of the JWT. */
    private final Map<String, Set<String>> authApps = new ConcurrentHashMap<>();

    EpassStubServer(String key, String additionalAuthAppId) {
        this.key = key;
        this.additionalAuthAppId = additionalAuthAppId;
    }

    public static void main(String[] args) throws IOException {
        EpassStubServer stub = new EpassStubServer(args.length > 1 ? args[1] : null, args.length > 2 ? args[2] : null);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/epass-api/", stub::handle);
        server.start();
        System.out.println("EpassStubServer listening on http://127.0.0.1:" + args[0] + "/");
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject body = JSON.parseObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        boolean encrypted = key != null && body != null && body.containsKey("data");
        if (encrypted) {
            body = JSON.parseObject(EpassBaseSDK.Builder().decryt(body.getString("data"), key));
        }
        String path = exchange.getRequestURI().getPath();
        BaseResponse<Object> answer = answer(path, exchange.getRequestHeaders().getFirst("jwt"),
                body == null ? new JSONObject() : body);
        String text = answer == null ? null : JSON.toJSONString(answer);
        if (encrypted && text != null) {
            text = JSON.toJSONString(new EncrypteData(EpassBaseSDK.Builder().encryt(text, key)));
        }
        System.out.println(path + (encrypted ? " (encrypted)" : "") + " -> " + (answer == null ? "404" : answer.getCode()));
        byte[] out = text == null ? new byte[0] : text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(text == null ? 404 : 200, out.length == 0 ? -1 : out.length);
        try (OutputStream stream = exchange.getResponseBody()) {
            stream.write(out);
        }
    }

    private BaseResponse<Object> answer(String path, String jwt, JSONObject body) {
        JwtDecodeData claims = decode(jwt);
        if (claims == null || claims.getUserid() == null || claims.getAppid() == null) {
            return response("error.jwt.invalid", "JWT is missing or does not decode", null);
        }
        String userid = claims.getUserid();
        String appId = body.containsKey("ssoAppId") ? body.getString("ssoAppId") : body.getString("appId");
        if (appId != null && appId.equals(additionalAuthAppId)) {
            JSONObject auth = new JSONObject();
            auth.put("epsessionid", UUID.nameUUIDFromBytes((userid + ":" + appId).getBytes(StandardCharsets.UTF_8)).toString());
            auth.put("authList", "password,sms");
            auth.put("authedList", "password");
            auth.put("nextAuthType", "sms");
            return response("error.dispatchercenter.jwt.additional.auth", "app " + appId + " needs another step", auth);
        }
        Set<String> apps = authApps.computeIfAbsent(userid, user -> new TreeSet<>());
        apps.add(claims.getAppid());
        JSONObject data = new JSONObject();
        switch (path) {
            case "/epass-api/api/jwt/verify":
            case "/epass-api/jwt/verify":
                if (!claims.getAppid().equals(appId)) {
                    return response("error.jwt.app.mismatch", "JWT is for app " + claims.getAppid() + ", not " + appId, null);
                }
                data.put("userid", userid);
                data.put("appid", claims.getAppid());
                return response(BaseResponse.SUCCESS, "ok", data);
            case "/epass-api/api/v3/getChildUsersByApp":
                JSONArray children = new JSONArray();
                for (int i = 1; i <= 2; i++) {
                    JSONObject child = new JSONObject();
                    child.put("userid", userid + "." + appId + "." + i);
                    child.put("parentUserid", userid);
                    child.put("ssoAppId", appId);
                    children.add(child);
                }
                return response(BaseResponse.SUCCESS, "ok", children);
            case "/epass-api/api/v3/getAMToken":
                apps.add(appId);
                data.put("amToken", UUID.nameUUIDFromBytes((userid + ":" + appId).getBytes(StandardCharsets.UTF_8)).toString());
                data.put("userid", userid);
                data.put("appId", appId);
                return response(BaseResponse.SUCCESS, "ok", data);
            case "/epass-api/api/v3/outUserAndApp/getUserAuthAppList":
                return response(BaseResponse.SUCCESS, "ok", apps);
            case "/epass-api/api/v3/getEncryptedStringByApp":
                // Encrypted for the sub-app, with its id as the key.
                data.put("encryptedString", EpassBaseSDK.Builder().encryt(body.getString("encryptString"), appId));
                return response(BaseResponse.SUCCESS, "ok", data);
            default:
                return null;
        }
    }

    private static JwtDecodeData decode(String jwt) {
        String[] parts = jwt == null ? new String[0] : jwt.split("\\.");
        if (parts.length < 2) {
            return null;
        }
        try {
            byte[] payload = Base64.getDecoder().decode(parts[1].replace('-', '+').replace('_', '/'));
            return JSON.parseObject(new String(payload, StandardCharsets.UTF_8), JwtDecodeData.class);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static BaseResponse<Object> response(String code, String msg, Object data) {
        BaseResponse<Object> response = new BaseResponse<>();
        response.setCode(code);
        response.setMsg(msg);
        response.setData(data);
        return response;
    }
}
