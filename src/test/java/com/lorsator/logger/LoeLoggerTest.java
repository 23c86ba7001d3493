/*
 * Tests that LoeLogger tells its environment listener which environment is chosen in
 * LoggerActivity and gives the saved choice to a listener set later. Of the expected "test",
 * "release", "release", the first entry arrives before any click, the second comes from clicking
 * the second option, and the third from setting the new listener.
 */
package com.lorsator.logger;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.RadioGroup;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoeLoggerTest {

    @Test
    public void environmentListenerGetsChosenEnvironment() throws Exception {
        LoeLogger logger = LoeLogger.INSTANCE;
        // the object outlives a test: start from no environments, whatever the app added before
        Field environments = LoeLogger.class.getDeclaredField("environments");
        // environments is read with get(null), so it is static; it is emptied through reflection
        // before init.
        environments.setAccessible(true);
        ((List<?>) environments.get(null)).clear();
        logger.init(RuntimeEnvironment.getApplication(), false);
        logger.addEnvironment("test");
        logger.addEnvironment("release");
        List<String> chosen = new ArrayList<>();
        logger.setOnEnvironmentListener(environment -> {
            chosen.add(environment.getType());
            return Unit.INSTANCE;
        });

        // Child 1 of the radio group is the second environment added, "release".
        LoggerActivity activity = Robolectric.buildActivity(LoggerActivity.class).setup().get();
        ((RadioGroup) activity.findViewById(R.id.loggerEnvironments)).getChildAt(1).performClick();
        // a listener set later starts from the saved choice
        logger.setOnEnvironmentListener(environment -> {
            chosen.add(environment.getType());
            return Unit.INSTANCE;
        });
        assertEquals(Arrays.asList("test", "release", "release"), chosen);
    }
}
