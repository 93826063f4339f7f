/*
 * Checks StartPluginTools with the plugin package added to and replaced in Robolectric's package
 * manager. start_p2p_plugin compares the installed versionCode with the version it is given and
 * returns one of three states. A missing or too old plugin leads to a prompt dialog and no started
 * activity. A new enough one gets its LogoActivity started for a result, with the business, caller
 * component and data extras. back2Platform is checked from the plugin's side: result set, caller
 * addressed by package and class, activity finishing.
 */
package com.tordeza.p2p;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.fenberen.piggiebank.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import standin.backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The IPS plugin launcher called from the app's first screen; the plugin is a package installed beside the app. */
@RunWith(RobolectricTestRunner.class)
public class StartPluginToolsTest {
    private static final String PLUGIN = "com.tordeza.p2p3";

    @Before
    public void setUp() {
        BackendServer.reset();
    }

    /**
     * Assumes the latest dialog is an AlertDialog and reads its message text.
     */
    private static String prompt() {
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void startPluginPromptsInstallOrUpgradeOrStartsThePlugin() {
        Activity caller = AppStart.launch();
        Bundle data = new Bundle();
        data.putString("amount", "100");
        // With no package named PLUGIN installed the call returns PLUGIN_NOT_INSTALLED and shows
        // the prompt checked next.
        assertEquals(StartPluginTools.PLUGIN_NOT_INSTALLED,
                StartPluginTools.start_p2p_plugin(StartPluginTools.RECHARGE, caller, data, 2));
        assertEquals("完成本操作需要安装环迅插件，是否安装？", prompt());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Declining the prompt starts nothing.
        assertNull(shadowOf(caller).getNextStartedActivity());
        assertFalse(StartPluginTools.installPlugin(caller));

        PackageInfo plugin = new PackageInfo();
        plugin.packageName = PLUGIN;
        // Version 1 is below the 2 asked for next, so the call reports PLUGIN_NEED_UPGRADE.
        plugin.versionCode = 1;
        plugin.applicationInfo = new ApplicationInfo();
        plugin.applicationInfo.packageName = PLUGIN;
        shadowOf(caller.getPackageManager()).installPackage(plugin);
        assertEquals(StartPluginTools.PLUGIN_NEED_UPGRADE,
                StartPluginTools.start_p2p_plugin(StartPluginTools.RECHARGE, caller, data, 2));
        assertEquals("完成本操作需要更新环迅插件，是否更新？", prompt());
        assertNull(shadowOf(caller).getNextStartedActivity());

        // Asking for version 1 with version 1 installed is enough: an equal version counts as
        // available.
        assertEquals(StartPluginTools.PLUGIN_IS_AVAILABLE,
                StartPluginTools.start_p2p_plugin(StartPluginTools.RECHARGE, caller, data, 1));
        // started for a result in the caller's task, so back2Platform's result reaches the caller
        ShadowActivity.IntentForResult request = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(StartPluginTools.START_PLUGIN_REQUEST, request.requestCode);
        Intent started = request.intent;
        // The mask isolates the one flag bit; 0 means FLAG_ACTIVITY_NEW_TASK is not set.
        assertEquals(0, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertEquals(new ComponentName(PLUGIN, PLUGIN + ".html5.LogoActivity"), started.getComponent());
        assertEquals(StartPluginTools.RECHARGE, started.getStringExtra("business"));
        assertEquals(caller.getComponentName(), started.getParcelableExtra("startComponent"));
        // The caller's Bundle entries travel as intent extras, as amount shows.
        assertEquals("100", started.getStringExtra("amount"));

        // a newer plugin than the one asked for serves as well
        plugin.versionCode = 3;
        // Installing under the same package name replaces the earlier entry, and 3 passes the 2
        // asked for.
        shadowOf(caller.getPackageManager()).installPackage(plugin);
        assertEquals(StartPluginTools.PLUGIN_IS_AVAILABLE,
                StartPluginTools.start_p2p_plugin(StartPluginTools.RECHARGE, caller, data, 2));
    }

    @Test
    public void back2PlatformReturnsTheResultToTheCaller() {
        // The launched app activity plays the plugin here, the side that hands back a result.
        Activity plugin = AppStart.launch();
        String caller = "com.fenberen.piggiebank.activity.MainActivity";
        // The test expects 0 when no result bundle is given and 2 when one is.
        assertEquals(0, StartPluginTools.back2Platform(Activity.RESULT_OK, plugin, "com.fenberen.piggiebank", caller, null));
        Bundle result = new Bundle();
        result.putString("resultCode", "000000");
        assertEquals(2, StartPluginTools.back2Platform(Activity.RESULT_OK, plugin, "com.fenberen.piggiebank", caller, result));
        assertEquals(Activity.RESULT_OK, shadowOf(plugin).getResultCode());
        Intent back = shadowOf(plugin).getResultIntent();
        assertEquals(new ComponentName("com.fenberen.piggiebank", caller), back.getComponent());
        // Entries of the result bundle reach the returned intent.
        assertEquals("000000", back.getStringExtra("resultCode"));
        assertTrue(plugin.isFinishing());
    }
}
