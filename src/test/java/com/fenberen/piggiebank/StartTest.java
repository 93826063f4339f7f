/*
 * Checks that a fresh launch through AppStart under the Robolectric runner leaves LoginActivity as
 * the top activity that launch returns.
 */
package com.fenberen.piggiebank;

import android.app.Activity;

import com.fenberen.piggiebank.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsLoginWhenNobodyIsLoggedIn() {
        Activity top = AppStart.launch();
        assertEquals(LoginActivity.class, top.getClass());
    }
}
