/*
 * Tests several helper managers, each in its own Robolectric activity. TabManager swaps fragments
 * in one container, and PickMediaManager builds pick, capture, crop and video intents and matches
 * their results. PermissionManager and PermissionUtils ask only for what is missing and send
 * denials to the settings screen. CacheCleanManager sizes and clears the internal and external
 * caches. Page and Other are the fragments TabManager places, and write makes zero-filled files of
 * an exact size for the cache sums.
 */
package com.valranor.android.core;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenberen.piggiebank.utils.PermissionUtils;
import com.valranor.android.core.managers.CacheCleanManager;
import com.valranor.android.core.managers.PermissionManager;
import com.valranor.android.core.managers.PickMediaManager;
import com.valranor.android.core.managers.TabManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CoreManagersTest {
    /**
     * Short aliases for the platform constants keep the result arrays below on one line.
     */
    private static final int GRANTED = PERMISSION_GRANTED, DENIED = PERMISSION_DENIED;

    /**
     * Public and static with a default constructor, so the fragment manager can create it by
     * reflection; shows the "name" argument, or "-" without arguments.
     */
    public static class Page extends Fragment {
        @Override public View onCreateView(LayoutInflater i, ViewGroup c, Bundle b) {
            TextView tv = new TextView(getContext());
            tv.setText(getArguments() == null ? "-" : getArguments().getString("name"));
            return tv;
        }
    }

    /**
     * A separate class, so a tab keyed by its class name is told apart from Page while showing the
     * same view.
     */
    public static class Other extends Page { }

    @Test
    public void tabManagerShowsOneTabAtATimeAndKeepsHiddenOnes() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        FrameLayout box = new FrameLayout(act);
        // The container needs an id because TabManager receives only that id to place fragments
        // into.
        box.setId(View.generateViewId());
        act.setContentView(box);
        TabManager tabs = new TabManager(act, act.getSupportFragmentManager(), box.getId());
        Bundle args = new Bundle();
        args.putString("name", "wallet");
        tabs.addTab(Page.class, args, "wallet");
        // Added without a tag; it is shown later by its class name, which serves as its tag.
        tabs.addTab(Other.class);
        assertNull(tabs.getCurrentFragment());

        tabs.showTab("wallet");
        Fragment wallet = tabs.getCurrentFragment();
        assertEquals("wallet", tabs.getCurrentTag());
        assertEquals("wallet", ((TextView) wallet.getView()).getText().toString());
        assertSame(box, wallet.getView().getParent());

        tabs.showTab(Other.class.getName());
        Fragment other = tabs.getCurrentFragment();
        assertTrue(other instanceof Other);
        assertTrue(wallet.isHidden());
        // Switching hides the previous fragment but keeps it added.
        assertTrue(wallet.isAdded());

        tabs.showTab("nope");
        assertSame(other, tabs.getCurrentFragment());
        tabs.showTab("wallet");
        assertSame(wallet, tabs.getCurrentFragment());
        assertFalse(wallet.isHidden());
        assertTrue(other.isHidden());
        // Returning to wallet reused the hidden instance, so the manager holds two fragments, not
        // three.
        assertEquals(2, act.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void pickMediaBuildsEachIntentAndMatchesOnlyItsOwnResult() {
        Activity act = Robolectric.setupActivity(Activity.class);
        ShadowActivity sa = shadowOf(act);
        PickMediaManager pick = PickMediaManager.pick().picture().multiple();
        pick.start(act, 7);
        ShadowActivity.IntentForResult sent = sa.getNextStartedActivityForResult();
        assertEquals(Arrays.asList(7, Intent.ACTION_OPEN_DOCUMENT, "image/*", true, true), Arrays.asList(sent.requestCode, sent.intent.getAction(),
                sent.intent.getType(), sent.intent.hasCategory(Intent.CATEGORY_OPENABLE), sent.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)));
        Uri chosen = Uri.parse("content://media/external/images/5");
        Intent data = new Intent().setData(chosen);
        // A result matches only its own request code with RESULT_OK; the other two pairs give
        // null.
        assertEquals(chosen, pick.getResult(7, Activity.RESULT_OK, data));
        assertNull(pick.getResult(8, Activity.RESULT_OK, data));
        assertNull(pick.getResult(7, Activity.RESULT_CANCELED, data));

        // a capture writes to its own new cache file, which wins over returned data, also after a restart
        PickMediaManager take = PickMediaManager.take().picture(act).build();
        // Started without a request code, so the code is read back from the sent request.
        take.start(act);
        sent = sa.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, sent.intent.getAction());
        Uri out = sent.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri names a file in the external cache, and that file exists as soon as start
        // returns.
        assertEquals(new File(act.getExternalCacheDir(), out.getLastPathSegment()), new File(out.getPath()));
        assertTrue(new File(out.getPath()).isFile());
        Bundle state = new Bundle();
        take.saveState(state);
        // A manager rebuilt from the saved Bundle returns the capture's own Uri even though data
        // carries another one.
        assertEquals(out, new PickMediaManager(state).getResult(sent.requestCode, Activity.RESULT_OK, data));

        PickMediaManager.crop(act, chosen).aspect(1, 2).size(300, 200).build().start(act, 3);
        Intent c = sa.getNextStartedActivityForResult().intent;
        // The crop flag is the string "true", and flags & 3 equal to 3 means both the read (1) and
        // write (2) URI grant flags are set.
        assertEquals(Arrays.asList("com.android.camera.action.CROP", chosen, "true", 1, 2, 300, 200, 3), Arrays.asList(c.getAction(), c.getData(), c.getStringExtra("crop"),
                c.getIntExtra("aspectX", 0), c.getIntExtra("aspectY", 0), c.getIntExtra("outputX", 0), c.getIntExtra("outputY", 0), c.getFlags() & 3));

        PickMediaManager.take().video(out).quality(1).durationLimit(30).sizeLimit(1000).build().start(act, 4);
        Intent v = sa.getNextStartedActivityForResult().intent;
        // the camera reads quality and duration as int, the size limit as long
        assertEquals(Arrays.asList(MediaStore.ACTION_VIDEO_CAPTURE, 1, 30, 1000L), Arrays.asList(v.getAction(), v.getIntExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0),
                v.getIntExtra(MediaStore.EXTRA_DURATION_LIMIT, 0), v.getLongExtra(MediaStore.EXTRA_SIZE_LIMIT, 0)));
        assertTrue(PickMediaManager.random(act.getCacheDir(), "jpg").getPath().endsWith(".jpg"));
    }

    @Test
    public void permissionManagerAsksOnlyForMissingPermissions() {
        FragmentActivity act = Robolectric.setupActivity(FragmentActivity.class);
        shadowOf(act.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        // CAMERA is granted and READ_CONTACTS is not, so the check returns false and requests only
        // the missing one, with code 5.
        assertFalse(PermissionManager.checkPermission(act, both, 5));
        ShadowActivity.PermissionsRequest req = shadowOf(act).getLastRequestedPermission();
        assertEquals(5, req.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_CONTACTS), Arrays.asList(req.requestedPermissions));

        Fragment f = new Fragment();
        act.getSupportFragmentManager().beginTransaction().add(f, "f").commitNow();
        shadowOf(act.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        assertFalse(PermissionManager.checkPermission(f, both, 6));
        // After CAMERA is denied both are missing; the fragment's request is read from the host
        // activity's shadow.
        assertEquals(Arrays.asList(both), Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));

        shadowOf(act.getApplication()).grantPermissions(both);
        assertTrue(PermissionManager.checkPermission(act, both, 5));
        assertTrue(PermissionManager.checkPermission(f, both, 6));

        assertTrue(PermissionManager.verifyPermissions(new int[]{GRANTED, GRANTED}));
        assertFalse(PermissionManager.verifyPermissions(new int[]{GRANTED, DENIED}));
        assertFalse(PermissionManager.verifyPermissions(new int[0]));
        // Two grants pass; a denial, an empty array or null fail.
        assertFalse(PermissionManager.verifyPermissions(null));
    }

    @Test
    public void permissionUtilsRequestsAndSendsDeniedOnesToSettings() {
        AppCompatActivity act = Robolectric.setupActivity(AppCompatActivity.class);
        String[] both = {Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS};
        // Nothing is granted yet, so both are requested and the call returns true; the request
        // code is read back rather than assumed.
        assertTrue(PermissionUtils.requestPermissions(act, both));
        assertEquals(Arrays.asList(both), Arrays.asList(shadowOf(act).getLastRequestedPermission().requestedPermissions));
        int code = shadowOf(act).getLastRequestedPermission().requestCode;

        PermissionUtils.onRequestPermissionsResult(act, code, both, new int[]{GRANTED, GRANTED});
        // All grants, or a result under another request code, show no dialog, even when that other
        // result is all denials.
        PermissionUtils.onRequestPermissionsResult(act, code + 1, both, new int[]{DENIED, DENIED});
        assertNull(ShadowDialog.getLatestDialog());

        // One denial opens the dialog; its message names the app between "->" marks and lists the
        // denied permission's label on its own line.
        PermissionUtils.onRequestPermissionsResult(act, code, both, new int[]{GRANTED, DENIED});
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        String msg = ((TextView) d.findViewById(android.R.id.message)).getText().toString();
        assertTrue(msg, msg.contains("->" + act.getString(R.string.app_name) + "->"));
        assertTrue(msg, msg.contains("\n-Read Contacts\n"));
        assertFalse(msg, msg.contains("Camera"));
        shadowOf(act).clearNextStartedActivities();
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs any queued work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(act).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", act.getPackageName(), null), settings.getData());

        shadowOf(act.getApplication()).grantPermissions(both);
        // Once both are granted there is nothing to request and the call returns false.
        assertFalse(PermissionUtils.requestPermissions(act, both));
    }

    @Test
    public void cacheSizeCountsBothCachesAndClearingEmptiesThem() throws Exception {
        Activity act = Robolectric.setupActivity(Activity.class);
        // Mounted storage lets the external cache count toward the total.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheCleanManager.clearAllCache(act);
        assertEquals("0K", CacheCleanManager.getTotalCacheSize(act));
        File sub = new File(act.getCacheDir(), "img");
        assertTrue(sub.mkdirs());
        write(new File(sub, "a"), 1024);
        write(new File(act.getExternalCacheDir(), "b"), 512);
        // 1024 bytes in a nested folder plus 512 external make 1536 bytes, 1.5 KiB, shown as
        // "1.50K".
        assertEquals("1.50K", CacheCleanManager.getTotalCacheSize(act));
        write(new File(act.getExternalCacheDir(), "c"), 3 * 1024 * 1024);
        // Adding 3,145,728 bytes gives 3,147,264, about 3.0015 MiB, shown as "3.00M".
        assertEquals("3.00M", CacheCleanManager.getTotalCacheSize(act));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed only the 1024 internal bytes count, so the total drops to "1.00K".
        assertEquals("1.00K", CacheCleanManager.getTotalCacheSize(act));
        CacheCleanManager.clearAllCache(act);
        assertFalse(sub.exists());
        // Clearing while removed deletes the internal folder but leaves the external file.
        assertTrue(new File(act.getExternalCacheDir(), "c").exists());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        CacheCleanManager.clearAllCache(act);
        // Mounted again, clearing reaches the external cache too and the total returns to "0K".
        assertEquals("0K", CacheCleanManager.getTotalCacheSize(act));
    }

    /**
     * Writes the given count of zero bytes; try-with-resources closes the stream even if the write
     * throws.
     */
    private static void write(File f, int bytes) throws Exception {
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(new byte[bytes]);
        }
    }
}
