/*
 * Tests the floating icon ads that CoreService drives. A plain start fetches the ad list, replaces
 * the FloatIconAd table, saves each icon under the files directory and broadcasts
 * TABLE_DATA_UPDATE. A later start, once every icon exists, shows the next eligible ad in a
 * floating window. Static singletons are cleared before each test, and the daily-plan float is
 * held back by setting its show time to now. Other tests cover the rules that keep the window
 * hidden, the three outcomes of a tap, dragging, and the daily-plan and spirit timers.
 */
package com.example.servicejar.floaticon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.servicejar.AdConfig;
import com.example.servicejar.AdController;
import com.example.servicejar.ApiFactory;
import com.example.servicejar.Config;
import com.example.servicejar.CoreService;
import com.example.servicejar.common.dao.greendao.FloatIconAd;
import com.example.servicejar.common.util.DownloadHelper;
import com.example.servicejar.dailyplan.DPlanManager;
import com.example.servicejar.dailyplan.TimeAdActivity;
import com.example.servicejar.spirit.SpiritManager;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import testsupport.StandIn;

@RunWith(RobolectricTestRunner.class)
public class FloatIconAdTest {
    private Application app;

    @Before
    public void reset() throws Exception {
        StandIn.start();
        app = RuntimeEnvironment.getApplication();
        // a new phone for each test: the jar's singletons start over
        ReflectionHelpers.setStaticField(FloatIconAdManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(FloatIconAdManager.class, "sFloatIconView", null);
        ReflectionHelpers.setStaticField(AdController.class, "sDaoMaster", null);
        // Marks the daily plan as just shown, so it does not take the window. Tests that want it
        // set the time to 0.
        Config.setDPlanFloatShowTime(app, System.currentTimeMillis());
    }

    private void start(Intent intent) {
        // Creates the service and delivers one start command. A null intent is a plain start.
        Robolectric.buildService(CoreService.class, intent).create().startCommand(0, 1);
    }

    /** a plain start of CoreService, waiting until the ad list has replaced the table and the icons are saved */
    private void startAndLoad() throws Exception {
        // The count is taken before starting, so an update broadcast from an earlier start is not
        // mistaken for this one. The wait also needs two rows and a non-empty icon file for each.
        int updates = updates();
        start(null);
        StandIn.waitFor(() -> updates() > updates && ads().size() == 2
                && ads().stream().allMatch(ad -> new File(ad.getIconPath()).length() > 0));
    }

    private int updates() {
        return (int) shadowOf(app).getBroadcastIntents().stream().filter(i -> ApiFactory.TABLE_DATA_UPDATE.equals(i.getAction())).count();
    }

    private List<FloatIconAd> ads() {
        // A new session on each call, so no entity cached by an earlier session is returned.
        return AdController.getDaoMaster(app).newSession().getFloatIconAdDao().loadAll();
    }

    private FloatIconView view() {
        return ReflectionHelpers.getStaticField(FloatIconAdManager.class, "sFloatIconView");
    }

    private FloatIconAdManager manager() {
        return FloatIconAdManager.getInstance(app);
    }

    private String title() {
        // The title is the second child of the window's container. Reordering the view's children
        // breaks this.
        return ((TextView) view().container.getChildAt(1)).getText().toString();
    }

    @Test
    public void updatesAdsIntoTable() throws Exception {
        startAndLoad();
        FloatIconAd ad = ads().get(0);
        assertEquals("101", ad.getAdId());
        assertEquals("Notes", ad.getName());
        assertEquals("com.example.notes", ad.getPackageName());
        assertTrue(ad.getIconPath().startsWith(app.getFilesDir().getPath()));
        assertFalse(ad.getDisplayed());
        StandIn.waitForRequest("/client/v2/spiritRecomment?imei=");
        // The first start only stores the ads and requests recommendations. Nothing is shown yet.
        assertFalse(manager().isViewVisible());
    }

    @Test
    public void badAnswerLeavesTable() throws Exception {
        startAndLoad();
        // Neither an HTML answer nor an empty array clears the table.
        new AdsUpdateCallBack(manager()).onSuccess("<html>");
        new AdsUpdateCallBack(manager()).onSuccess("[]");
        assertEquals(2, ads().size());
    }

    @Test
    public void showsAdInFloatingWindow() throws Exception {
        startAndLoad();
        // The second start finds all icons saved, so it shows the first ad.
        startAndLoad();
        assertTrue(manager().isViewVisible());
        assertEquals("Notes", title());
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews().contains(view().container));
        assertTrue(view().iconView.getBackground() != null);
        StandIn.waitForRequest("p=com.example.notes&type=19");
    }

    @Test
    public void downloadsMissingIconFirst() throws Exception {
        startAndLoad();
        // With an icon missing, the start downloads it instead of showing the window.
        File icon = new File(ads().get(0).getIconPath());
        icon.delete();
        start(null);
        assertFalse(manager().isViewVisible());
        StandIn.waitFor(icon::exists);
    }

    @Test
    public void rulesKeepWindowHidden() throws Exception {
        startAndLoad();
        // Turning off the enable flag blocks showing. Clearing the preferences afterwards restores
        // the default.
        app.getSharedPreferences(AdConfig.PREFS_NAME, 0).edit().putBoolean(AdConfig.KEY_FLOAT_ICON_AD_ENABLE, false).commit();
        manager().dealWithAd();
        assertFalse(manager().isViewVisible());
        app.getSharedPreferences(AdConfig.PREFS_NAME, 0).edit().clear().commit();

        // A show time of now blocks the icon. Moving it back two days (2 × 86400000 ms) lifts that
        // rule for the network check that follows.
        Config.setFloatIconShowTime(app, System.currentTimeMillis());
        manager().dealWithAd();
        assertFalse(manager().isViewVisible());
        Config.setFloatIconShowTime(app, System.currentTimeMillis() - 86400000L * 2);

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        manager().dealWithAd();
        assertFalse(manager().isViewVisible());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(true);
    }

