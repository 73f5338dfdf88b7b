/*
 * Runs the photo gallery screen. On start it loads a small ad into the ads frame, shows an
 * ImageFolderFragment in framLayout under TAG_FRAGMENT, and wires the back and grid buttons. The
 * grid button flips the static MediaActivity.isList flag, which other screens share, and redraws
 * the folder list. Back finishes the activity only when the stored folder fragment is the visible
 * one; otherwise it puts that folder fragment back in the container.
 */
package com.brirodor.videocompressor.activity;

import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.framgment.gellery.ImageFolderFragment;
import com.brirodor.videocompressor.framgment.gellery.SelectImageFragment;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;

import java.util.List;

public class PhotosgalleryActivity extends AppCompatActivity {

    /**
     * onBackPressed compares the visible fragment against this instance by identity, so it must
     * always point at the folder fragment currently shown.
     */
    ImageFolderFragment imageFolderFragment;
    SelectImageFragment selectImageFragment;
    public static final String TAG_FRAGMENT = "TAG_FRAGMENT";
    private ImageView imgGrid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photosgallery);


       // Calling run() runs the lambda on the calling thread rather than starting a new one, so
       // the ad refresh finishes before the rest of onCreate.
       new Thread(()->{
           AdmobInterstitialClass.refreshAdSmall(this, findViewById(R.id.framlayoutAds));
       }).run();


        findViewById(R.id.imgBack).setOnClickListener(view -> {
            onBackPressed();
        });

        imageFolderFragment = new ImageFolderFragment();
        selectImageFragment = new SelectImageFragment();
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.framLayout, imageFolderFragment, TAG_FRAGMENT);
        fragmentTransaction.commit();

        getGrid();

        findViewById(R.id.imgBack).setOnClickListener(view -> {
            onBackPressed();
        });

    }

    private void getGrid() {
        imgGrid  = findViewById(R.id.imgGrid);

        // The icon is set from the saved mode on entry; when isList is false the layout's own icon
        // stays.
        if (MediaActivity.isList){
            imgGrid.setImageResource(R.drawable.grid_view);
        }

        // Each tap toggles the mode, for example isList false becomes true and the icon becomes
        // grid_view.
        imgGrid.setOnClickListener(view -> {
            if (!MediaActivity.isList){
                MediaActivity.isList  = true;
                imgGrid.setImageResource(R.drawable.grid_view);
            }else {
                MediaActivity.isList  = false;
                imgGrid.setImageResource(R.drawable.list_view);
            }

            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // A fresh folder fragment is created so it rebuilds in the new layout; it becomes the
            // stored instance, so back on it finishes.
            imageFolderFragment = new ImageFolderFragment();
            fragmentTransaction.replace(R.id.framLayout, imageFolderFragment,TAG_FRAGMENT);
            fragmentTransaction.commit();
        });
    }

    public ImageView getImgGrid() {
        return imgGrid;
    }

    @Override
    public void onBackPressed() {
        // If no fragment is visible, getVisibleFragment returns null, which never equals the
        // stored instance, so the folder fragment is shown again.
        if (getVisibleFragment() == imageFolderFragment) {
              finish();
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.framLayout, imageFolderFragment,TAG_FRAGMENT);
            fragmentTransaction.commit();
        }
    }

    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        // This returns the first visible fragment in the manager's list, or null when none is
        // visible.
        for (Fragment fragment : fragments) {
            if (fragment != null && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }
}
