/*
 * Renders the main screen once four installed apps are listed, saves it as a PNG and prints the
 * shown labels. It asserts nothing, so it fails only if the list never reaches four rows or the
 * file cannot be written.
 */
package net.garsatix.myappfinder;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import net.garsatix.myappfinder.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The app's start in its host: the launcher activity from the manifest on a device stand-in with
 * a few installed apps. Writes target/main-screen.png and prints what the list shows. Run with
 * mvn -B test -Dtest=MainScreenStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainScreenStart {

    @Test
    public void start() throws IOException {
        TestDevice.install("com.example.mail", "Mail");
        TestDevice.install("com.example.camera", "Camera");
        TestDevice.install("com.example.maps", "Maps");
        TestDevice.install("com.example.kakao", "카카오톡");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestDevice.runStartedServices();
        // At least four, so extra rows do not stall the wait.
        TestDevice.waitFor(() -> TestDevice.shownLabels(activity).size() >= 4);

        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; NATIVE graphics mode makes draw paint
        // real pixels into it.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and target must already exist there, as
        // it does once Maven has compiled the tests.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> labels = TestDevice.shownLabels(activity);
        System.out.println("Main screen list (" + labels.size() + "): " + labels);
        System.out.println("Screenshot: target/main-screen.png");
    }
}
