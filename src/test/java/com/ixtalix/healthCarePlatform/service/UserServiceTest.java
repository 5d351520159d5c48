package com.ixtalix.healthCarePlatform.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.model.MUser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserServiceTest {

    private final Object[] answer = new Object[1];

    private UserService service() {
        answer[0] = null;
        UserService service = new UserService();
        service.setResultListener(new OnResultListener() {
            @Override
            public void onSuccess(Object result) {
                answer[0] = result == null ? "ok" : result;
            }

            @Override
            public void onError(String msg) {
                answer[0] = new Exception(msg);
            }
        });
        return service;
    }

    private Object await() throws Exception {
        Backend.await(() -> answer[0] != null);
        return answer[0];
    }

    @Before
    public void setUp() throws Exception {
        Backend.start();
    }

    @After
    public void tearDown() {
        Backend.stop();
    }

    @Test
    public void registersAndLogsIn() throws Exception {
        service().getSecurityCode("13800000001", 1, 0);
        MUser sent = (MUser) await();
        service().userRegister("13800000001", "secret1", "secret1", sent.securityCode);
        assertEquals("ok", await());

        service().userLogin("13800000001", "wrong1", null);
        assertEquals(Exception.class, await().getClass());
        service().userLogin("13800000001", "secret1", null);
        assertEquals("ok", await());
        assertNotNull(Consts.token);

        service().getUserInfoById(Consts.userId);
        MUser held = (MUser) await();
        assertEquals("13800000001", held.mobile);
    }
}
