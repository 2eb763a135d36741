/*
 * Bridges the app to Android services: it opens store and web links, shows update and offline
 * dialogs, posts toasts, checks network state and installed packages, and starts screenshot or
 * link sharing through CaptureScrAndSharefacebook. The static helpers reach the Android objects
 * through one lazily created shared instance, so init must run before any of them, or the activity
 * and context fields are null. Gift-day and rate-app results are kept in static flags that callers
 * poll. Dialogs and toasts are posted to the activity's UI thread, so they can be requested from
 * any thread.
 */
package zl.puzzle.zlSdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

public class ZLShareEngine {

    public Context myAndroidContext;
    public Activity myAndroidActivity;
    /**
     * Created on first getInstance call. Every static helper reads myAndroidActivity or
     * myAndroidContext from this one object.
     */
    private static ZLShareEngine instance = null;


    private String linkMoreGame = null;

    public String getLinkMoreGame() {
        return linkMoreGame;
    }

    public void setLinkMoreGame(String linkMoreGame) {
        this.linkMoreGame = linkMoreGame;
    }


    public static ZLShareEngine getInstance() {
        if (instance == null) {
            instance = new ZLShareEngine();
        }
        return instance;
    }

    private String linkAppBan = null;

    /**
     * These flags are static, so they are shared across the process rather than held by the
     * instance.
     */
    private static boolean isReceiverGiftDay = false;

    private static boolean isRateAppSuccess = false;

    /**
     * getEmailFaceBook returns this default unless a subclass or other code sets it.
     */
    protected String _emailface = "NoNameFind";

    /**
     * The application context is used for system services and for startActivity with
     * FLAG_ACTIVITY_NEW_TASK. The activity is needed for dialogs, runOnUiThread and the package
     * manager.
     */
    public void init(Activity activity) {
        this.myAndroidContext = activity.getApplicationContext();
        this.myAndroidActivity = activity;
    }


    // Returns true once per granted gift day, then clears the flag.
    public static boolean isReceiverGiftDaySuccess() {
        boolean re = false;
        if (isReceiverGiftDay) {
            isReceiverGiftDay = false;
            re = true;
        }
        return re;
    }

    /**
     * Several calls before one read still give a single true from isReceiverGiftDaySuccess,
     * because the flag is a boolean, not a count.
     */
    public void setEnableGiftDay() {
        isReceiverGiftDay = true;
    }


