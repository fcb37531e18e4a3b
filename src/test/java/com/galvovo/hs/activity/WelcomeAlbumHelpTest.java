/*
 * Each test starts from a new WelcomeActivity, made in a field initializer that JUnit runs once
 * per test method. Robolectric records started intents without launching them, so click returns
 * the intent and the tests open the target screen themselves with Robolectric.buildActivity.
 * Static state such as MyApplication.SAVE_PATH, PlayInfo.deviceId and PlayInfo.firmwareVer is set
 * by the tests and partly reset in finally blocks or before asserts.
 */
package com.galvovo.hs.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.galvovo.hs.R;
import com.galvovo.hs.app.MyApplication;
import com.photoalbum.activity.MediaActivity;
import com.valdelix.baselibrary.widgets.IndicatorView;
import drone.DroneStandIn;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The welcome screen's permission gate, the album, the help pages and the product list. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAlbumHelpTest {
    private static final String AUDIO = Manifest.permission.RECORD_AUDIO,
            WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE, READ = Manifest.permission.READ_EXTERNAL_STORAGE;

    private WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

    /** Clicks a welcome view and returns the screen it opens, or null. */
    private Intent click(int id) {
        welcome.findViewById(id).performClick();
        shadowOf(getMainLooper()).idle();
        // Robolectric records the intent without opening the screen, so callers build the target
        // activity from it themselves.
        return shadowOf(welcome).getNextStartedActivity();
    }

    private static String screen(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void flyWithPermissionsOpensFlightScreen() {
        // SAVE_PATH is cleared first, so the check below shows that the click itself set it and
        // created the folder.
        MyApplication.SAVE_PATH = null;
        shadowOf(welcome.getApplication()).grantPermissions(AUDIO, WRITE, READ);
        assertEquals(ControlActivity.class.getName(), screen(click(R.id.tv_fly)));
        assertTrue(new File(MyApplication.SAVE_PATH).isDirectory());
    }

    @Test
    public void flyWithOneRefusedShowsError() {
        shadowOf(welcome.getApplication()).grantPermissions(AUDIO, WRITE);
        Intent ask = click(R.id.tv_fly); // the system's permission dialog, asking for READ only
        // Answers the permission request the way the system dialog would; -1 is
        // PackageManager.PERMISSION_DENIED for the one permission that was asked for.
        shadowOf(welcome).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{READ})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{-1}));
        shadowOf(getMainLooper()).idle();
        assertEquals("Error! Please open permissions", ShadowToast.getTextOfLatestToast());
        // A refused permission opens no screen.
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void galleryListsSaveFolderNewestFirst() throws Exception {
        shadowOf(welcome.getApplication()).grantPermissions(AUDIO, WRITE, READ);
        MyApplication.getInstance().initMainSaveFilePath();
        // One file sits at the top of the save folder and two in the "mj" subfolder, and notes.txt
        // is added there too, so the expected list shows that subfolders are searched and the text
        // file is left out.
        File sub = new File(MyApplication.SAVE_PATH, "mj");
        sub.mkdirs();
        String[] names = {"old.jpg", "mid.png", "new.mp4"};
        File[] files = {new File(MyApplication.SAVE_PATH, names[0]), new File(sub, names[1]), new File(sub, names[2])};
        for (int i = 0; i < 3; i++) {
            files[i].createNewFile();
            // Modification times are a fixed base plus i minutes, so index 2 is the newest and
            // index 0 the oldest.
            files[i].setLastModified(1_600_000_000_000L + i * 60_000);
        }
        new File(sub, "notes.txt").createNewFile();
        MediaActivity album = Robolectric.buildActivity(MediaActivity.class, click(R.id.tv_gallery)).setup().get();
        // The grid is the first child of the album's content root, and its items are File objects.
        GridView grid = (GridView) ((ViewGroup) album.findViewById(android.R.id.content)).getChildAt(0);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) shown.add(((File) grid.getItemAtPosition(i)).getName());
        assertEquals(Arrays.asList("new.mp4", "mid.png", "old.jpg"), shown);
        album.onBackPressed(); // no back target: it only closes
        assertNull(shadowOf(album).getNextStartedActivity());
        assertTrue(album.isFinishing());
    }

    @Test
    public void albumFromFlightScreenReturnsToIt() throws Exception {
        DroneStandIn drone = new DroneStandIn();
        try {
            MyApplication.getInstance().initMainSaveFilePath();
            ActivityController<ControlActivity> c = Robolectric.buildActivity(ControlActivity.class).setup();
            c.get().findViewById(R.id.album_btn).performClick();
            Intent intent = shadowOf(c.get()).getNextStartedActivity();
            // The flight screen finishes itself when it opens the album.
            assertTrue(c.get().isFinishing());
            // The play handle is saved before destroy so the check below can use it afterwards.
            long handle = FHSDK.handle;
            c.pause().stop().destroy(); // before the device's id came
            assertFalse(FHSDK.startPlay(handle)); // the play handle is cleaned up
            OtherModulesTest.await(() -> !PlayInfo.deviceId.isEmpty());
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(2)); // no wait for it goes on
            // The album is opened from the intent the flight screen sent, so back leads to
            // ControlActivity.
            MediaActivity album = Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
            album.onBackPressed();
            assertEquals(ControlActivity.class.getName(), screen(shadowOf(album).getNextStartedActivity()));
            assertTrue(album.isFinishing());
        } finally {
            drone.close();
            // deviceId is static, so it is cleared even when the test fails.
            PlayInfo.deviceId = "";
        }
    }

    @Test
    public void versionLineShowsFirmwareUntilTheScreenCloses() {
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        PlayInfo.firmwareVer = "V1.0.0";
        // The firmware is set after setup, and 500 ms of looper time lets the screen pick it up.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals("app ver: 1.2.1\nfirmware ver: V1.0.0", c.get().versionTv.getText().toString());
        c.pause().stop().destroy();
        // A marker text is written after destroy; if it survives a further second of looper time,
        // the screen no longer updates the line.
        c.get().versionTv.setText("closed");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The static is reset before the assert so a failure cannot leave it set.
        PlayInfo.firmwareVer = "";
        assertEquals("closed", c.get().versionTv.getText().toString());
    }

    @Test
    public void helpPagesWithIndicatorAndBack() {
        Intent intent = click(R.id.tv_help);
        HelpImagePageActivity help = Robolectric.buildActivity(HelpImagePageActivity.class, intent).setup().get();
        ViewPager pager = help.findViewById(R.id.content_vp);
        IndicatorView dots = help.findViewById(R.id.indicatorView);
        // The help pager holds two pages, and the first dot starts out selected.
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(dots.getChildAt(0).isSelected());
        // Moving the pager moves the selected dot along with it.
        pager.setCurrentItem(1);
        assertTrue(dots.getChildAt(1).isSelected());
        assertFalse(dots.getChildAt(0).isSelected());
        help.findViewById(R.id.back_btn).performClick();
        assertTrue(help.isFinishing());
    }

    @Test
    public void productPickSetsNameAndPicture() {
        // Clicking the product name opens a popup of products whose first row is HS161.
        click(R.id.product_name_tv);
        PopupWindow popup = shadowOf(welcome.getApplication()).getLatestPopupWindow();
        TextView row = (TextView) ((ViewGroup) popup.getContentView()).getChildAt(0);
        assertEquals("HS161", row.getText().toString());
        row.performClick();
        assertFalse(popup.isShowing());
        assertEquals("HS161", ((TextView) welcome.findViewById(R.id.product_name_tv)).getText().toString());
        ImageView picture = welcome.findViewById(R.id.product_iv);
        // Picking the row sets both the name and the product picture.
        assertEquals(R.drawable.img_product2, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
