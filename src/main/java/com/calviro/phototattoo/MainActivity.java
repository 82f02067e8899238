/*
 * Loads a photo passed in the launch intent into a photo editor view and lets the user flip and
 * rotate it, lay image stickers from a tabbed pager and add or edit text stickers. The user can
 * then save the stickers into the image, share it or save it to the gallery. Tool buttons open a
 * panel and swap the top bar to cancel and ok. Ok saves the stickers into the editor bitmap and
 * then calls onBackPressed, which closes the panels. Cancel only closes them and removes the
 * stickers still on screen. The static mainBitmap holds the current image, and the panel flags
 * tell onBackPressed which layer to close. actionCount records unsaved edits, which decides
 * whether leaving asks to save. The sticker pager adapter is built by a background task on the
 * first sticker click; later clicks reuse it.
 */
package com.calviro.phototattoo;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calviro.phototattoo.sticker.CategoriesModel;
import com.calviro.phototattoo.sticker.StickerCategoriesType;
import com.calviro.phototattoo.sticker.StickerClickListener;
import com.calviro.phototattoo.sticker.StickerPGAdapter;
import com.calviro.phototattoo.utils.Common;
import com.calviro.phototattoo.utils.FileUtil;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.calnoto.photoeditor.PhotoEditor;
import com.calnoto.photoeditor.PhotoEditorView;
import com.calnoto.photoeditor.TextStickerData;
import com.calnoto.photoeditor.TransformEnum;
import com.calnoto.stickerlib.OnTextClickListener;
import com.calnoto.stickerlib.TextEditorDialogFragment;
import com.calnoto.stickerlib.TextSticker;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;

