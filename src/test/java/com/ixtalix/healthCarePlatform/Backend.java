package com.ixtalix.healthCarePlatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.function.Consumer;

/** Starts the stand-in backend for a test, lets the main looper run until the app has its answer, and asks it things. */
public final class Backend {

    private Backend() {
    }

    public static void start() throws Exception {
        backend.Server.start();
    }

    public static void stop() {
        backend.Server.stop();
    }

    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no answer from the backend");
    }

    /** Makes the service request and waits: the result, "ok" for none, or "error:" and the message. */
    public static Object call(Consumer<OnResultListener> request) throws Exception {
        final Object[] answer = new Object[1];
        request.accept(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                answer[0] = "error:" + msg;
            }
        });
        await(() -> answer[0] != null);
        return answer[0];
    }

    /** A UserService that answers the listener. */
    public static UserService users(OnResultListener listener) {
        UserService service = new UserService();
        service.setResultListener(listener);
        return service;
    }

    /** Registers the number through UserService, which leaves it logged in. */
    public static void register(String mobile, String password) throws Exception {
        MUser sent = (MUser) call(l -> users(l).getSecurityCode(mobile, 1, 0));
        assertEquals("ok", call(l -> users(l).userRegister(sent.userId, password, password, sent.securityCode)));
    }

    /** Registers the number with the password "secret1" and logs it in. */
    public static void logIn(String mobile) throws Exception {
        register(mobile, "secret1");
        assertEquals("ok", login(mobile, "secret1"));
    }

    public static Object login(String mobile, String password) throws Exception {
        return call(l -> users(l).userLogin(mobile, password, null));
    }

    /** The last SMS code the server sent to the number. */
    public static String sms(String mobile) throws Exception {
        return ((String[]) serverMap("smsCodes").get(mobile))[0];
    }

    /** The code drawn in the number's picture. */
    public static String picture(String mobile) throws Exception {
        return (String) serverMap("pictureCodes").get(mobile);
    }

    /** One of the server's tables or code maps. */
    public static Map<?, ?> serverMap(String name) throws Exception {
        Field api = backend.Server.class.getDeclaredField("api"), map = backend.Server.class.getDeclaredField(name);
        api.setAccessible(true);
        map.setAccessible(true);
        return (Map<?, ?>) map.get(api.get(null));
    }

    /** The address and the page the server serves there. */
    public static String served(String url) throws Exception {
        try (Scanner page = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return url + "\n" + page.useDelimiter("\\A").next();
        }
    }
}
