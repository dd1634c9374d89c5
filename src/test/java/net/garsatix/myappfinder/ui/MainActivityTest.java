package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;


import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.service.ComponentSyncService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startListsInstalledApps() {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        ComponentSyncService.resetLastSyncTime(); // a static kept from the sandbox's earlier tests
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestDevice.runStartedServices();
        MainActivity activity = controller.get();
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).size() >= 2);
        List<String> labels = TestDevice.shownLabels(activity);
        assertTrue(labels.toString(), labels.contains("Mail"));
        assertTrue(labels.toString(), labels.contains("Camera"));
    }
}