/**
 * Serves as the click listener for its own buttons, the pick callback for the sticker pager and
 * the edit callback for text stickers tapped in the editor.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, StickerClickListener, OnTextClickListener {

    /**
     * Thresholds passed to AppRate in initRateMe, together with RATE_ME_DAYS below, as the
     * launch-count and install-day conditions for the rating dialog.
     */
    private static final int RATE_ME_LAUNCHES = 3;
    private static final int RATE_ME_DAYS = 3;

    private RelativeLayout progressBarLayout;
    /**
     * Null until the first sticker click; once set, later sticker clicks skip creating the task
     * and only show the panels.
     */
    private AsyncStickersAdapter asyncStickersAdapter;

    /**
     * Assigned in the task's doInBackground, so it stays null until the first sticker click has
     * started that task.
     */
    private StickerPGAdapter stickerPGAdapter;

    //AdMob
    private AdView mAdView;

    //Top bar
    private TextView tbTitle;
    /**
     * Home, share and save show in main mode; cancel and ok replace them while a tool panel is
     * open, toggled by showMainTopBar and hideMainTopBar.
     */
    private ImageView tbHome, tbSave, tbShare, tbCancel, tbOk;

    //Photo Editor
    private PhotoEditor mPhotoEditor;
    private PhotoEditorView mPhotoEditorView;

    //Top Tabs
    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Index of the most recent tab passed to the tab listener, used to set or clear that tab's
     * highlight when the panels are shown or hidden.
     */
    private int tabPosition = 0;

    //Constraint Tools
    private LinearLayout rvConstraintTools;

    //Transformation
    private RelativeLayout mRvTransform;

    //Text views
    private RelativeLayout rvTextView;

    //Activated resources
    private TextEditorDialogFragment textEditorDialogFragment;
    /**
     * Sticker saves since the last gallery save; saveBitmap increments it, a successful saveImage
     * resets it to 0, and isCacheEmpty reads it when leaving.
     */
    private int actionCount;
    /**
     * Path and Uri of the photo to edit, read from intent extras in takeIntent; the Uri takes
     * precedence when both are set.
     */
    String mCurrentPhotoPath;
    String mCurrentPhotoUri;

    //Current bitmap
    private static Bitmap mainBitmap;

    /**
     * Mirror which panels are open; onBackPressed reads them to decide whether to hide the pager,
     * close all panels or leave the screen.
     */
    private boolean mIsStickersRVVisible, mIsStickersCategoriesVisible, mIsTransformVisible, mIsrvConstraintToolsVisible,
            mIsHairsStickersRVVisible, mIsTextStickersVisible;

    //STICKERS
    private static final int[] CATEGORIES_STICKER_ARRAY = {
            60, 30, 54, 30, 54, 57, 77, 51
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initKeyboardListener();

        actionCount = 0;
        mPhotoEditorView = findViewById(R.id.photoEditorView);
        mPhotoEditor = new PhotoEditor.Builder(this, mPhotoEditorView).build();
        // A touch on the background clears the selection of every sticker.
        mPhotoEditor.setUnselectedAllStickersOnBackTouch(true);
        mPhotoEditor.setOnTextStickerListener(this);

        initViews();
        takeIntent();
        initTopBar();
        initAds();
        initRateMe();
        // Runs after monitor() in initRateMe has recorded this launch, so this launch counts
        // toward the conditions.
        showRateMe();
        // Shows the interstitial held by StartActivity, if ads are on and that ad has finished
        // loading.
        showInterstitial();
    }

    private void initKeyboardListener() {
        KeyboardVisibilityEvent.setEventListener(
                this,
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        // Only the closing of the keyboard is handled here; the text tools hide
                        // the banner themselves before the editor dialog opens.
                        if (!isOpen) {
                            mAdView.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void takeIntent() {
        Intent intent = getIntent();
        mCurrentPhotoPath = intent.getStringExtra("mCurrentPhotoPath");
        mCurrentPhotoUri = intent.getStringExtra("mCurrentPhotoUri");

        // Posting queues the load on the UI thread until the view is attached. If neither extra is
        // present, nothing is loaded and the view is left unchanged.
        mPhotoEditorView.post(new Runnable() {
            @Override
            public void run() {
                if (mCurrentPhotoUri != null) {
                    mainBitmap = Common.loadBitmapUriFromFile(MainActivity.this, Uri.parse(mCurrentPhotoUri));
                } else if (mCurrentPhotoPath != null) {
                    mainBitmap = Common.loadBitmapImageFromFile(mCurrentPhotoPath);
                }

                if (mainBitmap != null) {
                    mPhotoEditorView.setImageBitmap(mainBitmap);
                }
            }
        });

    }

    private void initAds() {
        // The banner is looked up either way, because other code toggles its visibility; only the
        // ad request depends on this setting.
        boolean isAdsVisible = ((MyApplication) getApplication()).getShowAds();
        // The text tools and the keyboard listener show and hide the banner even when no ad loads.
        mAdView = findViewById(R.id.adView);
        if (isAdsVisible) {
            mAdView.loadAd(((MyApplication) getApplication()).getAdRequest());
        }
    }

    //Rate Me Library Initialization
    private void initRateMe() {
        AppRate.with(this)
                .setInstallDays(RATE_ME_DAYS)
                .setLaunchTimes(RATE_ME_LAUNCHES)
                .monitor();
    }

    //Rate Me Library Check
    private void showRateMe() {
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    //Show Interstitial AdMob
    private void showInterstitial() {
        boolean isAdsVisible = ((MyApplication) getApplication()).getShowAds();
        if (isAdsVisible) {
            // The null and isLoaded checks mean nothing is shown until StartActivity's ad exists
            // and has loaded.
            if (StartActivity.getmInterstitialAd() != null && StartActivity.getmInterstitialAd().isLoaded()) {
                StartActivity.getmInterstitialAd().show();
            }
        }
    }

    /**
     * Runs once, from the task's onPostExecute, after stickerPGAdapter exists. setupWithViewPager
     * creates one tab per adapter page, and the loop then swaps in the adapter's custom tab views.
     */
    private void initStickerPager() {
        tabPosition = 0;

        viewPager.setAdapter(stickerPGAdapter);
        tabLayout.setupWithViewPager(viewPager);
        // A limit of 10 pages on each side exceeds the eight categories, so every category page
        // stays alive while the user switches tabs.
        viewPager.setOffscreenPageLimit(10);

        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            tabLayout.getTabAt(i).setCustomView(stickerPGAdapter.getTabView(i));
        }

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Picking a sticker hides the pager, so tapping a tab again reopens it.
                if (viewPager.getVisibility() == View.GONE) {
                    showStickersRV(true);
                }
                tabPosition = tab.getPosition();
                stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // TabLayout reports the old tab as unselected before it reports the new one as
                // selected, so tabPosition ends up holding the new tab.
                tabPosition = tab.getPosition();
                stickerPGAdapter.SetUnSelectView(tabLayout, tabPosition);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting only matters after the pager was hidden by a sticker pick; it
                // reopens the pager and highlights the tab again.
                if (viewPager.getVisibility() == View.GONE) {
                    showStickersRV(true);
                    stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
                }
            }
        });
        // No select event fires for the initial tab, so tab 0 is highlighted by hand.
        stickerPGAdapter.SetOnSelectView(tabLayout, 0);

    }

    /**
     * Eight tabs in a fixed order, each with a title, icon and category type;
     * CATEGORIES_STICKER_ARRAY holds one entry per tab in this same order.
     */
    private List<CategoriesModel> initStickersTabsUnselected() {
        List<CategoriesModel> tabs = new ArrayList<>();
        tabs.add(new CategoriesModel(getString(R.string.sc_1), R.drawable.c_1, StickerCategoriesType.ONE));
        tabs.add(new CategoriesModel(getString(R.string.sc_2), R.drawable.c_2, StickerCategoriesType.TWO));
        tabs.add(new CategoriesModel(getString(R.string.sc_3), R.drawable.c_3, StickerCategoriesType.THREE));
        tabs.add(new CategoriesModel(getString(R.string.sc_4), R.drawable.c_4, StickerCategoriesType.FOUR));
        tabs.add(new CategoriesModel(getString(R.string.sc_5), R.drawable.c_5, StickerCategoriesType.FIVE));
        tabs.add(new CategoriesModel(getString(R.string.sc_6), R.drawable.c_6, StickerCategoriesType.SIX));
        tabs.add(new CategoriesModel(getString(R.string.sc_7), R.drawable.c_7, StickerCategoriesType.SEVEN));
        tabs.add(new CategoriesModel(getString(R.string.sc_8), R.drawable.c_8, StickerCategoriesType.EIGHT));
        return tabs;
    }

    private void initViews() {
        progressBarLayout = findViewById(R.id.progressBarLayout);
        tabLayout = findViewById(R.id.sliding_tabs);
        viewPager = findViewById(R.id.viewpager);
        mRvTransform = findViewById(R.id.rvTransformView);
        rvConstraintTools = findViewById(R.id.rvConstraintTools);
        rvTextView = findViewById(R.id.rvTextView);

        // Each of these buttons is handled by id in onClick.
        findViewById(R.id.imgTlStickers).setOnClickListener(this);
        findViewById(R.id.imgTlTransform).setOnClickListener(this);
        findViewById(R.id.imgTlText).setOnClickListener(this);
        findViewById(R.id.imgTlPromo).setOnClickListener(this);
        findViewById(R.id.imgTlTextRVTextView).setOnClickListener(this);
        findViewById(R.id.imgTVFlipHorizontal).setOnClickListener(this);
        findViewById(R.id.imgTVFlipVertical).setOnClickListener(this);
        findViewById(R.id.imgTVRotateLeft).setOnClickListener(this);
        findViewById(R.id.imgTVRotateRight).setOnClickListener(this);
    }

    private void initTopBar() {
        tbTitle = findViewById(R.id.tbTitle);
        tbHome = findViewById(R.id.tbHome);
        tbShare = findViewById(R.id.tbShare);
        tbSave = findViewById(R.id.tbSave);
        tbCancel = findViewById(R.id.tbCancel);
        tbOk = findViewById(R.id.tbOk);

        tbHome.setOnClickListener(this);
        tbShare.setOnClickListener(this);
        tbSave.setOnClickListener(this);
        tbCancel.setOnClickListener(this);
        tbOk.setOnClickListener(this);

        tbTitle.setText(R.string.app_name);
    }

    /**
     * Dispatches every button of this screen by view id.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tbHome:
                onBackPressed();
                break;
            case R.id.tbShare:
                FlurryAgent.logEvent("Share_Image_Click");
                // Shares mainBitmap, which holds the image as of the last ok; stickers on screen
                // that were not saved with ok are not included.
                share(mainBitmap);
                break;
            case R.id.tbSave:
                FlurryAgent.logEvent("Save_Image_Click");
                // Saving goes through the permission check, which calls saveImage directly or
                // later from onRequestPermissionsResult.
                initRequestPermission();
                break;
            case R.id.tbOk:
                // The transformation is saved with true here, while onBackPressed passes false; ok
                // then reaches onBackPressed through saveBitmap.
                if (mIsTransformVisible) {
                    mPhotoEditorView.getTouchImageView().saveTrasformation(true);
                }
                saveBitmap();
                break;
            case R.id.tbCancel:
                onBackPressed();
                break;

            case R.id.imgTVFlipHorizontal:
                FlurryAgent.logEvent("Flip_Horizontal_Click");
                mPhotoEditor.transformImage(TransformEnum.FLIP_HORIZONTAL);
                break;
            case R.id.imgTVFlipVertical:
                FlurryAgent.logEvent("Flip_Vertical_Click");
                mPhotoEditor.transformImage(TransformEnum.FLIP_VERTICAL);
                break;
            case R.id.imgTVRotateLeft:
                FlurryAgent.logEvent("Rotate_Left_Click");
                mPhotoEditor.transformImage(TransformEnum.ROTATE_LEFT);
                break;
            case R.id.imgTVRotateRight:
                FlurryAgent.logEvent("Rotate_Right_Click");
                mPhotoEditor.transformImage(TransformEnum.ROTATE_RIGHT);
                break;
            case R.id.imgTlPromo:
                FlurryAgent.logEvent("Promo_Menu_Click");
                showPromoDialog();
                break;

            case R.id.imgTlStickers:
                FlurryAgent.logEvent("Stickers_Menu_Click");
                // The first click builds the adapter on a background task, and its onPostExecute
                // shows the panels. Later clicks run the same panel steps directly.
                if (asyncStickersAdapter == null) {
                    asyncStickersAdapter = new AsyncStickersAdapter(CATEGORIES_STICKER_ARRAY, initStickersTabsUnselected(), "stickers");
                    asyncStickersAdapter.execute();
                } else {
                    showStickersCategories(true);
                    showHairsStickersRV(true);
                    showTextStickers(false);
                    hideMainTopBar();
                }
                break;
            case R.id.imgTlText:
                FlurryAgent.logEvent("Text_Menu_Click");
                // The banner is hidden while the text editor is open; onClose or the keyboard
                // listener makes it visible again.
                mAdView.setVisibility(View.INVISIBLE);

                textEditorDialogFragment = TextEditorDialogFragment.show(this,
                        getResources().getColor(R.color.cp_1),
                        24,
                        21,
                        "Tattoo");

                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(TextStickerData data) {
                        // A finished text sticker opens the text panel and switches the top bar,
                        // so ok saves the text stickers and cancel removes them.
                        mPhotoEditor.addTextSticker(data);
                        showTextStickers(true);
                        hideMainTopBar();
                    }

                    @Override
                    public void onClose() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
                break;
            case R.id.imgTlTransform:
                FlurryAgent.logEvent("Transform_Menu_Click");
                // The matrix is recorded before any flip or rotate in this session, and
                // saveTrasformation later receives true or false for it.
                mPhotoEditorView.getTouchImageView().saveMatrixBeforeTransform();
                showTransform(true);
                // showHairsStickersRV(false) hides the pager but still sets
                // mIsHairsStickersRVVisible to true, so back closes this panel through the second
                // branch.
                showHairsStickersRV(false);
                showTextStickers(false);
                hideMainTopBar();
                break;
            case R.id.imgTlTextRVTextView:
                // The add button inside the text panel; the panels are already open, so it only
                // adds the sticker.
                mAdView.setVisibility(View.INVISIBLE);
                textEditorDialogFragment = TextEditorDialogFragment.show(this, getResources().getColor(R.color.cp_1),
                        24, 21, "Tattoo");
                textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
                    @Override
                    public void onDone(TextStickerData data) {
                        mPhotoEditor.addTextSticker(data);
                    }

                    @Override
                    public void onClose() {
                        mAdView.setVisibility(View.VISIBLE);
                    }
                });
                break;
        }
    }

    /**
     * Called through the listener set in onCreate when a text sticker is tapped. Reopens the
     * editor filled with that sticker's text, color and font.
     */
    @Override
    public void onEditTextChangeListener(final TextSticker textSticker) {
        mAdView.setVisibility(View.INVISIBLE);
        textEditorDialogFragment = TextEditorDialogFragment.show(this, textSticker.getText(), textSticker.getColor(),
                textSticker.getFontName(), 24, 21, "Tattoo");
        textEditorDialogFragment.setOnTextEditorListener(new TextEditorDialogFragment.TextEditor() {
            @Override
            public void onDone(TextStickerData data) {
                // The setters chain, and resizeText runs after the new text and font are applied,
                // before replaceSticker hands the sticker back to the editor.
                textSticker
                        .setText(data.getInputText())
                        .setTextColor(data.getColorCode())
                        .setTypeface(data.getTypeFace())
                        .setFontName(data.getFontName());
                textSticker.resizeText();
                mPhotoEditor.replaceSticker(textSticker);
            }

            @Override
            public void onClose() {
                mAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onFrameClickTest(Bitmap bmp) {

    }

    /**
     * Hides the pager but leaves the category tabs visible, so the next back takes the
     * panel-closing branch and does not merely hide the pager.
     */
    @Override
    public void onStickerClickTest(Bitmap bitmap) {
        showStickersRV(false);
        showHairsStickersRV(false);
        tabLayout.clearFocus();
        BitmapDrawable sticker = new BitmapDrawable(getResources(), bitmap);
        mPhotoEditor.addImageSticker(sticker);
    }

    /**
     * With the text panel open, only text stickers are saved into the bitmap; otherwise image
     * stickers are. The result becomes mainBitmap and counts as one unsaved action. onBackPressed
     * then closes the panels and removes the on-screen stickers, which were saved into the bitmap
     * just before.
     */
    private void saveBitmap() {
        if (mIsTextStickersVisible) {
            mPhotoEditor.saveTextStickersToBitmap();
        } else {
            mPhotoEditor.saveStickersToBitmap();
        }
        mainBitmap = mPhotoEditor.getBitmap();
        actionCount++;
        showSnackbar(getString(R.string.save_bitmap));
        onBackPressed();
    }

    /**
     * Public with a View parameter; the clicked view's tag holds the package id passed to
     * showMarket.
     */
    public void onPromoClick(View v) {
        showMarket(v.getTag().toString());
    }

    private void showMarket(String tag) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + tag));
        startActivity(intent);
    }

    private void share(Bitmap bmp) {
        // The share text is the share_body string, a space and the store link built from this
        // app's package name.
        String market = getString(R.string.market_url_details_prefix) + getPackageName();
        String shareBody = getString(R.string.share_body) + " " + market;
        shareBitmap(bmp, getString(R.string.app_name), shareBody);
    }

    /**
     * Writes the bitmap as PNG to images/<title>.png in the cache dir, replacing the previous file
     * of that name. It then gets a content Uri through FileProvider with the authority packageName
     * + ".fileprovider". For that to work, a provider covering that cache path must be declared
     * for the app.
     */
    private void shareBitmap(Bitmap bmp, String title, String body) {
        try {
            File file = new File(this.getCacheDir(), "images");
            file.mkdirs();
            FileOutputStream out = new FileOutputStream(file + "/" + title + ".png");
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            // Rebuilds the same path that was just written, to obtain the File that FileProvider
            // maps.
            File publicCacheDirectory = new File(this.getCacheDir(), "images");
            File cacheFile = new File(publicCacheDirectory, title + ".png");
            Uri contentUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", cacheFile);
            if (contentUri != null) {
                Intent sharingIntent = new Intent();
                sharingIntent.setAction(Intent.ACTION_SEND);
                // The read grant lets the receiving app open the content Uri without storage
                // permission.
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                sharingIntent.setDataAndType(contentUri, getContentResolver().getType(contentUri));
                sharingIntent.putExtra(Intent.EXTRA_STREAM, contentUri);
                sharingIntent.putExtra(Intent.EXTRA_TEXT, body);
                startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_via)));
            }
        } catch (IOException e) {
            // Any failure to create, write or close the file ends in a snackbar, and no share
            // sheet opens.
            e.printStackTrace();
            showSnackbar(getString(R.string.share_error));
        }
    }

    //Permissions
    public void initRequestPermission() {
        // Saving proceeds here only when the check returns true. The other way into saveImage is
        // the permission result below.
        if (FileUtil.checkPermissionWRITE_EXTERNAL_STORAGE(MainActivity.this)) {
            // saveImage proceeds only when this flag is true, so it is set just before the call.
            FileUtil.setPermissionWriteDenied(true);
            saveImage(mainBitmap);
        }
    }

    // save Image into Gallery
    private void saveImage(Bitmap bmp) {
        // False only after a denied or cancelled permission request, in which case only the
        // permission message is shown.
        if (FileUtil.isPermissionWriteDenied()) {
            // A null file from getNewFile gives the error snackbar and writes nothing.
            File file = FileUtil.getNewFile(getApplicationContext(), getString(R.string.saveFolderName));
            if (file != null) {
                // A null bitmap throws IllegalArgumentException, which nothing here catches.
                if (bmp == null) {
                    throw new IllegalArgumentException("bmp should not be null");
                }
                // try-with-resources closes the stream on both success and error; the JPEG is
                // written at quality 100.
                try (FileOutputStream out = new FileOutputStream(file)) {
                    bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.flush();
                    // tell android that a new image arrived
                    this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
                    showSnackbar(getString(R.string.save_image_snackbar));
                    // Resetting the count means leaving the screen no longer opens the save
                    // question.
                    actionCount = 0;
                } catch (IOException e) {
                    e.printStackTrace();
                    showSnackbar(getString(R.string.save_image_error));
                }
            } else {
                showSnackbar(getString(R.string.save_image_error));
            }
        } else {
            showSnackbar(getString(R.string.permission_message));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case FileUtil.REQUEST_WRITE_EXTERNAL_STORAGE:
                // Both branches call saveImage. When the permission is denied, or the request was
                // cancelled with no results, the flag set to false makes saveImage show the
                // permission message.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    FileUtil.setPermissionWriteDenied(true);
                    Log.i("FileUtil", "PermissionAllowed");
                    saveImage(mainBitmap);
                } else {
                    FileUtil.setPermissionWriteDenied(false);
                    Log.i("FileUtil", "PermissionDenied");
                    saveImage(mainBitmap);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Uses a Snackbar on the content view, with a Toast when that view cannot be found.
     */
    protected void showSnackbar(@NonNull final String message) {
        View view = findViewById(android.R.id.content);
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        } else {
            Toast.makeText(MainActivity.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Main mode: home, share and save are visible and cancel and ok are gone; the title is reset
     * to the app name.
     */
    private void showMainTopBar() {
        tbHome.setVisibility(View.VISIBLE);
        tbShare.setVisibility(View.VISIBLE);
        tbSave.setVisibility(View.VISIBLE);
        tbCancel.setVisibility(View.GONE);
        tbOk.setVisibility(View.GONE);
        tbTitle.setText(R.string.app_name);
    }

    /**
     * Tool mode: the reverse of showMainTopBar. The title is left as it is.
     */
    private void hideMainTopBar() {
        tbHome.setVisibility(View.GONE);
        tbShare.setVisibility(View.GONE);
        tbSave.setVisibility(View.GONE);
        tbCancel.setVisibility(View.VISIBLE);
        tbOk.setVisibility(View.VISIBLE);
    }

    //Hide and Show views
    void showStickersRV(boolean show) {
        // Hiding also clears the highlight of the tab at tabPosition, so requires stickerPGAdapter
        // to exist.
        mIsStickersRVVisible = show;
        if (show) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
            stickerPGAdapter.SetUnSelectView(tabLayout, tabPosition);
        }
    }

    void showHairsStickersRV(boolean show) {
        // The flag is set true for both values of show, and only onBackPressed clears it. So once
        // any tool has opened, back takes the panel-closing branch.
        mIsHairsStickersRVVisible = true;
        // The pager shown here is the sticker pager, so back closes it first.
        mIsStickersRVVisible = show;
        if (show) {
            viewPager.setVisibility(View.VISIBLE);
        } else {
            viewPager.setVisibility(View.GONE);
        }
    }

    void showConstraintTools(boolean show) {
        // INVISIBLE rather than GONE keeps the toolbar's layout space while the transform panel
        // covers it.
        mIsrvConstraintToolsVisible = show;
        if (show) {
            rvConstraintTools.setVisibility(View.VISIBLE);
        } else {
            rvConstraintTools.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Showing the tabs also re-highlights the tab at tabPosition through the adapter.
     */
    void showStickersCategories(boolean show) {
        mIsStickersCategoriesVisible = show;
        if (show) {
            stickerPGAdapter.SetOnSelectView(tabLayout, tabPosition);
            tabLayout.setVisibility(View.VISIBLE);
        } else {
            tabLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The transform panel and the constraint toolbar swap places: opening one hides the other.
     */
    void showTransform(boolean show) {
        mIsTransformVisible = show;
        if (show) {
            showConstraintTools(false);
            mRvTransform.setVisibility(View.VISIBLE);
        } else {
            showConstraintTools(true);
            mRvTransform.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * The text panel flag also decides, in saveBitmap, whether text stickers or image stickers are
     * saved.
     */
    void showTextStickers(boolean show) {
        mIsTextStickersVisible = show;
        if (show) {
            rvTextView.setVisibility(View.VISIBLE);
        } else {
            rvTextView.setVisibility(View.GONE);
        }
    }

    //Dialog to ask for save
    private void showSaveDialog() {
        // Opened by back when there are unsaved actions. Save runs the permission and save path
        // and keeps the screen open, while Discard finishes the activity without saving.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.save_question);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                initRequestPermission();
            }
        });
        builder.setNeutralButton(R.string.discard, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows the dialog_more_apps layout in a dialog without a title.
     */
    private void showPromoDialog() {
        Dialog dialog = new Dialog(MainActivity.this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_apps);
        dialog.show();
    }

    //True when there are no unsaved changes
    private boolean isCacheEmpty() {
        // True when actionCount is 0, either because nothing was saved with ok or because the
        // gallery save reset it.
        return actionCount == 0;
    }

    /**
     * Three layers. With the pager and tabs both shown, back only hides the pager. With any panel
     * flag set, it closes every panel and restores the main top bar. Otherwise it leaves, asking
     * to save first if actionCount is above 0. For example, after picking a sticker the pager is
     * hidden and the tabs are shown, so the first test fails and the second branch closes
     * everything.
     */
    @Override
    public void onBackPressed() {
        if (mIsStickersRVVisible && mIsStickersCategoriesVisible) {
            showStickersRV(false);
        } else if (mIsStickersCategoriesVisible || mIsTransformVisible || mIsHairsStickersRVVisible || mIsTextStickersVisible) {
            if (mIsTransformVisible) {
                // Back with the transform panel open passes false, while ok passes true before
                // reaching this same branch.
                mPhotoEditorView.getTouchImageView().saveTrasformation(false);
            }
            showStickersCategories(false);
            showTransform(false);
            showHairsStickersRV(false);
            showTextStickers(false);
            showMainTopBar();
            // Removes every sticker still laid on the image; after ok these were already saved
            // into the bitmap.
            mPhotoEditor.removeAllStickers();
            mIsHairsStickersRVVisible = false;
        } else {
            if (!isCacheEmpty()) {
                showSaveDialog();
            } else {
                super.onBackPressed();
            }
        }
    }

    /**
     * An inner class, so it reaches the activity's views and sets its stickerPGAdapter field.
     * onPreExecute and onPostExecute run on the UI thread around doInBackground.
     */
    @SuppressLint("StaticFieldLeak")
    class AsyncStickersAdapter extends AsyncTask<Void, Integer, Void> {
        int[] categoriesArray;
        List<CategoriesModel> tabs;
        String folder;

        AsyncStickersAdapter(int[] categoriesArray, List<CategoriesModel> tabs, String folder) {
            this.categoriesArray = categoriesArray;
            this.tabs = tabs;
            this.folder = folder;
        }

        @Override
        protected void onPreExecute() {
            progressBarLayout.setVisibility(View.VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Only the adapter constructor runs off the UI thread; the views are wired to it
            // later, in onPostExecute.
            stickerPGAdapter = new StickerPGAdapter(
                    getSupportFragmentManager(),
                    MainActivity.this,
                    categoriesArray,
                    tabs,
                    folder);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Builds the pager from the new adapter, then opens the sticker panels with the same
            // steps as later sticker clicks, and hides the progress layout last.
            initStickerPager();
            showStickersCategories(true);
            showHairsStickersRV(true);
            showTextStickers(false);
            hideMainTopBar();
            progressBarLayout.setVisibility(View.GONE);
        }
    }


}
