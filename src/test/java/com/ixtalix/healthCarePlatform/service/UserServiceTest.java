/*
 * Registers a new phone number and password through Backend and logs in with them. It then fetches
 * that user by Consts.userId and checks that both the returned mobile and Consts.phone equal the
 * registered number.
 */
package com.ixtalix.healthCarePlatform.service;

import static com.ixtalix.healthCarePlatform.Backend.call;
import static com.ixtalix.healthCarePlatform.Backend.users;
import static org.junit.Assert.assertEquals;

import com.ixtalix.healthCarePlatform.Backend;
import com.ixtalix.healthCarePlatform.Screens;
import com.ixtalix.healthCarePlatform.common.Consts;
import com.ixtalix.healthCarePlatform.model.MUser;

import org.junit.Test;

public class UserServiceTest extends Screens {

    @Test
    public void registersAndLogsIn() throws Exception {
        Backend.register("13800000001", "secret1");
        assertEquals("ok", Backend.login("13800000001", "secret1"));

        MUser held = (MUser) call(l -> users(l).getUserInfoById(Consts.userId));
        assertEquals("13800000001", held.mobile);
        assertEquals(Consts.phone, held.mobile);
    }
}
