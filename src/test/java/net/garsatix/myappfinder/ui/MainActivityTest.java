package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import net.garsatix.myappfinder.TestDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsInstalledApps() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        MainActivity activity = TestDevice.startMain(2).get();
        List<String> labels = TestDevice.shownLabels(activity);
        assertTrue(labels.toString(), labels.contains("Mail"));
        assertTrue(labels.toString(), labels.contains("Camera"));
    }
}
