/*
 * Shows one image picked from the device. The picker opens as soon as the activity is created and
 * again from the back button. Its result, under request code 0, is passed to the media scanner and
 * shown in the image view. Creation also wires the back button, may request a review once the
 * launch count reaches three, and sets up interstitial and banner ads. A cancelled pick tries an
 * interstitial instead.
 */
package com.syvenia.picturecamera;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syvenia.mdlExtension.ExtensionApplication;

import app.ads.AdActivity;
import app.ads.PermissionUtils;

public class ActivityGallery extends AdActivity implements
        View.OnClickListener, PermissionUtils.PermissionCallback {

    /**
     * Set to this activity in onCreate and used as the Toast context when no URI comes back.
     */
    private AdActivity activity = null;
    private Uri photoUri;

    /**
     * The request code picks the onActivityResult branch; only 0 is handled there, so any other
     * code would be ignored on return.
     */
    private void openPicker(String typeStr, int requestCode) {
        Intent intent = new Intent();
        intent.setType(typeStr);
        intent.setAction(Intent.ACTION_PICK);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onPermissionResult(int code) {

        switch (code) {

            case 1:


                startActivityOf(ActivityStylize.class);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    Uri imageUri = null;
                    // A result intent carries the picked URI; without one the code falls back to
                    // photoUri.
                    if (intent != null) {
                        imageUri = intent.getData();
                    } else {
                        imageUri = photoUri;
                    }
                    // With no URI at all the user is asked to retry, and nothing is scanned or
                    // shown.
                    if(imageUri==null){
                        Toast.makeText(activity, "Error.Try again.", Toast.LENGTH_LONG).show();
                        return;
                    }

                    // The scan uses the URI's path and the configured MIME type, with no
                    // completion callback.
                    MediaScannerConnection.scanFile(ActivityGallery.this, new String[] { imageUri.getPath() }, new String[] { getString(R.string.str_mime_type) }, null);
                    ImageView imgvew_photo = findViewById(R.id.imgvew_gallery_photo);
                    imgvew_photo.setImageURI(imageUri);
                } else {
                    // Cancelled or failed picks land here; 180 is passed to tryShowInterstitial as
                    // is.
                    tryShowInterstitial(this,180);
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {

        // Compares the clicked view with the looked-up back button by identity; any other view
        // does nothing.
        if (v == findViewById(R.id.btn_gallery_back)) {
            openPicker(getString(R.string.str_mime_type), 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        ExtensionApplication app = ExtensionApplication.getInstance();
        activity = this;

        findViewById(R.id.btn_gallery_back).setOnClickListener(this);

        // The picker opens at once on creation, so the image view stays empty until a pick
        // returns.
        openPicker(getString(R.string.str_mime_type), 0);

        // レビュー可能になったらダイアログを表示する
        if (app.getLaunchCount() >= 3) {
            requestReviewFlow();
        }

        showInterstitial(this,R.string.str_admobid_interstitial);
        addBannerAd(R.id.flyt_gallery_addmob,R.string.str_admobid_banner);
    }
}
