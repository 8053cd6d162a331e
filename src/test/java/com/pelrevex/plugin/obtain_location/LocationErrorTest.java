/*
 * Runs getOnceLocation with permission granted but no fix fed, and checks that the single answer
 * is AMap's error 13 with location false.
 */
package com.pelrevex.plugin.obtain_location;

import static org.junit.Assert.assertEquals;

import com.alibaba.fastjson.JSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Apart from LocationModuleTest: AMap keeps the last fix of the process and would answer with it. */
@RunWith(RobolectricTestRunner.class)
public class LocationErrorTest {

    @Test
    public void aMissingFixIsAnsweredWithAMapsError() throws Exception {
        Host host = new Host();
        Host.Callback callback = new Host.Callback();
        host.module.getOnceLocation(null, callback);
        host.answerPermissions(true);
        // Because the expected answer is error 13, the wait runs all 60 rounds before returning
        // it.
        JSONObject answer = host.awaitAnswer(callback, null);

        assertEquals(1, callback.answers.size());
        assertEquals(false, answer.get("location"));
        assertEquals("定位失败，错误[13]：定位失败，由于未获得WIFI列表和基站信息，且GPS当前不可用。", answer.getString("data"));
    }
}
