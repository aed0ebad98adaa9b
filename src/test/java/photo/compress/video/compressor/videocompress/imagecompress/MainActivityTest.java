/*
 * Checks the launch screen end to end. It covers the seven entries, the storage permission
 * request, the privacy prompt and its links, and how each entry picks files and which screen it
 * opens with them. It also covers the in-app web screen. Picked serves content URIs for the
 * picker's results, and TestVideos supplies a described video file and the TimedExtractor shadow.
 * load() plays the engine's part for the web screen by fetching the address over a real socket
 * from a local one-shot server.
 */
package photo.compress.video.compressor.videocompress.imagecompress;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.orhanobut.hawk.Hawk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.media.TestVideos;
import app.media.picker.PickResult;
import app.ui.dialog.PolicyDialog;
import photo.compress.video.compressor.videocompress.imagecompress.entities.ResultBean;
import photo.compress.video.compressor.videocompress.imagecompress.filemanager.FileManagerActivity;
import photo.compress.video.compressor.videocompress.imagecompress.pic.PicResultActivity;
import photo.compress.video.compressor.videocompress.imagecompress.webview.BasicWebActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestVideos.TimedExtractor.class)
public class MainActivityTest {
    /**
     * Entry labels in the order of the entries' views. Positions 0 to 4 match
     * MainActivity.SCREENS, 5 is the file manager and 6 the saved pictures.
     */
    static final List<String> ENTRIES = Arrays.asList("Picture compress", "Picture resize", "Video compress",
            "Video crop", "Video to audio", "File manager", "Saved pictures");

    /**
     * Depth first: a view's own text comes before its children's, in order, so nested labels keep
     * screen order. Any TextView subclass counts.
     */
    static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        // The condition is false at once for a view that is not a group, so leaves end the
        // recursion.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    static ViewGroup entries(Activity activity) {
        // The first child of the content frame is the layout's root, whose children are the
        // entries.
        return (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    static void idle(int seconds) {
        // Moves the main looper's clock forward, running everything due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** The picker's provider: a content URI's path is the picked file, served in the _data column. */
    public static class Picked extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{uri.getPath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The README's start command runs this: it starts the app and prints what its screen shows. */
    @Test
    public void start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The launch shows the privacy prompt as its latest dialog. The cast fails if another
        // dialog came last.
        PolicyDialog prompt = (PolicyDialog) ShadowDialog.getLatestDialog();
        System.out.println("MainActivity: " + texts(entries(main)));
        System.out.println("Privacy prompt: " + texts(prompt.getWindow().getDecorView()));
        assertEquals(ENTRIES, texts(entries(main)));
        assertTrue(prompt.isShowing());
    }

    @Test
    public void storageIsAskedForUntilGranted() {
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A first launch asks for both storage permissions together.
        assertArrayEquals(storage, shadowOf(main).getLastRequestedPermission().requestedPermissions);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The permissions are granted to the whole app, so a fresh launch asks for nothing.
        assertNull(shadowOf(main).getLastRequestedPermission());
    }

    @Test
    public void promptShowsUntilAgreedAndItsLinksOpenTheirPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PolicyDialog prompt = (PolicyDialog) ShadowDialog.getLatestDialog();
        // Back does not close the prompt.
        prompt.onBackPressed();
        assertTrue(prompt.isShowing());

        // Each link's page address and the title the web screen must show for it.
        String[][] links = {{"https://storage.example/appconfig/xy.html", "用户协议"},
                {"https://storage.example/appconfig/ys.html", "隐私保护政策"}};
        View[] views = {prompt.agreementLink, prompt.privacyLink};
        for (int i = 0; i < 2; i++) {
            views[i].performClick();
            // A link starts the web screen with its address in the url extra.
            Intent page = shadowOf(main).getNextStartedActivity();
            assertEquals(links[i][0], page.getStringExtra("url"));
            BasicWebActivity web = Robolectric.buildActivity(BasicWebActivity.class, page).setup().get();
            assertEquals(links[i][1], web.getSupportActionBar().getTitle());
        }

        prompt.agreeButton.performClick();
        assertFalse(prompt.isShowing());
        // Agreeing is kept in the policy_config preferences under agree.
        assertTrue(main.getSharedPreferences("policy_config", 0).getBoolean("agree", false));
        Robolectric.buildActivity(MainActivity.class).setup();
        // The count covers the whole test, so 1 means the later launch showed no new prompt.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void eachEntryOpensItsScreenWithThePickedFiles() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        List<String> pictures = new ArrayList<>();
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            File file = new File(dir, name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Two 40x30 JPEGs and one described video in the app's files folder.
                Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            pictures.add(file.getPath());
        }
        List<String> video = Arrays.asList(TestVideos.video("v.mp4", 1280, 720));
        // The picked authority routes the clip items' content URIs to Picked.
        Robolectric.setupContentProvider(Picked.class, "picked");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int i = 0; i < 5; i++) {
            entries(main).getChildAt(i).performClick();
            // The first five entries go through the system picker, entries 0 and 1 for images and
            // 2 to 4 for videos, always allowing several files.
            Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
            assertEquals(i < 2 ? "image/*" : "video/*", picker.getType());
            assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
            List<String> picked = i < 2 ? pictures : video;
            // Several pictures come back as content URIs in clip items, one video as the file's data URI.
            Intent result = new Intent().setData(Uri.fromFile(new File(picked.get(0))));
            if (picked.size() > 1) {
                ClipData clip = ClipData.newRawUri(null, Uri.parse("content://picked" + picked.get(0)));
                clip.addItem(new ClipData.Item(Uri.parse("content://picked" + picked.get(1))));
                result.setClipData(clip);
            }
            // Hands the result back as if the picker had returned it.
            shadowOf(main).receiveResult(picker, Activity.RESULT_OK, result);
            Intent screen = shadowOf(main).getNextStartedActivity();
            assertEquals(MainActivity.SCREENS[i].getName(), screen.getComponent().getClassName());
            // Picture screens get the paths as the item extra, and video screens get them through
            // PickResult.
            assertEquals(picked, i < 2 ? screen.getStringArrayListExtra("item") : PickResult.getPaths(screen));
            // Builds the screen from that intent to check that it starts with it.
            Robolectric.buildActivity(MainActivity.SCREENS[i].asSubclass(Activity.class), screen).setup();
        }

        // The file manager opens directly, without the picker.
        entries(main).getChildAt(5).performClick();
        Intent files = shadowOf(main).getNextStartedActivity();
        assertEquals(FileManagerActivity.class.getName(), files.getComponent().getClassName());
        Robolectric.buildActivity(FileManagerActivity.class, files).setup();

        // Saved pictures are read from Hawk's result list, which here holds one entry for the
        // first picture.
        Hawk.put("result", new ArrayList<>(Arrays.asList(new ResultBean(1, pictures.get(0)))));
        entries(main).getChildAt(6).performClick();
        Intent results = shadowOf(main).getNextStartedActivity();
        PicResultActivity screen = Robolectric.buildActivity(PicResultActivity.class, results).setup().get();
        assertEquals(pictures.get(0), screen.results.get(0).path);
    }

