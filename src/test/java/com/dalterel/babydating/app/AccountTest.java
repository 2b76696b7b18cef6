package com.dalterel.babydating.app;

import android.app.Activity;

import com.dalterel.babydating.AppTestCase;
import com.dalterel.babydating.app.loginregister.LoginRegisterActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class AccountTest extends AppTestCase {

    @Test
    public void launchLoadsConfigAndOpensTheLanding() {
        Activity landing = launchApp();
        assertEquals(LoginRegisterActivity.class, landing.getClass());
        assertEquals(6, MyApplication.getInstance().getInterests().size());
        assertFalse(MyApplication.getInstance().getDistricts().isEmpty());
        assertEquals(3, MyApplication.getInstance().getRegions().size());
    }
}
