/*
 * An app's part, run under Robolectric as the Android host: it stores the settings given as
 * -Dexample.* properties, then calls every public call of EpassWorkSDK and EpassWorkRequest and
 * prints what each gives. Not one of the tests: the README gives the command that runs it.
 */

import android.content.Context;
import android.os.Looper;

import com.garvotor.epassbase.sp.SPUtils;
import com.garvotor.epasswork.EpassWorkRequest;
import com.garvotor.epasswork.EpassWorkSDK;
import com.garvotor.epasswork.callback.RequestListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric so the Context, SharedPreferences, main Looper and Toast calls work on a
 * plain JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class EpassWorkExample {

    /**
     * Callbacks printed so far; call compares it with the count taken before its call.
     */
    private int callbacks;

    @Test
    public void run() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // EpassBaseSDK.getAPi gives this URL to Retrofit as the base, which must end in a slash.
        SPUtils.put(context, "bambooclound_base_url", System.getProperty("example.url", "http://127.0.0.1:8090/"));
        SPUtils.put(context, "bambooclound_app_id", System.getProperty("example.appId", "app1"));
        SPUtils.put(context, "bambooclound_key_encrypt", System.getProperty("example.key", ""));
        // Stored as a Boolean because SPUtils.isEncrytContent reads this key with getBoolean;
        // Boolean.getBoolean is true only when the property equals true, ignoring case.
        SPUtils.put(context, "bambooclound_encryt_content", Boolean.getBoolean("example.encrypt"));
        String jwt = System.getProperty("example.jwt", "");
        String subAppId = System.getProperty("example.subAppId", "app2");

        EpassWorkSDK sdk = EpassWorkSDK.Builder();
        // Without -Dexample.jwt, EpassWorkSDKTest expects each SDK call below to answer
        // onCodeError with code NoJwt and send nothing.
        if (!jwt.isEmpty()) {
            sdk.setJwtString(context, jwt);
        }
        System.out.println("EpassWorkSDK.getJwtString: " + sdk.getJwtString(context));
        call("EpassWorkSDK.verifyJwt", listener -> sdk.verifyJwt(context, listener));
        call("EpassWorkSDK.querySubAccount", listener -> sdk.querySubAccount(context, subAppId, listener));
        call("EpassWorkSDK.getAmToken", listener -> sdk.getAmToken(context, subAppId, listener));
        call("EpassWorkSDK.getAuthAppList", listener -> sdk.getAuthAppList(context, listener));
        call("EpassWorkSDK.getEncryptString", listener -> sdk.getEncryptString(context, subAppId, "hello", listener));

        // With no JWT stored, getJwtString gives empty text and shows a toast, which is printed
        // beside it.
        System.out.println("EpassWorkRequest.getJwtString: " + EpassWorkRequest.get().getJwtString(context)
                + " (toast: " + ShadowToast.getTextOfLatestToast() + ")");
        // Cleared so the toast check in call's loop and the one below see only a toast from
        // verifyJwt.
        ShadowToast.reset();
        // EpassWorkRequest has its own listener type, so this adapter forwards to the one that
        // call counts.
        call("EpassWorkRequest.verifyJwt", listener -> EpassWorkRequest.get().verifyJwt(context, new EpassWorkRequest.RequestListener() {
            @Override
            public void onSuccess(Object responseStr) {
                listener.onSuccess(responseStr);
            }

            @Override
            public void onCodeError(String status, String message) {
                listener.onCodeError(status, message);
            }
        }));
        // With no JWT, verifyJwt shows this toast and calls no listener.
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("EpassWorkRequest.verifyJwt toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Makes one call and runs the main looper until its callback has printed, for at most ten seconds. */
    private void call(String name, Consumer<RequestListener> call) throws InterruptedException {
        int before = callbacks;
        call.accept(new RequestListener() {
            @Override
            public void onSuccess(Object response) {
                System.out.println(name + " onSuccess: " + response);
                callbacks++;
            }

            @Override
            public void onCodeError(String code, String msg) {
                System.out.println(name + " onCodeError: " + code + " / " + msg);
                callbacks++;
            }
        });
        // A toast also ends the wait, because EpassWorkRequest's no-JWT case answers only that
        // way; each round runs the main looper's posted tasks and sleeps 10 ms.
        for (int i = 0; i < 1000 && callbacks == before && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
