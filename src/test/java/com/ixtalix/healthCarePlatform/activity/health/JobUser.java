package com.ixtalix.healthCarePlatform.activity.health;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.model.MUser;
import com.ixtalix.healthCarePlatform.service.OnResultListener;
import com.ixtalix.healthCarePlatform.service.UserService;

/** Registers and logs in a user of the stand-in backend, the way UserServiceTest does. */
final class JobUser {

    private JobUser() {
    }

    static void logIn(String mobile) throws Exception {
        final Object[] answer = new Object[1];
        UserService service = new UserService();
        service.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                throw new AssertionError(msg);
            }
        });
        service.getSecurityCode(mobile, 1, 0);
        Backend.await(() -> answer[0] != null);
        String code = ((MUser) answer[0]).securityCode;
        answer[0] = null;
        service.userRegister(mobile, "secret1", "secret1", code);
        Backend.await(() -> answer[0] != null);
        answer[0] = null;
        service.userLogin(mobile, "secret1", null);
        Backend.await(() -> answer[0] != null);
    }
}
