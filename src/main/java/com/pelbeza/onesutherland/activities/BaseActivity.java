/*
 * Shared base for the app's screens: device-credential locking, a floating chat head service, an
 * overlay-permission prompt and menu navigation, all called from subclasses. Every user
 * interaction is passed to the application object through getApp. The lock flow runs from
 * authenticateApp to the system credential screen to onActivityResult, which prompts again on
 * failure. The chat head flow runs from checkOverlay through startOverlayService into bindService,
 * which starts and binds the service; the connection minimizes it and unbinds at once, so it keeps
 * running until stopOverlayService. navigateItem turns a menu entry into either an in-app screen
 * launch or a Custom Tab for a URL.
 */
package com.pelbeza.onesutherland.activities;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.pelbeza.onesutherland.R;
import com.pelbeza.onesutherland.application.MyApplication;
import com.pelbeza.onesutherland.chathead.ChatHeadService;
import com.pelbeza.onesutherland.choicepay.ChoicePayActivity;
import com.pelbeza.onesutherland.customtab.CustomTabActivityHelper;
import com.pelbeza.onesutherland.customtab.WebviewFallback;
import com.pelbeza.onesutherland.gallery.GalleryActivity;
import com.pelbeza.onesutherland.incometax.IncomeTaxActivity;
import com.pelbeza.onesutherland.permissionutils.PermissionsManager;
import com.pelbeza.onesutherland.permissionutils.PermissionsResultAction;
import com.pelbeza.onesutherland.utils.AlertBox;
import com.pelbeza.onesutherland.utils.IOUtils;

public abstract class BaseActivity extends AppCompatActivity {

    private static final int SECURITY_SETTING_REQUEST_CODE = 233;
    /**
     * Request code that ties the credential prompt started in authenticateApp to its result in
     * onActivityResult.
     */
    private static final int LOCK_REQUEST_CODE = 221;

    /**
     * Request code for the system overlay-permission screen opened from checkOverlay; it is
     * public, so subclasses can compare against it in their own result handling.
     */
    public static final int OVERLAY_PERMISSION = 2001;

    /**
     * Created anew by each startOverlayService call and left null on screens that never started
     * the overlay, which is what stopOverlayService checks before unbinding.
     */
    private ServiceConnection mConnection=null;

    /**
     * True from an accepted bindService call until the connection unbinds itself or this screen
     * unbinds; every unbindService call checks it so that one bind is never unbound twice.
     */
    private boolean bound=false;
    /**
     * Taken from the binder on connect and used here only to minimize the chat head.
     */
    private ChatHeadService chatHeadService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Casts the process-wide Application object, so every subclass screen reaches the same shared
     * instance.
     */
    public MyApplication getApp(){
        return (MyApplication)getApplication();
    }

