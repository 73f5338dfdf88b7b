/*
 * Runs the app's home screen: a two-page pager (home tools and saved files) with a bottom bar, a
 * side drawer for rating, sharing, privacy, more apps and premium, and the entry points for each
 * compress or cut tool. onCreate sets up storage access, the views, the exit dialog and the pager.
 * If read storage is already granted it initialises the PDFViewModel; otherwise it asks for
 * permission, and the answer comes back through PermissionUtils to permissionsGranted or
 * permissionsDenied. Each tool click checks read permission first, then sets
 * Constant.VIDEO_ITEM_GOTO_ACTIVITY and starts the matching screen, and the static adCounter
 * decides when an interstitial shows. On API 30 and up the PDF tool picks a file through the
 * system chooser, and onActivityResult copies it off the main thread before opening
 * CompressPDFActivity.
 */
package com.brirodor.videocompressor.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.documentfile.provider.DocumentFile;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.anggrayudi.storage.SimpleStorage;
import com.anggrayudi.storage.SimpleStorageHelper;
import com.anggrayudi.storage.callback.StorageAccessCallback;
import com.anggrayudi.storage.file.DocumentFileUtils;
import com.anggrayudi.storage.file.StorageType;
import com.brirodor.videocompressor.R;
import com.brirodor.videocompressor.adapter.PagerAdapter;
import com.brirodor.videocompressor.firebase.AnalyticsHelper;
import com.brirodor.videocompressor.utils.AdmobInterstitialClass;
import com.brirodor.videocompressor.utils.Constant;
import com.brirodor.videocompressor.utils.ContextUtils;
import com.brirodor.videocompressor.utils.DialogUtils;
import com.brirodor.videocompressor.utils.FacebookAdsInterstitialAd;
import com.brirodor.videocompressor.utils.MyApp;
import com.brirodor.videocompressor.utils.PermissionUtils;
import com.brirodor.videocompressor.utils.SharedPrefs;
import com.brirodor.videocompressor.viewmodels.PDFViewModel;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.play.core.tasks.Task;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainActivity extends AppCompatActivity implements PermissionUtils.PermissionsCallBack {
    /**
     * Filled from the "myfile" intent extra in onCreate; when true, mTabs opens the pager on the
     * files page (page 1) instead of home.
     */
    boolean isMyFile = false;
    /**
     * Static, so the count is shared by every instance for the life of the process. Starting at 2
     * means the first tool launch only raises it to 3, the second shows an ad and resets it to 1,
     * and after that every third launch shows one.
     */
    public static int adCounter = 2;
    LinearLayout homeLayout;
    LinearLayout fileLayout;
    RelativeLayout premiumBtn;
    LinearLayout drawerPremium;
    /**
     * Static flag set to true in onCreate when read permission is missing. Granted tool clicks and
     * the pre-API 23 branch of checkPermissions set it back to false.
     */
    public static boolean isPermission = false;
    PagerAdapter pagerAdapter;
    private ViewPager viewPager;
    private DrawerLayout drawer;
    /**
     * Loading dialog shown below API 30 while PDFReaderActivity opens; onResume dismisses it.
     */
    private ProgressDialog dialog;
    private ImageView imgMenu;
    private SharedPrefs sharedPrefs;

    //for rating
    private ReviewManager reviewManager;

    /**
     * Exit dialog built once by initExitDialog; back on the home page shows it.
     */
    private Dialog dialogEx;

    /**
     * Created in setupSimpleStorage; onActivityResult forwards every result to it.
     */
    private SimpleStorage storage;

    /**
     * Request code for openFile's chooser, matched in onActivityResult to find the picked PDF.
     */
    private static final int PICK_PDF_FILE = 2;

    /**
     * Order matters here: setContentView must come before every findViewById, homeLayout and
     * fileLayout must be found before mTabs colours them, and the exit dialog exists before any
     * back press. The RequiresApi annotation is only a lint marker and does not stop the method
     * running on older versions.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Defaults to false when the extra is absent, so a plain launch opens on the home page.
        isMyFile = getIntent().getBooleanExtra("myfile", false);

        //Initializing Rating
        reviewManager = ReviewManagerFactory.create(this);

        sharedPrefs = new SharedPrefs(this);

        // Passes the saved state so SimpleStorage can restore its own request state after the
        // activity is recreated.
        setupSimpleStorage(savedInstanceState);

        AnalyticsHelper.getAnalyticsHelper(MainActivity.this).logScreenEvent("Main_screen", this);

        homeLayout = findViewById(R.id.homeLayout);
        fileLayout = findViewById(R.id.fileLayout);
        premiumBtn = findViewById(R.id.mainPremiumBtn);
        premiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), PremiumActivity.class));
            }
        });

        initExitDialog();

        // With read storage granted the view model starts now. Otherwise the static flag is raised
        // and a permission request starts, and initialisation waits for permissionsGranted.
        if (checkGrantedPermission()) {
            isPermission = false;
            // ViewModelProviders.of scopes the model to this activity, so permissionsGranted gets
            // the same instance back rather than a second one.
            PDFViewModel pdfViewModel = ViewModelProviders.of(MainActivity.this)
                    .get(PDFViewModel.class);
            pdfViewModel.init();

        } else {
            isPermission = true;
            checkPermissions();
        }

        drawer = findViewById(R.id.drawer_layout);
        drawer.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.openDrawer(GravityCompat.START);
            }
        });

        findViewById(R.id.rateus_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                drawer.closeDrawers();
                showRateDialog();
            }
        });

        findViewById(R.id.share_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                // Any failure, including no app that handles ACTION_SEND, is caught and ignored,
                // so the tap does nothing.
                try {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setType("text/plain");
                    i.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.app_name));
                    // The shared text is a recommendation line followed by the store listing
                    // address built from this app's package name.
                    String sAux = "\nLet me recommend you this application\n\n";
                    sAux = sAux + "https://play.google.com/store/apps/details?id=" + getPackageName() + "\n\n";
                    i.putExtra(Intent.EXTRA_TEXT, sAux);
                    startActivity(Intent.createChooser(i, "choose one"));
                } catch (Exception e) {
                }
            }
        });

        findViewById(R.id.privacy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                {
                    Uri uri = Uri.parse("http://policy.example/2020/06/privacy-policy-for-video-compressor-app.html");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    // Opens the page in its own task and keeps it out of the back stack. If no
                    // activity matches, the catch retries the same URL without these flags; with
                    // no browser at all nothing opens.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        try {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://policy.example/2020/06/privacy-policy-for-video-compressor-app.html")));
                        } catch (ActivityNotFoundException ignored) {
                        }
                    }
                }
            }
        });


        findViewById(R.id.more_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                drawer.closeDrawers();
                openPlaystore();
            }
        });

        drawerPremium = findViewById(R.id.premium_btn);
        drawerPremium.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The premium screen opens only when the connection check passes. Otherwise a
                // toast shows and the drawer stays open.
                if (AdmobInterstitialClass.checkConnection(getApplicationContext())) {
                    drawer.closeDrawers();
                    startActivity(new Intent(getApplicationContext(), PremiumActivity.class));
                } else {
                    Toast.makeText(MainActivity.this, "Please check your Internet connection and Try again.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Premium users see neither premium entry. Both views are hidden after their listeners are
        // set, so the listeners never fire for them.
        if (sharedPrefs.getPremium()) {
            premiumBtn.setVisibility(View.GONE);
            drawerPremium.setVisibility(View.GONE);
        }

        // Builds the pager and then checks for an update dialog. mTabs relies on homeLayout and
        // fileLayout found above.
        mTabs();
        getUpdateDialog();
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void showRateDialog() {
        AlertDialog.Builder customDialog = new AlertDialog.Builder(this);

        customDialog.setCancelable(true);
        final View customView = getLayoutInflater().inflate(R.layout.custom_rating_dialog, null);
        customDialog.setView(customView);
        Dialog rateDialog = customDialog.create();

        // A transparent window background lets only the custom layout's own drawing show around
        // the content.
        rateDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        TextView maybeLaterBtn = customView.findViewById(R.id.maybeLaterTxt);
        maybeLaterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rateDialog.dismiss();
            }
        });

        ImageView dialogRatingIcon = customView.findViewById(R.id.dialog_rating_icon);
        TextView dialogRatingFeedbackTitle = customView.findViewById(R.id.dialog_rating_feedback_title);
        TextView dialogRatingTitle = customView.findViewById(R.id.dialog_rating_title);
        EditText dialogRatingFeedbackTxt = customView.findViewById(R.id.dialog_rating_feedback);
        LinearLayout dialogRatingButtons = customView.findViewById(R.id.dialog_rating_buttons);
        TextView dialogPositiveBtn = customView.findViewById(R.id.dialog_rating_button_positive);
        TextView dialogNegativeBtn = customView.findViewById(R.id.dialog_rating_button_negative);

        RatingBar ratingBar = customView.findViewById(R.id.dialog_rating_rating_bar);

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float v, boolean b) {
                // 3.0 counts as low: 3 stars opens the feedback form, while 3.5 takes the else
                // branch to the store.
                if (ratingBar.getRating() <= 3.0) {
                    ratingBar.setVisibility(View.GONE);
                    maybeLaterBtn.setVisibility(View.GONE);
                    dialogRatingTitle.setVisibility(View.GONE);
                    dialogRatingIcon.setVisibility(View.GONE);
                    dialogRatingFeedbackTitle.setVisibility(View.VISIBLE);
                    dialogRatingFeedbackTxt.setVisibility(View.VISIBLE);
                    dialogRatingButtons.setVisibility(View.VISIBLE);
                } else {
                    ratingBar.setVisibility(View.VISIBLE);
                    maybeLaterBtn.setVisibility(View.VISIBLE);
                    dialogRatingTitle.setVisibility(View.VISIBLE);
                    dialogRatingFeedbackTitle.setVisibility(View.GONE);
                    dialogRatingFeedbackTxt.setVisibility(View.GONE);
                    dialogRatingButtons.setVisibility(View.GONE);
                    {
                        // Tries the market scheme first, with the same new-document, no-history
                        // flags as the privacy page, and falls back to the web store listing when
                        // no app handles it.
                        Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

                        try {
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("http://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName())));
                        }
                    }
                    // The dialog closes right after the store opens, so a high rating never shows
                    // the feedback form.
                    rateDialog.dismiss();
                }
                // The send and cancel listeners are attached again on every rating change. Each
                // call replaces the one before, so only one of each is ever active.
                dialogPositiveBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Empty feedback does nothing: no mail is composed and the dialog stays
                        // open so the user can type.
                        if (dialogRatingFeedbackTxt.getText().toString().isEmpty()) {
                            return;
                        }
                        sendEmail(dialogRatingFeedbackTxt.getText().toString());
                        rateDialog.dismiss();
                    }
                });

                dialogNegativeBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        rateDialog.dismiss();
                    }
                });
            }
        });

        rateDialog.show();
    }

    /**
     * OK in the dialog and cancelling it both end the app through clearActivities. The cancel
     * button's callback does nothing here.
     */
    private void initExitDialog() {
        dialogEx = DialogUtils.createExitDialog(this,
                true, new DialogUtils.ConfirmDialogOnClickListener() {
                    @Override
                    public void onOKButtonOnClick() {
                        clearActivities();
                    }

                    @Override
                    public void onCancelButtonOnClick() {
                    }
                });

        // Cancelling, for example with back or an outside touch on a cancelable dialog, counts as
        // a request to exit, not just a dismissal.
        dialogEx.setOnCancelListener(dialogInterface -> clearActivities());
    }

    /**
     * Starts the launcher home screen in a new task, finishes every activity in this task's
     * affinity, then ends the process with System.exit(0). Static state such as adCounter and
     * isPermission therefore starts fresh on the next launch.
     */
    private void clearActivities() {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finishAffinity();
        System.exit(0);
    }

    /**
     * Shows the update dialog at most once per process, and only when MyApp holds a newer version
     * code than the installed package. If the package lookup fails, the stack trace is logged and
     * nothing is shown.
     */
    private void getUpdateDialog() {
        MyApp myApp = (MyApp) getApplicationContext();
        try {
            int versionCodeInstalled = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;

            // Example: with MyApp reporting 12 and 10 installed, the first call marks it shown and
            // opens the dialog. Later calls, and any call where MyApp reports 10 or less, skip it.
            if (myApp.getVersionCode() > versionCodeInstalled)
                if (!myApp.isUpdateShown()) {
                    // The flag is set before show(), so recreating this activity, such as on
                    // rotation, does not show the dialog twice.
                    myApp.setUpdateShown(true);
                    Dialog updatedAppDialog = DialogUtils.createUpdatedAppDialog(this);

                    updatedAppDialog.show();
                }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }


    /**
     * Example from the start value 2: the first call raises it to 3 with no ad, the next shows the
     * ad and resets it to 1, then 2, then 3, then an ad again.
     */
    private void showInterstitialAds() {
        if (adCounter >= 3) {
            AdmobInterstitialClass.getDefaultInstance(this).showInterstitialAd(this);
            adCounter = 1;
        } else {
            adCounter = adCounter + 1;
        }
    }

    /**
     * Builds the two-page pager and links the bottom home and files buttons to it. The selected
     * background on homeLayout or fileLayout always matches the current page.
     */
    private void mTabs() {

        viewPager = findViewById(R.id.viewpager);

        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), 2, getApplicationContext());

        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 covers both pages, so neither page's fragment is torn down when the other
        // one is shown.
        viewPager.setOffscreenPageLimit(2);

        // A fake drag makes ViewPager ignore real touch drags while it lasts. endFakeDrag is never
        // called in this class, so swiping is off and pages change only through the buttons and
        // back.
        viewPager.beginFakeDrag();
        viewPager.setCurrentItem(0);

        // A "myfile" launch moves straight from page 0 to page 1 and marks the files button as
        // selected.
        if (isMyFile) {
            viewPager.setCurrentItem(1);
            homeLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg);
            fileLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg_selected);
        } else {
            homeLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg_selected);
            fileLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg);
        }

        //here is Click action...
        findViewById(R.id.fileBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
                homeLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg);
                fileLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg_selected);
            }
        });

        findViewById(R.id.homeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
                homeLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg_selected);
                fileLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg);
            }
        });
    }

    /**
     * Builds a chooser over mail apps with the given text as the body, a fixed feedback recipient,
     * and the app name plus " Feedback" as the subject.
     */
    private void sendEmail(String body) {
        Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
        emailIntent.setData(Uri.parse("mailto:")); // only email apps should handle this
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback");
        emailIntent.putExtra(Intent.EXTRA_TEXT, body);
        startActivity(Intent.createChooser(emailIntent, "Send Email"));
    }

    /**
     * Asks the in-app review API for a ReviewInfo. On success it launches the review flow and
     * ignores its result; on failure it falls back to the store listing.
     */
    public void showRateApp() {
        Task<ReviewInfo> manageTask = reviewManager.requestReviewFlow();
        manageTask.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = reviewManager.launchReviewFlow(this, reviewInfo);
                flow.addOnCompleteListener(task1 -> {

                });
            } else {
                openPlaystore();
            }
        });
    }

    /**
     * Uses only the market scheme. If no app handles it, the exception is swallowed and nothing
     * opens.
     */
    private void openPlaystore() {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } catch (ActivityNotFoundException e) {
        }
    }

    /**
     * API 30 and up asks only for read storage. API 23 to 29 asks for read and write. Below 23 the
     * permissions come with the install, so it clears isPermission and returns true. Callers in
     * this class ignore the return value and rely on the callbacks instead.
     */
    public boolean checkPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return PermissionUtils.checkAndRequestPermissions(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return PermissionUtils.checkAndRequestPermissions(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);

        } else {
            isPermission = false;
            return true;
        }
    }

    /**
     * Hands the result to PermissionUtils with this activity as the callback. That call leads to
     * permissionsGranted or permissionsDenied.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this,
                requestCode, permissions, grantResults, this);
    }

    /**
     * Same initialisation as the granted path in onCreate, run once the user grants access.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    public void permissionsGranted() {
        PDFViewModel pdfViewModel = ViewModelProviders.of(MainActivity.this)
                .get(PDFViewModel.class);
        pdfViewModel.init();
    }

    /**
     * Denial is not handled, so the next tool click simply asks again through checkPermissions.
     */
    @Override
    public void permissionsDenied() {

    }

    /**
     * Each tool button follows this pattern: check read permission, set
     * Constant.VIDEO_ITEM_GOTO_ACTIVITY and the "chekc" extra, start the screen, then advance the
     * ad counter. Here both values are 0.
     */
    public void onClickVideoCompress(View view) {

        if (checkGrantedPermission()) {
            isPermission = false;
            Constant.VIDEO_ITEM_GOTO_ACTIVITY = 0;

            Intent intent = new Intent(MainActivity.this, MediaActivity.class);
            intent.putExtra("chekc", 0);
            startActivity(intent);
            showInterstitialAds();
        } else {
            checkPermissions();
        }

    }

    /**
     * The photo tool sets no item code or extra and goes straight to PhotosgalleryActivity.
     */
    public void onClickPhotoCompress(View view) {
        if (checkGrantedPermission()) {
            isPermission = false;
            startActivity(new Intent(MainActivity.this, PhotosgalleryActivity.class));
            showInterstitialAds();
        } else {
            checkPermissions();
        }
    }

    /**
     * Checks only read storage, on every API level, even where checkPermissions also requests
     * write.
     */
    private boolean checkGrantedPermission() {
        return ContextCompat.checkSelfPermission(MainActivity.this,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Item code 1 with "chekc" 1.
     */
    public void onclickVideoCutter(View view) {
        if (checkGrantedPermission()) {
            isPermission = false;
            Constant.VIDEO_ITEM_GOTO_ACTIVITY = 1;
            Intent intent = new Intent(MainActivity.this, MediaActivity.class);
            intent.putExtra("chekc", 1);
            startActivity(intent);
            showInterstitialAds();
        } else {
            checkPermissions();
        }
    }

    /**
     * Uses the same "chekc" value as the video cutter but item code 3.
     */
    public void onclickVideotoAudio(View view) {
        if (checkGrantedPermission()) {
            isPermission = false;
            Constant.VIDEO_ITEM_GOTO_ACTIVITY = 3;
            Intent intent = new Intent(MainActivity.this, MediaActivity.class);
            intent.putExtra("chekc", 1);
            startActivity(intent);
            showInterstitialAds();
        } else {
            checkPermissions();
        }
    }

    /**
     * Uses the same item code as the video cutter (1) but "chekc" 2.
     */
    public void onclickAuidoCutter(View view) {
        if (checkGrantedPermission()) {
            isPermission = false;
            Constant.VIDEO_ITEM_GOTO_ACTIVITY = 1;
            Intent intent = new Intent(MainActivity.this, MediaActivity.class);
            intent.putExtra("chekc", 2);
            startActivity(intent);
            showInterstitialAds();
        } else {
            checkPermissions();
        }
    }

    /**
     * Manages the counter itself instead of calling showInterstitialAds. At 3 or more, navigation
     * runs inside the callback given to the ad helper, so MediaActivity starts when the helper
     * invokes it. The counter resets to 1 at once, not when the ad closes. Item code is 4 and
     * "chekc" is 2 on both paths.
     */
    public void onclickAudioCompressor(View view) {
        if (checkGrantedPermission()) {
            if (adCounter >= 3) {

                FacebookAdsInterstitialAd.getDefaultInstance(MainActivity.this).showFbinterstistial(findViewById(R.id.layoutAdsIntrs),
                        findViewById(R.id.viewBlackScreen), () -> {
                            isPermission = false;
                            Constant.VIDEO_ITEM_GOTO_ACTIVITY = 4;

                            Intent intent = new Intent(MainActivity.this, MediaActivity.class);
                            intent.putExtra("chekc", 2);
                            startActivity(intent);

                        });

                adCounter = 1;
            } else {
                isPermission = false;
                Constant.VIDEO_ITEM_GOTO_ACTIVITY = 4;
                Intent intent = new Intent(MainActivity.this, MediaActivity.class);
                intent.putExtra("chekc", 2);
                startActivity(intent);
                adCounter = adCounter + 1;
            }
        } else {
            checkPermissions();
        }
    }

    /**
     * Same counter handling as the audio compressor. Either way, API 30 and up opens the system
     * PDF picker. Older versions open PDFReaderActivity and show a loading dialog that onResume
     * dismisses.
     */
    public void onclickPDfCompressor(View view) {
        if (checkGrantedPermission()) {
            isPermission = false;
            if (adCounter >= 3) {
                FacebookAdsInterstitialAd.getDefaultInstance(MainActivity.this).showFbinterstistial(findViewById(R.id.layoutAdsIntrs),
                        findViewById(R.id.viewBlackScreen), () -> {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                                openFile();
                            } else {
                                startActivity(new Intent(MainActivity.this, PDFReaderActivity.class));
                                // Here the dialog is created inside the ad callback, after
                                // startActivity, so onResume may run before or after it exists.
                                dialog = ProgressDialog.show(MainActivity.this, "", "Loading. Please wait...", true);
                            }
                        });
                adCounter = 1;
            } else {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    openFile();
                } else {
                    startActivity(new Intent(MainActivity.this, PDFReaderActivity.class));
                    dialog = ProgressDialog.show(MainActivity.this, "", "Loading. Please wait...", true);
                }
                adCounter = adCounter + 1;
            }
        } else {
            checkPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The loading dialog shown while PDFReaderActivity opens (below API 30) goes when the
        // user comes back to this screen.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Asks for local PDFs through a chooser. The chosen Uri comes back in onActivityResult under
     * PICK_PDF_FILE.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    private void openFile() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
        startActivityForResult(Intent.createChooser(intent, "Choose a file"), PICK_PDF_FILE);
    }

    /**
     * Only a granted root and a user cancel give feedback, each as a toast. A root that was not
     * selected and a denied permission are ignored. The helper's file-selected callback returns
     * null.
     */
    private void setupSimpleStorage(Bundle savedInstanceState) {
        storage = new SimpleStorage(this, savedInstanceState);
        storage.setStorageAccessCallback(new StorageAccessCallback() {
            @Override
            public void onRootPathNotSelected(int i, @NonNull String s, @NonNull StorageType storageType, @NonNull Uri uri) {

            }

            @Override
            public void onRootPathPermissionGranted(int i, @NonNull DocumentFile documentFile) {
                // The toast names the storage id of the granted root folder.
                Toast.makeText(getBaseContext(), "Storage access has been granted for " + DocumentFileUtils.getStorageId(documentFile), Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onStoragePermissionDenied(int i) {

            }

            @Override
            public void onCancelledByUser(int i) {
                Toast.makeText(getBaseContext(), "Cancelled by user", Toast.LENGTH_SHORT).show();
            }
        });

        SimpleStorageHelper storageHelper = new SimpleStorageHelper(this, savedInstanceState);
        storageHelper.setOnFileSelected((requestCode, file) -> null);
    }

    /**
     * Every result goes to storage first, whatever its code. Only a successful PICK_PDF_FILE
     * result then goes on to the copy, so a cancelled pick does nothing here.
     */
    @RequiresApi(api = Build.VERSION_CODES.R)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        storage.onActivityResult(requestCode, resultCode, data);

        // The copy runs on a new single-thread executor so file I/O stays off the main thread.
        // Each picked file gets its own executor, shut down once its copy has run.
        if (requestCode == PICK_PDF_FILE && resultCode == Activity.RESULT_OK) {
            ExecutorService service =
                    Executors.newSingleThreadExecutor();

            service.execute(() -> {
                // A missing intent or Uri ends the background task without any message.
                if (data != null) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();

                        // Copy the picked document into app storage before compressing it.
                        InputStream iStream = null;
                        FileOutputStream fos = null;
                        boolean copied = false;
                        try {
                            iStream = getContentResolver().openInputStream(uri);
                            // Always writes the same temp.pdf in the app's files directory,
                            // replacing the previous pick.
                            fos = new FileOutputStream(new File(getFilesDir(),
                                    "temp.pdf"));
                            byte[] buf = new byte[1024];
                            int bytesRead;
                            // Copies in 1024-byte chunks: a 2500-byte PDF is read as 1024, 1024
                            // and 452 bytes, then read returns -1 and the loop ends.
                            while ((bytesRead = iStream.read(buf)) != -1) {
                                fos.write(buf, 0, bytesRead);
                            }
                            // Set only after the loop finishes, so an exception partway through
                            // leaves it false and no screen is opened.
                            copied = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (iStream != null) {
                                    iStream.close();
                                }
                                // CompressPDFActivity is started only after the whole document
                                // was copied and the output stream is flushed and closed, so the
                                // whole copy is on disk when it reads the path. The start call
                                // runs on the executor thread.
                                if (fos != null) {
                                    fos.flush();
                                    fos.close();
                                }
                                if (copied) {
                                    startActivity(new Intent(MainActivity.this, CompressPDFActivity.class)
                                            .putExtra("path", new File(getFilesDir(), "temp.pdf").getAbsolutePath()));
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });
            // shutdown does not block: the queued copy still runs to the end, and the executor's
            // thread then ends.
            service.shutdown();
        }
    }//end of onActivityResult()

    /**
     * Item code 6 with no "chekc" extra. The counter advances, but no ad is shown from this
     * button, so the next tool launch may show one.
     */
    public void onclickAudioSelection(View view) {
        if (checkGrantedPermission()) {
            isPermission = false;
            Constant.VIDEO_ITEM_GOTO_ACTIVITY = 6;
            startActivity(new Intent(MainActivity.this, MediaActivity.class));
            adCounter = adCounter + 1;
        } else {
            checkPermissions();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then the files page's (page 1) open filter slider, then
        // moves a non-home page back to home, and only on the home page shows the exit dialog.
        if (drawer != null && drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawers();
        } else if (viewPager.getCurrentItem() == 1 && ((MyApp) getApplicationContext()).isCreationView()) {
            // If the flag is set but no callback is registered, back does nothing at all.
            if (((MyApp) getApplicationContext()).getOnClickCreation() != null)
                ((MyApp) getApplicationContext()).getOnClickCreation().OnClick();
        } else if (viewPager.getCurrentItem() > 0) {
            viewPager.setCurrentItem(0);
            homeLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg_selected);
            fileLayout.setBackgroundResource(R.drawable.ic_bottom_icon_bg);
        } else {
            if (dialogEx != null && !dialogEx.isShowing())
                dialogEx.show();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale from ContextUtils.localName before any resources
        // are read, so this screen's strings use that language.
        super.attachBaseContext(ContextUtils.updateLocale(newBase, ContextUtils.localName));
    }
}
