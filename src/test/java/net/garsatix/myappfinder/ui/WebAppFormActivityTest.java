/*
 * Robolectric tests, with native graphics so bitmaps hold real pixels, of the form that turns
 * shared text into a saved web app. The first test serves a page through PageServer and its
 * favicon through a JDK HttpServer on loopback. It then shares text containing the link and
 * follows it through title extraction, icon fetch and preview, saving through WebAppFiles, search
 * on the main screen and opening in a browser. The second test covers text without a link, a page
 * load that fails with a retry dialog, the fallback letter icon and title checks. Both servers are
 * stopped in finally.
 */
package net.garsatix.myappfinder.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import net.garsatix.myappfinder.R;
import net.garsatix.myappfinder.TestDevice;
import net.garsatix.myappfinder.data.WebAppFiles;

import local.web.PageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebAppFormActivityTest {

    @Test
    public void sharedLinkIsSavedWithPageIconSearchedAndOpened() throws Exception {
        TestDevice.installBrowser();
        // The page's icon link names a 32x32 green favicon without a file extension, so it is measured.
        Bitmap favicon = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        favicon.eraseColor(Color.GREEN);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        favicon.compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 makes the system pick a free port, which is read back through getAddress when the
        // page is written.
        HttpServer icons = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        icons.createContext("/favicon", exchange -> {
            // The declared length is the exact PNG size, so the body is sent with a fixed length.
            exchange.sendResponseHeaders(200, png.size());
            exchange.getResponseBody().write(png.toByteArray());
            exchange.close();
        });
        icons.start();
        PageServer pages = new PageServer();
        String link = pages.start() + "/news";
        pages.put(link, "<html><head><link rel=\"icon\" href=\"http://127.0.0.1:"
                + icons.getAddress().getPort() + "/favicon\"></head><body></body></html>");
        try {
            Intent share = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, "Daily news " + link);
            // The share intent resolves to this form, so a text/plain SEND is routed to it.
            assertEquals(WebAppFormActivity.class.getName(), TestDevice.context().getPackageManager()
                    .resolveActivity(share, 0).activityInfo.name);
            WebAppFormActivity form = Robolectric.buildActivity(WebAppFormActivity.class, share).setup().get();
            // The text before the link becomes the title, without the trailing space.
            assertEquals("Daily news", ((EditText) form.findViewById(android.R.id.title)).getText().toString());
            ImageView preview = (ImageView) form.findViewById(android.R.id.icon);
            // The preview is polled until it holds a bitmap whose corner pixel is green: the
            // fetched favicon, not a drawn letter icon.
            TestDevice.waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                    && ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0) == Color.GREEN);
            shadowOf(form).clickMenuItem(R.id.action_submit);
            // Submitting finishes the form only after saving, so the finish is awaited.
            TestDevice.waitFor(form::isFinishing);
            // The icon file is looked up by the link, and the saved pixel must still be green.
            Bitmap saved = BitmapFactory.decodeFile(WebAppFiles.getIconFile(form, link).getPath());
            assertEquals(Color.GREEN, saved.getPixel(0, 0));
            // The save started a service that has to run before the main screen's search can find
            // the app.
            TestDevice.runStartedServices();

            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            ((EditText) main.findViewById(android.R.id.input)).setText("daily");
            TestDevice.waitFor(() -> TestDevice.shownLabels(main).contains("Daily news"));
            ((ViewGroup) main.findViewById(android.R.id.list)).getChildAt(0).performClick();
            // Tapping the row opens the link with ACTION_VIEW in the installed browser.
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals(link, opened.getDataString());
        } finally {
            pages.stop();
            icons.stop(0);
        }
    }

    @Test
    public void textWithoutLinkClosesEmptyTitleShakesFailedLoadOffersRetry() throws Exception {
        WebAppFormActivity noLink = Robolectric.buildActivity(WebAppFormActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_TEXT, "no link here")).setup().get();
        // Text with no link closes the form at once and shows link_not_found.
        assertTrue(noLink.isFinishing());
        assertEquals(noLink.getString(R.string.link_not_found), ShadowToast.getTextOfLatestToast());

        // The page load goes to a local port that nothing listens on.
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Closing the socket frees its port, so connections to it are refused.
        closed.close();
        // EXTRA_SUBJECT supplies the title "Down", since the text holds only the link.
        WebAppFormActivity form = Robolectric.buildActivity(WebAppFormActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("text/plain").putExtra(Intent.EXTRA_SUBJECT, "Down")
                .putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:" + closed.getLocalPort() + "/down")).setup().get();
        TestDevice.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog failed = (AlertDialog) ShadowDialog.getLatestDialog();
        Button retry = failed.getButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(form.getString(R.string.retry), retry.getText().toString());
        // The retry fails again, so a new dialog replaces the first, and the wait is for that
        // change.
        retry.performClick();
        TestDevice.waitFor(() -> ShadowDialog.getLatestDialog() != failed);
        // Declining shows the letter icon drawn from the title instead.
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ImageView preview = (ImageView) form.findViewById(android.R.id.icon);
        TestDevice.waitFor(() -> preview.getDrawable() != null);

        EditText title = (EditText) form.findViewById(android.R.id.title);
        assertEquals("Down", title.getText().toString());
        title.setText("  ");
        title.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // A blank title is refused on done, and the field is animated instead of being saved.
        assertNotNull(title.getAnimation());
        // A key other than done that comes without a key event leaves the form open.
        title.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertFalse(form.isFinishing());
    }
}