    /**
     * Runs before each touch, key or trackball event is dispatched to any subclass screen, so
     * every interaction reaches getApp().touch() as long as an override still calls super.
     */
    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        getApp().touch();
        Log.d("TAG","User interaction to " + toString());
    }

    /**
     * Asks the system for its PIN, pattern or password screen, tagged with LOCK_REQUEST_CODE so
     * onActivityResult can react. Below API 21 nothing happens, and if starting the prompt throws,
     * the exception is dropped and no prompt appears.
     */
    public void authenticateApp() {
            KeyguardManager km = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
            Intent intent;
            if (Build.VERSION.SDK_INT >= 21) {
                intent = km.createConfirmDeviceCredentialIntent(getResources().getString(R.string.unlock), getResources().getString(R.string.confirm_pattern));

                try {
                    startActivityForResult(intent, LOCK_REQUEST_CODE);
                } catch (Exception ignored) {
                }
            }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed unlock shows a toast and reopens the prompt, so the prompt repeats
        // until it returns RESULT_OK; other request codes only go to super.
        if (requestCode == LOCK_REQUEST_CODE) {
            if (resultCode != RESULT_OK) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.unlock_failed), Toast.LENGTH_SHORT).show();
                authenticateApp();
            }
        }
    }

    /**
     * Builds a fresh connection each call and hands it to bindService, which both starts and binds
     * the service. When the binder arrives, the service is told to minimize and the binding is
     * dropped right away.
     */
    public void startOverlayService() {
        mConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                ChatHeadService.LocalBinder binder = (ChatHeadService.LocalBinder) service;
                chatHeadService = binder.getService();
                chatHeadService.minimize();
                // The started service runs on alone, so no screen keeps it bound and any screen's
                // stopOverlayService ends it.
                unbindService(this);
                bound=false;
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        bindService();
    }

    /**
     * Unbinds only if startOverlayService ran on this instance, since mConnection is set only
     * there; the service is stopped whichever screen started it.
     */
    public void stopOverlayService() {
        if(mConnection!=null) {
            if(bound){
                unbindService(mConnection);
                bound=false;
            }
        }
        stopService(new Intent(this, ChatHeadService.class));
    }

    @Override
    protected void onDestroy() {
        // A binding that has not connected yet goes with the screen; the started service stays.
        if(bound){
            unbindService(mConnection);
            bound=false;
        }
        super.onDestroy();
    }

    /**
     * Empty hook, meant for subclasses to override. bindService calls it with true once a bind is
     * accepted, and the Later button in checkOverlay calls it with false.
     */
    public void handleSuggestion(boolean isEnabled){

    }

    /**
     * Starts the service before binding so that the unbind in onServiceConnected or onDestroy does
     * not end it; a service that is only bound with BIND_AUTO_CREATE is destroyed when its last
     * binding goes.
     */
    private void bindService() {
        Intent intent = new Intent(this, ChatHeadService.class);
        startService(intent);
        // bound changes only when the system accepts the bind. A refused bind leaves bound false
        // and skips the hook, although the service has already been started.
        if(bindService(intent, mConnection, BIND_AUTO_CREATE)){
            bound=true;
            handleSuggestion(true);
        }
    }

    /**
     * Below API 23 overlays need no runtime grant, and on newer systems an existing grant skips
     * the dialog; both cases start the service directly. Otherwise Enable opens this package's
     * overlay settings under OVERLAY_PERMISSION without starting the service, and Later reports
     * false to handleSuggestion.
     */
    public void checkOverlay() {
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M && !Settings.canDrawOverlays(this)){
                new AlertBox(this)
                        .setMessage("Enable Overlay!!!", "You need to permit permission to show shortcut head.")
                        .setConfirmText("Enable")
                        .setConfirmListener(new AlertBox.BoxInterface() {
                            @Override
                            public void clickListener(AlertBox box) {
                                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + BaseActivity.this.getPackageName()));
                                startActivityForResult(intent, OVERLAY_PERMISSION);
                            }
                        })
                        .setCancelText("Later")
                        .setCancelListener(new AlertBox.BoxInterface() {
                            @Override
                            public void clickListener(AlertBox box) {
                                // If a subclass override of handleSuggestion throws, the exception
                                // is logged to Crashlytics instead of crashing the dialog
                                // callback.
                                try {
                                    handleSuggestion(false);
                                }catch (Exception ex){
                                    FirebaseCrashlytics.getInstance().log(ex.toString());
                                }
                            }
                        }).show();
        }else{
            startOverlayService();
        }
    }

    /**
     * type picks the branch: "APP" in any letter case treats redirection as a feature key, and
     * anything else treats it as a URL. type must be non-null, and so must redirection for APP,
     * because both are dereferenced. Intents are built against context but started from this
     * activity.
     */
    public void navigateItem(final Activity context, final String screenName, String redirection, String type){
        Intent intent = null;
        if(type.equalsIgnoreCase("APP")) {
            // Each screen key starts its activity with screenName as the "title" extra; for
            // example, "pay_slip1" with screenName "Payslip" opens PayslipActivity with title
            // "Payslip". Key matching is case-sensitive, unlike the match on type.
            switch (redirection) {
                case "announcement":
                    intent = new Intent(context, NotificationActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "video_gallery":
                    intent = new Intent(context, VideoGalleryActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "news_feed":
                    intent = new Intent(context, FeedActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "content_management_new":
                    intent = new Intent(context, ContentManagementActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "gallery_new":
                    intent = new Intent(context, GalleryHomeActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "gallery":
                    intent = new Intent(context, GalleryActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "survey_monkey":
                    intent = new Intent(context, SurveyMonkeyActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "covid_center":
                    intent = new Intent(context, CovidCenterMainActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "e_letter":
                    intent = new Intent(context, IncrementLetterActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "own_transport":
                    intent = new Intent(context, OwnTransportActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "id_card1":
                    intent = new Intent(context, IDCardActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "ess_new":
                    intent = new Intent(context, ESSActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "pi_details":
                    intent = new Intent(context, PIActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "pi_phl":
                    intent = new Intent(context, PIPHLActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "pi_jamaica":
                    intent = new Intent(context, PIJamaicaActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "covid_help":
                    intent = new Intent(context, GuidelinesActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "ask_question":
                    intent = new Intent(context, QuestionActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "pay_slip1":
                    intent = new Intent(context, PayslipActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "pay_slip_phl":
                    intent = new Intent(context, PayslipPHActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "quiz":
                    intent = new Intent(context, QuizActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "poll":
                    intent = new Intent(context, QuickPollActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "covid_websites":
                    intent = new Intent(context, CovidWebsites.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "joe":
                    // Chat head toggle. Only after RECORD_AUDIO is granted does it stop a running
                    // service, or, if none is running, go through checkOverlay to start one;
                    // denial only shows a toast.
                    PermissionsManager.getInstance().requestPermissionsIfNecessaryForResult(context,
                            new String[]{"android.permission.RECORD_AUDIO"},
                            new PermissionsResultAction() {

                                @Override
                                public void onGranted() {
                                    // toggle the chat head overlay
                                    if (IOUtils.isMyServiceRunning(context, ChatHeadService.class)) {
                                        stopOverlayService();
                                    } else {
                                        checkOverlay();
                                    }
                                }

                                @Override
                                public void onDenied() {
                                    Toast.makeText(getApplicationContext(), "You must allow permission to record", Toast.LENGTH_SHORT).show();
                                }
                            });
                    break;

                case "health_&_safety":
                    intent = new Intent(context, SHAActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "sha_telemedicine":
                    intent = new Intent(context, SHATelemedicineActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "covid_19":
                    intent = new Intent(context, Covid19Activity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "choice_pay":
                    intent = new Intent(context, ChoicePayActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "income_tax1":
                    intent = new Intent(context, IncomeTaxActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "iroz":
                    // Hands off to another installed app by package name through IOUtils.openApp
                    // instead of opening an in-app screen.
                    IOUtils.openApp(context, "sgs.iroz.ta");
                    break;

                case "internal_carrers":
                    intent = new Intent(context, TaleoActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "security_hse":
                    intent = new Intent(context, SecurityAndHSE.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "my_profile":
                    intent = new Intent(context, MyProfileActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "sos":
                    intent = new Intent(context, SOSActivity.class);
                    intent.putExtra("title", screenName);
                    startActivity(intent);
                    break;

                case "transport":
                    // Launches the installed transport app if it is present, and otherwise opens
                    // its web page through ACTION_VIEW. Any exception from starting either one is
                    // dropped without notice.
                    boolean packageExists = IOUtils.checkIsAppInstalled(context, "com.pelbeza.transportemployee");
                    try {
                        if (packageExists) {
                            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage("com.pelbeza.transportemployee");
                            context.startActivity(launchIntent);
                        } else {
                            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://transport.example/smarttravel/mobileapp/index.html")));
                        }
                    } catch (Exception ignored) {
                    }
                    break;

                default:
                    // Any key not listed above, including one that differs only in letter case,
                    // shows an update message instead of navigating.
                    Toast.makeText(context, "Please update the app to use feature.", Toast.LENGTH_SHORT).show();
            }
        }else {
            // When called from the dashboard, collapses its bottom sheet before the link opens.
            if(context instanceof DashboardActivity)
            ((DashboardActivity) context).behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            Bundle bundle = new Bundle();
            // Logs a screen view whose class is the screen name plus "_url"; for example,
            // "Benefits" is logged as "Benefits_url", which keeps link openings apart from in-app
            // screens in analytics.
            bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, screenName + "_url");
            FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
            // set toolbar colors, the same in the light and the dark scheme
            for (int scheme : new int[]{CustomTabsIntent.COLOR_SCHEME_LIGHT, CustomTabsIntent.COLOR_SCHEME_DARK})
            builder.setColorSchemeParams(
                    scheme,
                    new CustomTabColorSchemeParams.Builder()
                            .setNavigationBarColor(ContextCompat.getColor(context, R.color.white))
                            .setToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.colorPrimary))
                            .build());
            // On exit, the tab slides out to the right while this screen slides back in from the
            // left.
            builder.setExitAnimations(this, android.R.anim.slide_in_left,
                    android.R.anim.slide_out_right);
            Bitmap closeIcon = IOUtils.getBitmapFromDrawable(this, R.drawable.ic_arrow_back_black_24dp);
            builder.setCloseButtonIcon(closeIcon);
            builder.setShowTitle(true);
            // redirection is parsed as given, so for this branch it must be a complete URL
            // including its scheme.
            CustomTabActivityHelper.openCustomTab(this, builder.build(), Uri.parse(redirection),
                    new WebviewFallback());
        }
    }


}
