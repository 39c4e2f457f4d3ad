/*
 * Tests rules of the game screen MainActivity. These are: clearing cached game data when the
 * stored runtime version changes, one debug switch shared by two LogUtil classes, reading manifest
 * metadata, image preview, and the two restart paths. Most tests open the screen with
 * Page.open(true), so the agreement step is already passed. They then drive it as the page would,
 * through Page.send.
 */
package com.veltevio.flplatform.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.veltevio.Page;
import com.veltevio.flplatform.util.frameworks.LogUtil;
import com.veltevio.game.MainActivity;
import com.zallerio.iceberg.webclient.util.AppUtils;
import com.veltevio.ztk.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;

/** The game screen's own rules: runtime version, manifest settings, image preview and restart. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void aChangedRuntimeVersionClearsTheCachedGameData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A stored version that differs from the app's makes the next open treat the runtime as
        // changed.
        context.getSharedPreferences("NativeRuntimeVer", Context.MODE_PRIVATE).edit().putInt("NativeRuntimeVer", 999).commit();
        File files = context.getFilesDir();
        // There is one file under each cached folder; the asserts check that each top folder is
        // gone, not just the file.
        String[] cached = {"RGDir/a/b.txt", "RGDir_temp/c.txt", "gamecaches/d.txt"};
        for (String path : cached) {
            new File(files, path).getParentFile().mkdirs();
            new File(files, path).createNewFile();
        }
        // A file outside those folders must survive the clearing.
        new File(files, "other.txt").createNewFile();
        Page.open(true);
        for (String path : cached) {
            // The substring up to the first slash is the top folder, for example RGDir from
            // RGDir/a/b.txt.
            assertFalse(path, new File(files, path.substring(0, path.indexOf('/'))).exists());
        }
        assertTrue(new File(files, "other.txt").exists());

        // The same version again keeps them.
        new File(files, "RGDir").mkdirs();
        // The first open stored the current version, so this open sees no change and RGDir stays.
        Page.open(true);
        assertTrue(new File(files, "RGDir").exists());
    }

    @Test
    public void oneDebugSwitchServesBothLogs() {
        for (boolean open : new boolean[] {false, true}) {
            // Turning the app's LogUtil debug on or off also switches the web client's
            // AppUtils.isDebug and its logging.
            LogUtil.setDebugOpen(open);
            com.zallerio.iceberg.webclient.util.LogUtil.d("debug " + open);
            assertEquals(open, AppUtils.isDebug());
        }
        // The web client logs under this tag; only the message written while debug was on may
        // appear.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("IcebergWebClient");
        assertEquals("debug true", logs.get(logs.size() - 1).msg);
        assertFalse(logs.toString().contains("debug false"));
    }

    @Test
    public void manifestMetaDataReadsStringsNumbersAndMissingKeys() throws Exception {
        MainActivity activity = Page.open(true).get();
        // An int entry is added to the installed package's metadata after start. The read finds
        // it, so the metadata is read on each call.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .applicationInfo.metaData.putInt("FLA_NUMBER", 12);
        assertEquals("http://127.0.0.1:8000/index.html", activity.getStrFromAndroidManifestMetaData("FLA_GAME_URL"));
        assertEquals("12", activity.getStrFromAndroidManifestMetaData("FLA_NUMBER"));
        // Numbers come back in their string form, and a missing key comes back as "0".
        assertEquals("0", activity.getStrFromAndroidManifestMetaData("FLA_MISSING"));
    }

    @Test
    public void previewImageShowsTheImageUntilOk() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getCacheDir(), "a.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // A real 4×4 PNG in the cache folder gives the preview a file URI it can decode.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MainActivity activity = Page.open(true).get();
        activity.previewImage(image.toURI().toString());
        Intent intent = shadowOf(activity).getNextStartedActivity();
        PreviewImageActivity preview = Robolectric.buildActivity(PreviewImageActivity.class, intent).setup().get();
        ImageView imageView = preview.findViewById(R.id.imageView);
        // The drawable arrives some time after setup. This waits up to five seconds of real time,
        // running the main looper after each 100 ms sleep.
        for (int i = 0; i < 50 && imageView.getDrawable() == null; i++) {
            Thread.sleep(100);
            Page.idle();
        }
        assertNotNull(imageView.getDrawable());
        preview.findViewById(R.id.tv_ok).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void restartStartsTheAppAgainFromAProcessOfItsOwn() throws Exception {
        MainActivity activity = Page.open(true).get();
        String loaded = shadowOf(Page.webView(activity)).getLastLoadedUrl();
        // A short real-time wait before the reload, so the reloaded URL can differ from the first
        // one.
        Thread.sleep(2);
        // The page's restart request reloads the game; its restart method restarts the app.
        Page.send(activity, "restart", "{}");
        // The page's restart request reloads the game at a URL different from the first load.
        assertFalse(loaded.equals(shadowOf(Page.webView(activity)).getLastLoadedUrl()));

        // A bridge request names its method in the JSON params; restart kills the process and
        // starts RestartActivity.
        Page.send(activity, "bridge", "{method:'restart'}");
        // Robolectric records the kill instead of ending the test run.
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(RestartActivity.class.getName(), intent.getComponent().getClassName());
        RestartActivity restart = Robolectric.buildActivity(RestartActivity.class, intent).setup().get();
        // RestartActivity starts LoadActivity and finishes itself.
        assertEquals(LoadActivity.class.getName(), shadowOf(restart).getNextStartedActivity().getComponent().getClassName());
        assertTrue(restart.isFinishing());
    }
}