    /** What the device's engine does with the address the screen loads: fetch it, then report. */
    static String load(WebView view) {
        ShadowWebView shadow = shadowOf(view);
        // The shadow loads nothing itself, so the page is fetched here with java.net.URL.
        String url = shadow.getLastLoadedUrl();
        try (InputStream in = new URL(url).openStream()) {
            String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            // A completed load is reported as progress 100, and a failed one as a connect error
            // with the exception's text.
            shadow.getWebChromeClient().onProgressChanged(view, 100);
            return page;
        } catch (IOException e) {
            shadow.getWebViewClient().onReceivedError(view, WebViewClient.ERROR_CONNECT, e.toString(), url);
            return null;
        } finally {
            // Runs the screen's posted UI changes, delayed ones included, whichever way the load
            // went.
            idle(10);
        }
    }

    static BasicWebActivity web(String url) {
        // The screen reads its address from the url extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BasicWebActivity.class).putExtra("url", url);
        return Robolectric.buildActivity(BasicWebActivity.class, intent).setup().get();
    }

    @Test
    public void webScreenShowsAServedPageAndRetriesAFailedOne() throws Exception {
        // Port 0 takes a free port. A backlog of 1 on the loopback address is enough for the
        // single request.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        // Serves exactly one connection. It reads the request up to its blank line and answers
        // with HTTP/1.0, where closing the socket ends the body.
        new Thread(() -> {
            try (Socket socket = server.accept()) {
                BufferedReader request = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                while (!request.readLine().isEmpty()) {
                }
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<p>Privacy policy</p>".getBytes());
                out.flush();
            } catch (IOException e) {
            }
        }).start();
        BasicWebActivity web = web("http://127.0.0.1:" + server.getLocalPort() + "/ys.html");
        assertEquals("<p>Privacy policy</p>", load(web.webView));
        // Closing the server makes the next connection to this port fail.
        server.close();
        // After a good load only the page is visible, and the error view and progress bar are
        // hidden.
        assertEquals(View.VISIBLE, web.webView.getVisibility());
        assertEquals(View.INVISIBLE, web.badNetView.getVisibility());
        assertEquals(View.INVISIBLE, web.progressBar.getVisibility());

        // The server is closed now, so the same address fails.
        BasicWebActivity failed = web(shadowOf(web.webView).getLastLoadedUrl());
        assertNull(load(failed.webView));
        assertEquals(View.INVISIBLE, failed.webView.getVisibility());
        assertEquals(View.VISIBLE, failed.badNetView.getVisibility());
        // Tapping the error view reloads once and shows the page view again.
        failed.badNetView.performClick();
        assertEquals(1, shadowOf(failed.webView).getReloadInvocations());
        assertEquals(View.VISIBLE, failed.webView.getVisibility());
        assertEquals(View.INVISIBLE, failed.badNetView.getVisibility());

        // An empty address finishes the screen at once with RESULT_CANCELED.
        Activity empty = web("");
        assertTrue(empty.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(empty).getResultCode());
    }

    @Test
    public void webScreenNeverProceedsOverACertificateError() {
        BasicWebActivity web = web("https://localhost/ys.html");
        boolean[] proceeded = {false};
        boolean[] cancelled = {false};
        // Records which of the two answers the screen gives.
        SslErrorHandler handler = new SslErrorHandler() {
            @Override
            public void proceed() {
                proceeded[0] = true;
            }

            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        };
        // Reports a certificate error with no SslError details. The screen answers through the
        // dialog it shows.
        shadowOf(web.webView).getWebViewClient().onReceivedSslError(web.webView, handler, null);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the button click posted before checking.
        shadowOf(Looper.getMainLooper()).idle();
        // Even the positive button cancels the load and never proceeds.
        assertFalse(proceeded[0]);
        assertTrue(cancelled[0]);
    }
}
