/*
 * Robolectric tests that drive StartActivity through its start screen by clicking its views and
 * feeding back permission and activity results, then checking the intents it launches and the ad
 * request it builds. Each test sets up its own activity, but the consent test also reads
 * MyApplication, whose ad request outlives one start. The gallery and camera tests follow the same
 * order as a device would: click, grant or register a handler, deliver the result, then read the
 * editor intent that follows.
 */
package com.calviro.phototattoo;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    /**
     * Used both to check which permission the click requests and to grant that same permission in
     * the shadow application.
     */
    private static final String WRITE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Test
    public void startShowsButtonsAsksConsentAndLoadsInterstitial() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        assertNotNull(activity.findViewById(R.id.openCamera));
        assertNotNull(activity.findViewById(R.id.openGallery));
        TextView link = activity.findViewById(R.id.privacyPolicyLink);
        assertEquals(1, ((Spanned) link.getText()).getSpans(0, link.length(), URLSpan.class).length);
        // The InterstitialAd stub only turns loaded on inside loadAd, so true here shows that
        // setup called loadAd.
        assertTrue(StartActivity.getmInterstitialAd().isLoaded());

        // Until answered, ads are not personalised; the answer is kept for the next start.
        MyApplication app = (MyApplication) activity.getApplication();
        // Before the dialog is answered, the AdMob extras carry "npa" set to "1".
        assertEquals("1", app.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs any work posted to the main looper by the button click before the request is read
        // again.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(app.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
        // After setNPA(true), a fresh start still yields no "npa" extra, so the kept answer
        // overrides the flag on the next start.
        app.setNPA(true);
        Robolectric.setupActivity(StartActivity.class);
        assertNull(app.getAdRequest().getNetworkExtrasBundle(AdMobAdapter.class).getString("npa"));
    }

    @Test
    public void galleryAsksPermissionThenOpensEditorWithPickedUri() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.openGallery).performClick();
        assertEquals(WRITE, shadow.getLastRequestedPermission().requestedPermissions[0]);
        // Drops anything started before the grant, so the next started-for-result intent is the
        // one the grant triggers.
        shadow.clearNextStartedActivities();

        shadowOf(activity.getApplication()).grantPermissions(WRITE);
        // The request code comes from the recorded request, so the activity can match this result
        // to its own call.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{WRITE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        // Hands the picked content URI back as if the picker had returned RESULT_OK.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent editor = shadow.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), editor.getComponent().getClassName());
        assertEquals("content://media/1", editor.getStringExtra("mCurrentPhotoUri"));
    }

    @Test
    public void cameraCapturesIntoFileProviderUriThenOpensEditorWithPath() {
        // As on a device, the public Pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Makes the external storage root the parent of the public Pictures folder, as on a
        // device.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        ComponentName camera = new ComponentName("camera.app", "camera.app.Capture");
        // Registers a capture activity with a DEFAULT-category filter so an image-capture intent
        // resolves to a handler.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter filter = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, filter);
        // The controller is kept so the same screen can be recreated later in the test.
        ActivityController<StartActivity> controller = Robolectric.buildActivity(StartActivity.class).setup();
        StartActivity activity = controller.get();

        activity.findViewById(R.id.openCamera).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The capture target must be a content URI whose authority is the app's package name plus
        // ".fileprovider".
        assertEquals(activity.getPackageName() + ".fileprovider", output.getAuthority());

        // The screen may be recreated while the camera app is in front.
        activity = controller.recreate().get();
        // Data is null, as when a camera writes to EXTRA_OUTPUT, so the path has to come from
        // state kept across the recreate.
        activity.onActivityResult(capture.requestCode, Activity.RESULT_OK, null);
        String path = shadowOf(activity).getNextStartedActivity().getStringExtra("mCurrentPhotoPath");
        // The editor receives a file path, not a URI, ending in ".jpg" inside the Pictures folder.
        assertTrue(path.endsWith(".jpg") && path.contains("Pictures"));
    }

    @Test
    public void promoCardOpensMarket() {
        StartActivity activity = Robolectric.setupActivity(StartActivity.class);
        activity.findViewById(R.id.promoCard).performClick();
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.calviro.phototattoo", market.getDataString());
        // Opening the store listing must leave the start screen open.
        assertFalse(activity.isFinishing());
    }
}
