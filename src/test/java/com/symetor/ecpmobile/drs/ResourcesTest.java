/*
 * Checks, under Robolectric, that the application's app_name string resolves through the generated
 * R class to the expected text, so app resources are packaged for tests.
 */
package com.symetor.ecpmobile.drs;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {
    @Test
    public void appResourcesLoadThroughGeneratedR() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("DRS", context.getString(R.string.app_name));
    }
}
