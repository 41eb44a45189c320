/*
 * Checks that the reflection helper writes a private field and runs a private no-argument method,
 * each looked up by its name on a private nested class.
 */
package com.jieli.component.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 6: setting a private field and calling a private no-argument method by name.
 */
@RunWith(RobolectricTestRunner.class)
public class ReflectHelperTest {

    /**
     * Both members are private, so the helper can reach them only through reflection; calls counts
     * the runs of call().
     */
    private static class Target {
        private String name;
        private int calls;

        private void call() {
            calls++;
        }
    }

    @Test
    public void setsAPrivateFieldAndCallsAPrivateMethod() throws Exception {
        Target target = new Target();
        ReflectHelper.setFieldValueByName(target, "name", "set");
        ReflectHelper.invokeMethodByName(target, "call");
        assertEquals("set", target.name);
        assertEquals(1, target.calls);
    }
}