    @Test
    public void skipsInstalledAndDisplayedAds() throws Exception {
        startAndLoad();
        // An installed ad is skipped for the next one. Once the remaining ad is marked displayed,
        // nothing shows.
        StandIn.install("com.example.notes");
        manager().dealWithAd();
        assertEquals("Weather", title());

        manager().hideView();
        FloatIconAd weather = ads().get(1);
        weather.setDisplayed(true);
        AdController.getDaoMaster(app).newSession().getFloatIconAdDao().update(weather);
        manager().dealWithAd();
        assertFalse(manager().isViewVisible());
    }

    @Test
    public void dailyPlanShowsAndOpens() throws Exception {
        // A daily-plan time of 0 lets the daily plan take the window on a plain start, without any
        // ads loaded.
        Config.setDPlanFloatShowTime(app, 0);
        start(null);
        assertTrue(manager().isViewVisible());
        assertEquals("每日计划", title());
        StandIn.waitForRequest("p=com.myproject3.wallpaper.app&src=3&type=46");

        // Tapping opens TimeAdActivity and hides the window. checkIfFloatCanShow turns false
        // afterwards, so the plan does not come back straight away.
        view().iconView.performClick();
        assertEquals(TimeAdActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertFalse(manager().isViewVisible());
        assertFalse(DPlanManager.getInstance(app).checkIfFloatCanShow());
        Robolectric.buildActivity(TimeAdActivity.class).setup();
    }

    @Test
    public void tapTakesItsThreeWays() throws Exception {
        startAndLoad();
        startAndLoad();
        FloatIconAd notes = ads().get(0);
        // First outcome, with no APK on disk: the download service is started with the ad's
        // download URL and a "<package>.apk_float" destination, and the ad is marked displayed and
        // hidden.
        view().iconView.performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(CoreService.ACTION_DOWNLOAD_APK, download.getAction());
        assertTrue(download.getStringExtra("download_url").startsWith("http://ads.example/client/v2/download/101.apk?"));
        assertEquals("com.example.notes.apk_float", download.getStringExtra("dest_name"));
        StandIn.waitForRequest("p=com.example.notes&type=20");
        assertTrue(ads().get(0).getDisplayed());
        assertFalse(manager().isViewVisible());

        // Second outcome, once the file is where DownloadHelper looks: the installer intent is
        // scheduled through AlarmManager rather than started directly.
        File apk = DownloadHelper.getLoadedFileByPackName(app, "com.example.notes");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        manager().showAd(notes, DPlanManager.getInstance(app).getIconBitmap());
        view().iconView.performClick();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        Intent installer = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals(apk.getPath(), installer.getData().getPath());

        // Third outcome, once the package is installed: the tap starts its launcher activity.
        StandIn.install("com.example.notes");
        ComponentName main = StandIn.addLauncher("com.example.notes");
        manager().showAd(notes, DPlanManager.getInstance(app).getIconBitmap());
        view().iconView.performClick();
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
    }

    @Test
    public void dragsFlingsAndHidesOnLongHold() throws Exception {
        Config.setDPlanFloatShowTime(app, 0);
        start(null);
        FloatIconView view = view();
        long down = SystemClock.uptimeMillis();
        view.iconView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 400, 0));
        // The window follows the finger: a 50 px move on each axis shifts windowParams by the same
        // amount.
        view.iconView.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_MOVE, 250, 450, 0));
        assertEquals(154, view.windowParams.x);
        assertEquals(354, view.windowParams.y);
        view.iconView.dispatchTouchEvent(MotionEvent.obtain(down, down + 100, MotionEvent.ACTION_UP, 260, 460, 0));
        // Ten seconds covers the snap after release, which leaves the icon at the right edge, x
        // equal to screenWidth, still visible.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(view.screenWidth, view.windowParams.x);
        assertTrue(view.isVisible());

        down = SystemClock.uptimeMillis();
        view.iconView.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 200, 400, 0));
        // A move 1300 ms after the down, still held, hides the view.
        view.iconView.dispatchTouchEvent(MotionEvent.obtain(down, down + 1300, MotionEvent.ACTION_MOVE, 260, 460, 0));
        assertFalse(view.isVisible());
    }

    @Test
    public void downloadsApkWhereHelperFindsIt() throws Exception {
        // Only the ad id and package name are set; the other fields are null.
        FloatIconAd ad = new FloatIconAd(null, "102", "Weather", "com.example.weather", null, null, false);
        FloatIconAdManager.downloadApk(app, ad);
        // Hands the intent that downloadApk queued to a real service start, so the download runs.
        start(shadowOf(app).getNextStartedService());
        StandIn.waitFor(() -> DownloadHelper.hasApkDownloaded(app, "com.example.weather"));
        File apk = DownloadHelper.getLoadedFileByPackName(app, "com.example.weather");
        assertEquals("APK 102", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    @Test
    public void spiritShownTodayFromStoredTime() {
        // Nothing stored means not shown today. Storing the current time under spirit_show_time
        // makes it today.
        assertFalse(SpiritManager.getInstance(app).isShownToday());
        app.getSharedPreferences("servicejar_config", 0).edit().putLong("spirit_show_time", System.currentTimeMillis()).commit();
        assertTrue(SpiritManager.getInstance(app).isShownToday());
    }
}
