/*
 * Entry screen that lets the user take a photo with the camera or pick one from the gallery, then
 * hands it to MainActivity for editing. A click records which source was chosen and asks for
 * WRITE_EXTERNAL_STORAGE if it is missing; on grant, onRequestPermissionsResult replays the same
 * click handler. The camera path creates a timestamped target file, keeps its path in
 * mCurrentPhotoPath and gives the camera app a FileProvider URI; the gallery path sends a
 * GET_CONTENT intent. onActivityResult forwards either the saved file path or the returned content
 * URI as an extra. When ads are enabled, creation also sets up an interstitial that reloads itself
 * after each close.
 */
package com.calviro.phototattoo;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.calviro.phototattoo.utils.ConsentAd;
import com.calviro.phototattoo.utils.FileUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StartActivity extends AppCompatActivity implements View.OnClickListener{

    private static final int REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE = 2;
    /**
     * Set by createFile before the capture intent starts and read back in onActivityResult,
     * because the camera result carries no location for the photo.
     */
    private String mCurrentPhotoPath=null;

    private static final int REQUEST_IMAGE_CAPTURE = 1;
    static final int REQUEST_IMAGE_GALLERY = 4;

    /**
     * Static so other screens can reach the same interstitial through getmInterstitialAd. It stays
     * null when getShowAds is false, and each new StartActivity replaces it.
     */
    private static InterstitialAd mInterstitialAd;
    /**
     * Tells onRequestPermissionsResult which handler to rerun after a grant. It is not saved
     * across recreation.
     */
    private boolean cameraClick;

    public static InterstitialAd getmInterstitialAd(){
        return mInterstitialAd;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start);
        // The camera app may stay in front long enough for this screen to be recreated.
        if(savedInstanceState!=null) mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        initView();
        initAds();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
    }

    private void initAds(){
        new ConsentAd().init(this);

        if(((MyApplication)getApplication()).getShowAds()){
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_ad_unit_id));

            // Loading again on close keeps a new ad ready for the next show, and that request uses
            // the application's current NPA setting.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    requestNewInterstitial();
                }
            });

            requestNewInterstitial();
        }
    }

    private void requestNewInterstitial() {
        mInterstitialAd.loadAd(((MyApplication)getApplication()).getAdRequest());
    }

    private void initView() {

        TextView privacyLink = findViewById(R.id.privacyPolicyLink);
        privacyLink.setMovementMethod(LinkMovementMethod.getInstance());

        findViewById(R.id.openCamera).setOnClickListener(this);
        findViewById(R.id.openGallery).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.openCamera:
                onImageFromCameraClick();
                break;
            case R.id.openGallery:
                onImageFromGalleryClick();
                break;
        }
    }

    /**
     * Builds the capture intent and launches the camera. It does nothing when no app handles
     * ACTION_IMAGE_CAPTURE, and shows a toast instead of launching when createFile returns null.
     */
    public void createImageFile(){
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = createFile();
            if(photoFile==null){
                Toast.makeText(StartActivity.this, "file is null", Toast.LENGTH_LONG).show();
            }
            if (photoFile != null) {
                // The authority is the package name plus ".fileprovider"; getUriForFile throws if
                // no provider with that authority covers the file's folder.
                Uri photoURI = FileProvider.getUriForFile(this,
                        getApplicationContext().getPackageName() + ".fileprovider",
                        photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    public void onImageFromGalleryClick(){
        cameraClick = false;
        // The gallery is gated on the same write permission as the camera. On API 16 and up the
        // request is asynchronous, and the picker opens only when onRequestPermissionsResult calls
        // this method again; below API 16 it opens directly.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            } else{
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
            }
        } else{
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            startActivityForResult(intent, REQUEST_IMAGE_GALLERY);
        }
    }

    /**
     * Dialog with our projects list (another project in Google Play).
     */
    private void openMoreApps() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_more_apps);
        dialog.show();
    }

    /**
     * Call when click at any promo card (to another project in Google Play).
     */
    public void onPromoClick(View v) {
        showMarket(v.getTag().toString());
    }

    /**
     * Open Google Play to some app page.
     */
    private void showMarket(final String marketID) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=" + marketID));
        startActivity(intent);
    }

    private void onImageFromCameraClick() {
        cameraClick = true;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE);
            } else{
                createImageFile();
            }
        } else {
            createImageFile();
        }

    }

    private File createFile() {
        // The name follows JPEG_yyyyMMdd_HHmmss_.jpg, so two captures within the same second get
        // the same path.
        String mFileName = "JPEG_"
                + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())
                + "_.jpg";
        String mFolderPath;
        // Uses the shared public Pictures folder when FileUtil.isSDAvailable returns true,
        // otherwise the app's private files directory. In both cases mCurrentPhotoPath is set
        // before the camera starts.
        if (FileUtil.isSDAvailable()) {
            mFolderPath = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES).getAbsolutePath();
        } else {
            mFolderPath = getFilesDir().getPath();
            Log.i("createfile", "SD not Available");
        }
        // Returns null to createImageFile, which then shows the toast and does not launch the
        // camera.
        if (TextUtils.isEmpty(mFolderPath))
            return null;

        File mFile = new File(mFolderPath, mFileName);
        mCurrentPhotoPath = mFile.getAbsolutePath();
        return mFile;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if(requestCode == REQUEST_PERMISSION_WRITE_EXTERNAL_STORAGE) {
            // An empty result array or a denial does nothing. A grant replays the original click,
            // which now passes the permission check.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                if(cameraClick) onImageFromCameraClick();
                else onImageFromGalleryClick();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            Intent imageEditor = new Intent(this, MainActivity.class);
            imageEditor.putExtra("mCurrentPhotoPath", mCurrentPhotoPath);
            startActivity(imageEditor);
        }
        if (requestCode == REQUEST_IMAGE_GALLERY && resultCode == RESULT_OK) {
            // The gallery returns a content URI. It is passed on as a string under a different
            // extra key from the camera path's file path.
            Uri selectedImage = intent.getData();
            Intent imageEditor = new Intent(this, MainActivity.class);
            imageEditor.putExtra("mCurrentPhotoUri", selectedImage.toString());
            startActivity(imageEditor);
        }
    }

}
