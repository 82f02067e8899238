/*
 * Robolectric tests of the main editing screen, opened with an intent that carries a photo path or
 * uri. Before each test a 60x40 blue PNG is written to the cache, so sizes of 60x40 and blue at
 * (30,20) trace back to it. Tests drive the activity through clicks and back presses and idle the
 * main looper after each so posted UI work runs before asserting. Stickers, text, saving with and
 * without permission, sharing, back order, promotion, the rate dialog and ads are covered.
 */
package com.calviro.phototattoo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calnoto.photoeditor.PhotoEditorView;
import com.calviro.phototattoo.utils.FileUtil;
import com.calnoto.stickerlib.StickersView;
import com.calnoto.stickerlib.TextSticker;
import com.google.android.gms.ads.AdListener;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {

    /**
     * Rewritten before each test; open() passes its path.
     */
    private File photo;

    @Before
    public void makePhoto() throws IOException {
        Bitmap picture = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // PNG at 100 is lossless, so the blue stays exact after decoding.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private MainActivity open(String extra, String value) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(extra, value);
        // setup runs create, start and resume; the idle after it lets posted work finish.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private MainActivity open() {
        return open("mCurrentPhotoPath", photo.getPath());
    }

    private static void idle() {
        // Runs everything queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static PhotoEditorView editor(MainActivity activity) {
        return activity.findViewById(R.id.photoEditorView);
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    @Test
    public void opensThePictureFromUriOrPath() {
        // The uri route; the path route follows.
        Bitmap shown = editor(open("mCurrentPhotoUri", Uri.fromFile(photo).toString())).getBitmap();
        assertEquals(60, shown.getWidth());
        assertEquals(40, shown.getHeight());
        assertEquals(Color.BLUE, shown.getPixel(30, 20));
        assertEquals(60, editor(open()).getBitmap().getWidth());
    }

    @Test
    public void stickerToolAddsStickerCancelDropsItOkDrawsIt() {
        MainActivity activity = open();
        StickersView stickers = editor(activity).getStickersView();
        click(activity, R.id.imgTlStickers);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        waitFor(tabs);
        // Eight category tabs; the last is labelled sc_8 and has an icon.
        assertEquals(8, tabs.getTabCount());
        View tab = tabs.getTabAt(7).getCustomView();
        assertEquals(activity.getString(R.string.sc_8),
                ((TextView) tab.findViewById(R.id.tabItemViewText)).getText().toString());
        assertNotNull(((ImageView) tab.findViewById(R.id.tabItemViewImage)).getDrawable());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        RecyclerView grid = (RecyclerView) pager.getChildAt(0);
        // The first page's grid holds 60 stickers.
        assertEquals(60, grid.getAdapter().getItemCount());

        // Picking a sticker adds it and hides the pager.
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(1, stickers.getStickerCount());
        assertEquals(View.GONE, pager.getVisibility());
        // Selecting a tab shows the pager again.
        tabs.getTabAt(2).select();
        assertEquals(View.VISIBLE, pager.getVisibility());
        // The first Cancel closes the pager, the second leaves the tool.
        click(activity, R.id.tbCancel);
        click(activity, R.id.tbCancel);
        assertEquals(0, stickers.getStickerCount());
        // Cancel drops the sticker and leaves the picture blue.
        assertEquals(Color.BLUE, editor(activity).getBitmap().getPixel(30, 20));

        click(activity, R.id.imgTlStickers);
        ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(0).itemView.performClick();
        click(activity, R.id.tbOk);
        // OK leaves no live sticker but changes the pixel under it, so it was drawn into the
        // picture.
        assertEquals(0, stickers.getStickerCount());
        assertNotEquals(Color.BLUE, editor(activity).getBitmap().getPixel(30, 20));
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static View textDialog(MainActivity activity) {
        // The text dialog is found by its fragment tag.
        return activity.getSupportFragmentManager().findFragmentByTag("TextEditorDialogFragment").getView();
    }

    private static void done(View dialog, String text) {
        ((EditText) dialog.findViewById(R.id.add_text_edit_text)).setText(text);
        dialog.findViewById(R.id.add_text_done).performClick();
        idle();
    }

    @Test
    public void textToolAddsEditsAndDrawsText() {
        MainActivity activity = open();
        StickersView stickers = editor(activity).getStickersView();
        click(activity, R.id.imgTlText);
        View dialog = textDialog(activity);
        ((LinearLayout) dialog.findViewById(R.id.add_text_color_list)).getChildAt(3).performClick();
        ((LinearLayout) dialog.findViewById(R.id.add_text_font_list)).getChildAt(1).performClick();
        done(dialog, "Ink");
        TextSticker text = (TextSticker) stickers.getStickers().get(0);
        assertEquals("Ink", text.getText());
        assertEquals(activity.getResources().getColor(R.color.cp_4), text.getColor());
        assertEquals("Tattoo/2.ttf", text.getFontName());
        // Adding text shows the text row.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rvTextView).getVisibility());

        // A tap on the sticker reopens the dialog on it; Done changes it in place.
        RectF bound = text.getMappedBound();
        // Down then up at the sticker's mapped centre counts as a tap.
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bound.centerX(), bound.centerY(), 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, bound.centerX(), bound.centerY(), 0));
        idle();
        dialog = textDialog(activity);
        assertEquals("Ink", ((EditText) dialog.findViewById(R.id.add_text_edit_text)).getText().toString());
        done(dialog, "Inked");
        assertEquals(1, stickers.getStickerCount());
        // Same sticker object, new text, still one sticker.
        assertEquals("Inked", text.getText());

        click(activity, R.id.imgTlTextRVTextView);
        // Done with empty text adds nothing, so the count stays 1.
        done(textDialog(activity), "");
        assertEquals(1, stickers.getStickerCount());

        Bitmap before = editor(activity).getBitmap();
        click(activity, R.id.tbOk);
        // OK draws the text into the picture, so the bitmap differs.
        assertFalse(before.sameAs(editor(activity).getBitmap()));
    }

    @Test
    public void saveWritesJpegWhenAllowedAndShowsMessageWhenRefused() {
        // Mounted, so the save goes to the public Pictures folder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                RuntimeEnvironment.getApplication().getString(R.string.saveFolderName));
        MainActivity activity = open();

        click(activity, R.id.tbSave);
        // Without permission the save only asks for it; list() is null because the folder isn't
        // even made.
        assertNull(folder.list());
        activity.onRequestPermissionsResult(FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        TextView message = activity.findViewById(android.support.design.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.permission_message), message.getText().toString());
        assertNull(folder.list());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant the same button writes one JPEG.
        click(activity, R.id.tbSave);
        File[] saved = folder.listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg"));
        Bitmap decoded = BitmapFactory.decodeFile(saved[0].getPath());
        // Same 60x40 size as the source photo.
        assertEquals(60, decoded.getWidth());
        assertEquals(40, decoded.getHeight());
        // The first broadcast asks the media scanner to scan that file.
        Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(saved[0]), scan.getData());
    }

    @Test
    public void shareSendsPngThroughFileProvider() {
        MainActivity activity = open();
        click(activity, R.id.tbShare);
        // Sharing writes a PNG named after the app into cache/images.
        File file = new File(activity.getCacheDir(), "images/" + activity.getString(R.string.app_name) + ".png");
        assertEquals(60, BitmapFactory.decodeFile(file.getPath()).getWidth());

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream uri comes through the package's FileProvider authority.
        assertEquals(activity.getPackageName() + ".fileprovider", stream.getAuthority());
        assertEquals("image/png", send.getType());
        // The message ends with the market prefix plus the package name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(
                activity.getString(R.string.market_url_details_prefix) + activity.getPackageName()));
    }

    @Test
    public void backClosesPagerThenModeThenFinishes() {
        MainActivity activity = open();
        click(activity, R.id.imgTlStickers);
        ViewPager pager = activity.findViewById(R.id.viewpager);
        TabLayout tabs = activity.findViewById(R.id.sliding_tabs);
        waitFor(tabs);
        assertEquals(View.VISIBLE, pager.getVisibility());

        // The first back closes the pager but keeps the tabs.
        activity.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // The second leaves the tool and shows Save again; the third finishes.
        activity.onBackPressed();
        assertEquals(View.GONE, tabs.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tbSave).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    // Waits for the Stickers tool's background task to show the category tabs.
    private static void waitFor(View tabs) {
        // Up to 500 rounds of 10 ms, about 5 s, idling each time so the task's posted results run.
        for (int i = 0; i < 500 && tabs.getVisibility() != View.VISIBLE; i++) {
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes a test failure.
                throw new AssertionError(e);
            }
        }
        idle();
    }

    @Test
    public void promoToolOpensMoreAppsAndCardOpensMarket() {
        MainActivity activity = open();
        click(activity, R.id.imgTlPromo);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.promoCard).performClick();
        assertEquals("market://details?id=com.calviro.phototattoo",
                shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void rateDialogShowsAfterThreeLaunchesAndThreeDays() throws Exception {
        // AppRate keeps the first test's application in a static; each test here has a new one.
        Field singleton = AppRate.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
        open();
        open();
        open();
        // Three launches alone show no dialog, since the install date is still today.
        assertNull(ShadowDialog.getLatestDialog());
        // AppRate reads the wall clock: the install is made to lie four days back.
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0);
        // 4 · 24 · 3600 · 1000 = 345,600,000 ms, four days.
        prefs.edit().putLong("android_rate_install_date", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L).commit();
        // The fourth launch sees both enough launches and a four-day-old install.
        open();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void interstitialShowsOnEditorAndBannerHidesWhileTextDialogIsUp() {
        // Starting StartActivity sets up the interstitial that MainActivity shows.
        Robolectric.setupActivity(StartActivity.class);
        final boolean[] shown = {false};
        StartActivity.getmInterstitialAd().setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Set only through onAdClosed, so the assert shows the ad was shown and closed
                // while the editor opened.
                shown[0] = true;
            }
        });
        MainActivity activity = open();
        assertTrue(shown[0]);

        View banner = activity.findViewById(R.id.adView);
        click(activity, R.id.imgTlText);
        // The banner hides while the text dialog is up and comes back after Done.
        assertEquals(View.INVISIBLE, banner.getVisibility());
        textDialog(activity).findViewById(R.id.add_text_done).performClick();
        idle();
        assertEquals(View.VISIBLE, banner.getVisibility());

        // With ads off for the user, the banner is still hidden while the text dialog is up.
        ReflectionHelpers.setField(activity.getApplication(), "showAds", false);
        activity = open();
        click(activity, R.id.imgTlText);
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
    }
}
