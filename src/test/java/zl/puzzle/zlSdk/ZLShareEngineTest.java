/*
 * Robolectric tests that pin down the observable behaviour of ZLShareEngine, whose shared instance
 * is reached through getInstance and initialised in setUp with a freshly created activity before
 * each test. Helpers fake the active network, render a red content view and unwrap the chooser
 * intent. Each test then checks which intent was started and where from, which dialog or toast
 * appeared, and what file was written. Several tests call the engine repeatedly and rely on the
 * order of those calls to change its state.
 */
package zl.puzzle.zlSdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZLShareEngineTest {

    private Activity activity;
    private ShadowApplication application;

    @Before
    public void setUp() {
        // setup() drives the activity through create, start and resume, so its window exists
        // before init receives it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ZLShareEngine.getInstance().init(activity);
        // Intents started from the application context land on this shadow rather than the
        // activity's, which is why some tests read starts from here.
        application = shadowOf(activity.getApplication());
    }

    /**
     * Passing null makes the connectivity manager report no active network, which the offline
     * tests use.
     */
    private void setNetwork(NetworkInfo info) {
        ConnectivityManager conMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(conMgr).setActiveNetworkInfo(info);
    }

    /**
     * Builds a Wi-Fi NetworkInfo whose coarse state follows the detailed one: CONNECTED maps to
     * CONNECTED and every other state to DISCONNECTED. The available flag is set separately so
     * each condition can be tested on its own.
     */
    private NetworkInfo network(NetworkInfo.DetailedState state, boolean available) {
        return ShadowNetworkInfo.newInstance(state, ConnectivityManager.TYPE_WIFI, 0, available, state == NetworkInfo.DetailedState.CONNECTED ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
    }

    /**
     * Every view-style start must carry FLAG_ACTIVITY_NEW_TASK as well as the exact URI.
     */
    private void assertView(Intent intent, String url) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /**
     * Pops the next start from the activity and checks it is a chooser, then unwraps the inner
     * SEND intent from EXTRA_INTENT and checks its MIME type.
     */
    private Intent sharedIntent(String type) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent intent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals(type, intent.getType());
        return intent;
    }

    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Idling the main looper lets the click's queued handlers run before the test inspects the
        // outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View showRedView() {
        View view = new View(activity);
        view.setBackgroundColor(Color.RED);
        activity.setContentView(view);
        // Idling lets layout run, so the decor view has a non-zero size before any screenshot is
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getWindow().getDecorView();
    }

    private void assertScreenShot(File file, View decor) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        assertEquals(decor.getWidth(), bitmap.getWidth());
        assertEquals(decor.getHeight(), bitmap.getHeight());
        // The centre pixel lies inside the red content view, so a red result shows the window was
        // actually drawn rather than left blank.
        assertEquals(Color.RED, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void giftDayIsReceivedOnceAfterAGrant() {
        // The grant is consumed by the first query, so the second call reads false.
        ZLShareEngine.getInstance().setEnableGiftDay();
        assertTrue(ZLShareEngine.isReceiverGiftDaySuccess());
        assertFalse(ZLShareEngine.isReceiverGiftDaySuccess());
    }

    @Test
    public void faceBookSdkIsEnabledOnThisLevel() {
        assertTrue(ZLShareEngine.isEnableFaceBookSDK());
    }

    @Test
    public void shareImageOffersTheWindowAsPng() {
        View decor = showRedView();
        ZLShareEngine.no_sdk_shareIMG("shot.png");
        // The shared stream must point at this cache-folder file, and the file itself must hold
        // the window image.
        File file = new File(activity.getExternalCacheDir(), "shot.png");
        assertEquals(Uri.fromFile(file), sharedIntent("image/png").getParcelableExtra(Intent.EXTRA_STREAM));
        assertScreenShot(file, decor);
    }

    @Test
    public void takeScreenShotSavesThePngOnly() {
        View decor = showRedView();
        ZLShareEngine.getInstance().takeScreenShot("saved.png");
        assertScreenShot(new File(activity.getExternalCacheDir(), "saved.png"), decor);
        // Saving alone must start no activity, unlike the share call.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shareLinkOffersTheStorePage() {
        ZLShareEngine.no_sdk_shareLink("com.example.game");
        assertEquals("https://play.google.com/store/apps/details?id=com.example.game", sharedIntent("text/plain").getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void updateDialogOpensTheLinkOnOkOnly() {
        ZLShareEngine.processWhenAppUpdate("https://example.com/update");
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update Game", shadowOf(dialog).getTitle().toString());
        // Cancelling must start nothing; the method is then called again so a fresh dialog exists
        // for the positive button.
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertNull(application.getNextStartedActivity());

        ZLShareEngine.processWhenAppUpdate("https://example.com/update");
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertView(application.getNextStartedActivity(), "https://example.com/update");
    }

    @Test
    public void bannedCallbackOpensTheKeptLink() {
        ZLShareEngine.processWhenAccBaned("https://example.com/banned");
        // The URL given to processWhenAccBaned must be kept by the engine and opened later by this
        // callback.
        ZLShareEngine.getInstance().callBackWhentouchDialogBanned();
        assertView(application.getNextStartedActivity(), "https://example.com/banned");
    }

    @Test
    public void shareFaceBookAlertsOnlyWhenOffline() {
        // Robolectric's default network counts as online, so no alert is expected until the
        // network is removed.
        ZLShareEngine.tryShareFaceBook(0, 1, 2);
        assertNull(ShadowAlertDialog.getLatestDialog());
        setNetwork(null);
        ZLShareEngine.tryShareFaceBook(0, 1, 2);
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void offlineAlertFromNativeCodeShows() {
        ZLShareEngine.showNetworkOfflineAlertDialogJNI();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("No Internet Connection", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void moreGameOpensTheDeveloperPage() {
        ZLShareEngine.moreGame();
        assertView(shadowOf(activity).getNextStartedActivity(), "https://play.google.com/store/apps/dev?id=0000000000000000000");
    }

    @Test
    public void rateAppOpensTheStoreOnlyOnline() {
        String packageName = activity.getPackageName();
        // With checkActivities(true), intents nothing resolves make the start fail, so the resolve
        // registrations below decide which URL opens.
        application.checkActivities(true);
        setNetwork(null);
        ZLShareEngine.tryRateApp();
        assertNull(application.getNextStartedActivity());
        assertFalse(ZLShareEngine.isRateAppSuccess());

        setNetwork(network(NetworkInfo.DetailedState.CONNECTED, true));
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // Only the web URL resolves at this point, so the engine must fall back to it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, new ResolveInfo());
        ZLShareEngine.tryRateApp();
        assertView(application.getNextStartedActivity(), web.getData().toString());
        assertTrue(ZLShareEngine.isRateAppSuccess());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        // Once the market scheme also resolves, it is preferred over the web page.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, new ResolveInfo());
        ZLShareEngine.tryRateApp();
        assertView(application.getNextStartedActivity(), market.getData().toString());
    }

    @Test
    public void appInstalledOnlyForAnInstalledPackage() {
        // The test's own package is always installed, giving a known positive case.
        assertTrue(ZLShareEngine.isAppInstalled(activity.getPackageName()));
        assertFalse(ZLShareEngine.isAppInstalled("no.such.app"));
    }

    @Test
    public void openUrlStartsFromTheApplicationOrThrows() {
        ZLShareEngine.openURL("https://example.com");
        assertView(application.getNextStartedActivity(), "https://example.com");
        // From here on, an intent nothing resolves must surface as ActivityNotFoundException
        // rather than being swallowed.
        application.checkActivities(true);
        try {
            ZLShareEngine.openURL("nohandler://x");
            fail();
        } catch (ActivityNotFoundException expected) {
        }
    }

    @Test
    public void internetNeedsAConnectedAvailableNetwork() {
        // Internet access needs a network that exists, is CONNECTED and is available; each of the
        // first three cases breaks one of these conditions.
        setNetwork(null);
        assertFalse(ZLShareEngine.tryIsInternetConnection());
        setNetwork(network(NetworkInfo.DetailedState.DISCONNECTED, true));
        assertFalse(ZLShareEngine.tryIsInternetConnection());
        setNetwork(network(NetworkInfo.DetailedState.CONNECTED, false));
        assertFalse(ZLShareEngine.tryIsInternetConnection());
        setNetwork(network(NetworkInfo.DetailedState.CONNECTED, true));
        assertTrue(ZLShareEngine.tryIsInternetConnection());
    }

    @Test
    public void displayMessageShowsALongToast() {
        ZLShareEngine.displayMessage("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void faceBookEmailIsUnsetWithoutSignIn() {
        // Without a sign-in the engine must return this fixed text.
        assertEquals("NoNameFind", ZLShareEngine.getEmailFaceBook());
    }
}
