/*
 * Tests the permission flow that Util.RequestPermissions starts. Util opens the AppPermission
 * screen for a result; the screen asks for whatever is not yet granted and reports one boolean to
 * the game object as onRequestPermissionsResult. Each test first sets what Robolectric grants and
 * checks that Util.IsConfirmPermission agrees. It then drives the screen through
 * requestPermissions and reads the messages with received().
 */
package ost.unityplugin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.List;

public class AppPermissionTest extends UnityCase {
    /**
     * Granted in every test here, so VIBRATE and the overlay permission are the only ones that
     * vary.
     */
    private static final String[] OTHERS = {Manifest.permission.RECEIVE_BOOT_COMPLETED, Manifest.permission.ACCESS_NETWORK_STATE};

    /**
     * Calls Util as the game does, checks that AppPermission was started for a result, and builds
     * that screen from the same intent through its full start-up so its onCreate logic runs.
     */
    private ActivityController<AppPermission> requestPermissions() {
        Util.RequestPermissions();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AppPermission.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppPermission.class, intent).setup();
    }

    @Test
    public void allGrantedClosesWithTrue() {
        shadowOf(activity.getApplication()).grantPermissions(OTHERS);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        assertTrue(Util.IsConfirmPermission());

        // With nothing left to ask, the screen finishes during start-up and reports true exactly
        // once.
        assertTrue(requestPermissions().get().isFinishing());
        assertEquals(List.of("onRequestPermissionsResult(true)"), received());
    }

    @Test
    public void asksForTheDeniedOneAndSendsTheAnswer() {
        shadowOf(activity.getApplication()).grantPermissions(OTHERS);
        assertFalse(Util.IsConfirmPermission());

        // Runs the flow twice, answering denied and then granted, so the messages come out false
        // and then true.
        for (int answer : new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED}) {
            AppPermission screen = requestPermissions().get();
            // Only VIBRATE is requested, because OTHERS are already granted.
            ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
            assertArrayEquals(new String[] {Manifest.permission.VIBRATE}, request.requestedPermissions);
            // Feeds the answer back with the request code the screen used; the screen must finish
            // whether or not the permission was granted.
            screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
            assertTrue(screen.isFinishing());
            // Once denied, the platform says a rationale should be shown; it is still asked again.
            shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.VIBRATE, true);
            assertFalse(Util.IsConfirmPermission());
        }
        assertEquals(List.of("onRequestPermissionsResult(false)", "onRequestPermissionsResult(true)"), received());
    }

    @Test
    public void deniedOverlayOpensItsSettingsOnce() {
        shadowOf(activity.getApplication()).grantPermissions(OTHERS);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.VIBRATE);
        PackageInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName());
        // Declaring the overlay permission makes the code check it, and with overlays not allowed
        // the check fails even though VIBRATE is granted.
        info.requestedPermissions = new String[] {Manifest.permission.VIBRATE, AppPermission.SYSTEM_ALERT_WINDOW};
        ShadowSettings.setCanDrawOverlays(false);
        assertFalse(Util.IsConfirmPermission());

        ActivityController<AppPermission> screen = requestPermissions();
        ShadowActivity.IntentForResult settings = shadowOf(screen.get()).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.intent.getAction());
        // The user returns from settings without allowing. Pausing and resuming must not open
        // settings a second time, and the screen still finishes and reports true.
        shadowOf(screen.get()).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        screen.pause().resume();

        assertNull(shadowOf(screen.get()).getNextStartedActivityForResult());
        assertTrue(screen.get().isFinishing());
        assertEquals(List.of("onRequestPermissionsResult(true)"), received());
    }
}
