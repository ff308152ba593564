package eu.solvator.pubgtrading.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import eu.solvator.pubgtrading.app.setup.SetupActivity;

@RunWith(RobolectricTestRunner.class)
public class SmokeTmpTest {
    @Test
    public void firstStartOpensSetup() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupActivity.class.getName(), next.getComponent().getClassName());
        SetupActivity setup = Robolectric.buildActivity(SetupActivity.class, next).setup().get();
        assertNotNull(setup);
    }
}