    public static boolean isEnableFaceBookSDK() {
        boolean is_enable = false;

        // ICE_CREAM_SANDWICH_MR1 is API level 15, so this returns false on API 14 and below and
        // true on 15 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            is_enable = true;

        }
        return is_enable;
    }

    /**
     * A new helper is built for each share, bound to the activity stored by init.
     */
    public static void no_sdk_shareIMG(final String nameImg) {
        CaptureScrAndSharefacebook s = new CaptureScrAndSharefacebook(ZLShareEngine.getInstance().myAndroidActivity);
        s.onProcessing(nameImg);
    }

    public static void no_sdk_shareLink(final String id_app) {

        CaptureScrAndSharefacebook s = new CaptureScrAndSharefacebook(ZLShareEngine.getInstance().myAndroidActivity);
        s.shareLink(id_app);
    }


    /**
     * Opens the link saved by processWhenAccBaned. NEW_TASK is required because the activity is
     * started from the application context, which has no task of its own.
     */
    public void callBackWhentouchDialogBanned() {
        Uri uri = Uri.parse(linkAppBan);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZLShareEngine.getInstance().myAndroidContext.startActivity(intent);
    }

    public static void processWhenReiceiverIDBanner(final String idApp) {
    }

    public static void processWhenReiceiverIDInterstitial(final String idApp) {
    }

    /**
     * Only records the link. Nothing opens until callBackWhentouchDialogBanned runs.
     */
    public static void processWhenAccBaned(final String linkToApp) {
        getInstance().linkAppBan = linkToApp;
    }

    public void takeScreenShot(String strFileName) {
        new CaptureScrAndSharefacebook(myAndroidActivity).takeScreenShot(strFileName);
    }

    /**
     * AlertDialog must be built and shown on the UI thread, so the builder is wrapped in a
     * Runnable. The cancel button has a null listener, so it only dismisses the dialog.
     */
    public static void processWhenAppUpdate(final String linkUpdate) {

        Runnable runUi = new Runnable() {
            public void run() {
                new AlertDialog.Builder(ZLShareEngine.getInstance().myAndroidActivity).setTitle("Update Game").setMessage("Update New Version Of Game?").setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        Uri uri = Uri.parse(linkUpdate);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        ZLShareEngine.getInstance().myAndroidContext.startActivity(intent);

                    }
                }).setNegativeButton("cancel", null).show();
            }
        };
        getInstance().myAndroidActivity.runOnUiThread(runUi);
    }

    /**
     * Acts only when tryIsInternetConnection reports no network, and then shows the offline dialog
     * on the UI thread. When online, nothing happens here.
     */
    public static void tryShareFaceBook(int typeShare, int sendValue1, int sendValue2) {


        if (!ZLShareEngine.tryIsInternetConnection()) {

            getInstance().myAndroidActivity.runOnUiThread(new Runnable() {
                public void run() {
                    ZLShareEngine.showNetworkOfflineAlertDialog(ZLShareEngine.getInstance().myAndroidActivity);
                }
            });

        }

    }

    public static void googlePlusShare() {

    }

    /**
     * Unlike openURL, this starts the activity from the stored activity rather than the
     * application context.
     */
    public static void moreGame() {
        String url = "https://play.google.com/store/apps/dev?id=0000000000000000000";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZLShareEngine.getInstance().myAndroidActivity.startActivity(intent);
    }

    static void showGoogleAdmob() {

    }

    public static boolean isRateAppSuccess() {
        return ZLShareEngine.isRateAppSuccess;
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, so that
     * exception is the "not installed" result.
     */
    public static boolean isAppInstalled(String packageName) {
        PackageManager pm = getInstance().myAndroidActivity.getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }


    static void callbackInstallApp(String string) {
    }

    /**
     * Safe to call from a background thread, because the dialog is posted to the UI thread.
     */
    public static void showNetworkOfflineAlertDialogJNI() {
        getInstance().myAndroidActivity.runOnUiThread(new Runnable() {
            public void run() {
                ZLShareEngine.showNetworkOfflineAlertDialog(ZLShareEngine.getInstance().myAndroidActivity);
            }
        });
    }

    /**
     * Needs an activity context to show a dialog. The only button has a null listener, so it just
     * closes the dialog.
     */
    private static void showNetworkOfflineAlertDialog(Context context) {
        new AlertDialog.Builder(context).setTitle("No Internet Connection").setMessage("Please check your internet connection and try again.").setPositiveButton("Ok", null).show();

    }

    public void setGravityAdmobBanner(int gravity) {}


    /**
     * If no installed app can handle the URI, startActivity throws ActivityNotFoundException to
     * the caller. tryRateApp relies on that.
     */
    public static void openURL(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ZLShareEngine.getInstance().myAndroidContext.startActivity(intent);
    }

    /**
     * Example: with Wi-Fi off and no mobile data, getActiveNetworkInfo returns null and the result
     * is false. A network that exists but is not connected or available also gives false.
     */
    public static boolean tryIsInternetConnection() {

        ConnectivityManager conMgr = (ConnectivityManager) ZLShareEngine.getInstance().myAndroidContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = conMgr.getActiveNetworkInfo();
        if (netInfo == null || !netInfo.isConnected() || !netInfo.isAvailable()) {
            return false;
        }
        return true;
    }

    // Opens the store app, falling back to the web page when no market handler exists.
    public static void tryRateApp() {
        if (tryIsInternetConnection()) {
            String packageName = getInstance().myAndroidContext.getPackageName();
            try {
                String linkMarket = "market://details?id=" + packageName;
                ZLShareEngine.openURL(linkMarket);
            } catch (Exception e1) {
                String linkGame = "https://play.google.com/store/apps/details?id=" + packageName;
                ZLShareEngine.openURL(linkGame);
            }
            // Set whenever the device was online, whichever link opened. It is never set while
            // offline and is never cleared by this class.
            isRateAppSuccess = true;
        }
    }

    public static String getEmailFaceBook() {
        return ZLShareEngine.getInstance()._emailface;
    }


    /**
     * Can be called from any thread, since the toast is posted through the stored activity.
     */
    public static void displayMessage(final String message) {
        getInstance().myAndroidActivity.runOnUiThread(new Runnable() {
            public void run() {
                // The toast is posted to the UI thread because Toast needs a Looper thread.
                Toast.makeText(ZLShareEngine.getInstance().myAndroidContext, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void todoLoginWithFaceBook() {
    }

}
