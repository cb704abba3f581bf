/*
 * Drives MainActivity under Robolectric through its views and public fields, checking playback,
 * track order, the seek bar, the options menu, ads and the foreground service. The @Before step
 * makes every media source report a 180000 ms duration, so idling the main looper by that much
 * ends a track and runs the activity's completion path. The helpers check the playing track by its
 * data source, a released player by its END state, and icons by the resource each drawable came
 * from. positionThreads finds the activity's position loop by stack frames, so a test can see it
 * start and end.
 */
package com.lannelin.bobbymcferrin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Every bundled track plays for three minutes here. */
    private static final int DURATION = 180000;

    @Before
    public void freshPlayer() {
        // mp3 and autoPlay are static and outlive an activity, so a track left playing by an
        // earlier test would otherwise make the next start() show the pause icon, as
        // comingBackWhilePlayingRestoresPauseIconAndRange relies on within one test.
        MainActivity.mp3 = null;
        MainActivity.autoPlay = 0;
        // Each data source gets a 180000 ms duration and a 0 ms preparation delay, so a track
        // completes after exactly DURATION ms of looper time.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(DURATION, 0));
    }

    @After
    public void stopPositionThread() {
        MainActivity.mp3 = null;
    }

    private static MainActivity start() {
        // setup() runs create, start, postCreate, resume and makes the window visible, so the
        // views are laid out and listeners are set.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static void idle(long millis) {
        // Advances the paused main looper's clock by millis and runs every task due by then;
        // idle(0) runs only what is already posted.
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
    }

    /** Asserts that track number (1 to 15) is playing, its title shown and the pause icon up. */
    private static void assertPlaying(MainActivity activity, int track) {
        // Tracks are one-based here while playlist and namelist are zero-based, so track 1 maps to
        // index 0.
        DataSource expected = DataSource.toDataSource("android.resource://com.lannelin.bobbymcferrin/"
                + activity.playlist.get(track - 1));
        assertEquals(expected, shadowOf(MainActivity.mp3).getDataSource());
        assertTrue(MainActivity.mp3.isPlaying());
        assertEquals(activity.namelist[track - 1], activity.songTitleTV.getText().toString());
        assertIcon(R.drawable.ic_media_pause, activity.mPlayButton);
        // A max equal to the track length shows the bar's range was taken from the player's
        // duration.
        assertEquals(DURATION, activity.positionBar.getMax());
    }

    private static void assertReleased(MediaPlayer player) {
        // ShadowMediaPlayer reports END only after release(), so this proves the old player was
        // freed when the track changed.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    /** The threads now running MainActivity's position loop. */
    private static Set<Thread> positionThreads() {
        Set<Thread> threads = new HashSet<>();
        // A thread counts when any frame is a run method of a nested or anonymous MainActivity
        // class; the set keeps a thread once even if several frames match.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith(MainActivity.class.getName() + "$")
                        && frame.getMethodName().equals("run")) {
                    threads.add(thread);
                }
            }
        }
        return threads;
    }

    private static void assertIcon(int drawable, ImageView view) {
        assertEquals(drawable, shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void startShowsThePlayerScreen() {
        MainActivity activity = start();

        ListView list = activity.findViewById(R.id.songListView);
        // Passing a null convertView makes WordAdapter inflate a fresh row for each of the 15
        // positions.
        assertEquals(15, list.getAdapter().getCount());
        for (int i = 0; i < 15; i++) {
            TextView row = (TextView) list.getAdapter().getView(i, null, list);
            assertEquals(activity.namelist[i], row.getText().toString());
        }
        assertEquals("Come Back Home", activity.namelist[0]);
        assertEquals("I Feel Good", activity.namelist[14]);
        assertIcon(R.drawable.ic_media_play, activity.mPlayButton);
        assertNotNull(activity.mNext);
        assertNotNull(activity.mPrevious);
        assertNotNull(activity.timeLabelTV);
        assertNotNull(activity.positionBar);
        assertEquals("Ad", ((AdView) activity.findViewById(R.id.adViewx)).getText().toString());
        assertTrue(activity.mInterstitialAd.isLoaded());
        assertTrue(activity.getSupportActionBar().isShowing());
        // A player already exists after start but stays idle until play is pressed.
        assertFalse(MainActivity.mp3.isPlaying());
    }

    @Test
    public void playPausesAndGoesOnToTheLastTrack() {
        MainActivity activity = start();

        activity.mPlayButton.performClick();
        assertPlaying(activity, 1);

        activity.mPlayButton.performClick();
        assertFalse(MainActivity.mp3.isPlaying());
        assertIcon(R.drawable.ic_media_play, activity.mPlayButton);

        activity.mPlayButton.performClick();
        MediaPlayer first = MainActivity.mp3;
        // One full duration completes track 1, so the completion path releases that player and
        // starts track 2 on a new one.
        idle(DURATION);
        assertPlaying(activity, 2);
        assertReleased(first);

        // Fourteen more durations end tracks 2 to 15; playback stops on the last track instead of
        // wrapping to the first.
        idle(14L * DURATION);
        assertEquals(14, activity.autoPlay);
        assertFalse(MainActivity.mp3.isPlaying());
        assertEquals("I Feel Good", activity.songTitleTV.getText().toString());
    }

    @Test
    public void tappingARowPlaysThatTrackAndGoesOn() {
        MainActivity activity = start();
        ListView list = activity.findViewById(R.id.songListView);

        // Item positions are zero-based, so position 4 is track 5.
        shadowOf(list).performItemClick(4);
        assertPlaying(activity, 5);
        MediaPlayer fifth = MainActivity.mp3;

        idle(DURATION);
        assertPlaying(activity, 6);
        assertReleased(fifth);

        // After the last track ends, play starts it again (a call in a wrong state fails as on a device).
        shadowOf(list).performItemClick(14);
        shadowOf(MainActivity.mp3).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        idle(DURATION);
        assertFalse(MainActivity.mp3.isPlaying());
        // A completed player may start again, so play restarts track 15 rather than moving on.
        activity.mPlayButton.performClick();
        assertPlaying(activity, 15);
    }

    @Test
    public void nextAndPreviousMoveOneTrackAndRestartAtTheEnds() {
        MainActivity activity = start();
        MediaPlayer first = MainActivity.mp3;

        activity.mNext.performClick();
        assertPlaying(activity, 2);
        assertReleased(first);
        activity.mPrevious.performClick();
        assertPlaying(activity, 1);

        // After 5 s into track 1, previous has no earlier track, so it restarts track 1 at
        // position 0.
        idle(5000);
        activity.mPrevious.performClick();
        assertPlaying(activity, 1);
        assertEquals(0, MainActivity.mp3.getCurrentPosition());

        // Fourteen presses from track 1 reach track 15, the last.
        for (int i = 0; i < 14; i++) {
            activity.mNext.performClick();
        }
        assertPlaying(activity, 15);
        idle(5000);
        activity.mNext.performClick();
        assertPlaying(activity, 15);
        assertEquals(0, MainActivity.mp3.getCurrentPosition());
    }

    @Test
    public void onlyTheUserMovesPlayback() {
        MainActivity activity = start();
        activity.mPlayButton.performClick();
        // Playing then pausing leaves a prepared player whose position only moves when something
        // seeks.
        activity.mPlayButton.performClick();

        // A key on the focused bar is the user's move: one step is a twentieth of the track.
        activity.positionBar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT,
                new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        idle(0);
        // 180000 / 20 = 9000 ms, reached by the seek the bar's user-change callback makes.
        assertEquals(DURATION / 20, MainActivity.mp3.getCurrentPosition());

        // setProgress from code reports fromUser as false, so the position must stay at 9000.
        activity.positionBar.setProgress(DURATION / 2);
        idle(0);
        assertEquals(DURATION / 20, MainActivity.mp3.getCurrentPosition());
    }

    @Test
    public void seekBarAndTimeLabelFollowThePlayer() throws InterruptedException {
        // Loop threads left by earlier tests may still run, so they are subtracted later.
        Set<Thread> earlier = positionThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.mPlayButton.performClick();

        // Player time moves 65000 ms with the looper, but the label changes only when the position
        // thread posts, which follows wall-clock time.
        idle(65000);
        // The position thread posts once a second of real time.
        for (int i = 0; i < 30 && !"1:05".contentEquals(activity.timeLabelTV.getText()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("1:05", activity.timeLabelTV.getText().toString());
        assertEquals(65000, activity.positionBar.getProgress());
        // 150000 ms is 2 min 30 s; the earlier "1:05" shows seconds are padded to two digits.
        assertEquals("2:30", activity.createTimeLabel(150000));

        // The activity's position thread ends with it, while the player goes on.
        Set<Thread> threads = positionThreads();
        threads.removeAll(earlier);
        // Each activity starts exactly one loop thread.
        assertEquals(1, threads.size());
        controller.pause().stop().destroy();
        Thread thread = threads.iterator().next();
        // Waits at most 3 s for the loop to notice the destroyed activity and return.
        thread.join(3000);
        assertFalse(thread.isAlive());
        // The static player is not tied to the activity, so playback outlives it.
        assertTrue(MainActivity.mp3.isPlaying());
    }

    @Test
    public void privacyPolicyItemShowsTheStarAndOpensThePage() {
        MainActivity activity = start();
        // A PopupMenu supplies a real Menu for onCreateOptionsMenu to inflate into.
        Menu menu = new PopupMenu(activity, activity.mPlayButton).getMenu();
        assertTrue(activity.onCreateOptionsMenu(menu));

        MenuItem item = menu.findItem(R.id.privacyPol);
        Spanned title = (Spanned) item.getTitle();
        // The leading space is the character the star ImageSpan covers, from index 0 to 1.
        assertEquals(" Privacy Policy", title.toString());
        ImageSpan[] star = title.getSpans(0, 1, ImageSpan.class);
        assertEquals(1, star.length);
        assertEquals(R.drawable.ic_star_rate_black_18dp, shadowOf(star[0].getDrawable()).getCreatedFromResId());

        // Selecting the item returns true and starts a VIEW intent for the policy page.
        assertTrue(activity.onOptionsItemSelected(item));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://docs.example/privacy-policy", browser.getDataString());
    }

    @Test
    public void everyThirdPressShowsALoadedInterstitialAtMostThreeTimes() {
        MainActivity activity = start();
        InterstitialAd loaded = activity.mInterstitialAd;

        // A new interstitial is not loaded, so these two presses show nothing and numberAds stays
        // 0.
        activity.mInterstitialAd = new InterstitialAd(activity);
        activity.mNext.performClick();
        activity.mNext.performClick();
        assertEquals(0, activity.numberAds);

        activity.mInterstitialAd = loaded;
        // Each entry is numberAds after one more press: it rises on the 3rd, 6th and 9th presses
        // of this loop and stays at 3 after.
        int[] expected = {0, 0, 1, 1, 1, 2, 2, 2, 3, 3, 3, 3};
        for (int shown : expected) {
            activity.mNext.performClick();
            assertEquals(shown, activity.numberAds);
            // show() clears the loaded flag, so staying loaded means the close callback requested
            // a new ad.
            assertTrue(loaded.isLoaded());
        }
    }

    @Test
    public void playbackStartsTheForegroundServiceUnlessItRuns() {
        MainActivity activity = start();
        activity.mPlayButton.performClick();

        Intent started = shadowOf(activity).getNextStartedService();
        assertEquals(JamaicaService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1, running the service until it posts its
        // foreground notification.
        JamaicaService service = Robolectric.buildService(JamaicaService.class, started).create().startCommand(0, 1).get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("100", notification.getChannelId());
        assertEquals("Fame Fm Jamaica", shadowOf(notification).getContentTitle().toString());
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
        // Tapping the notification brings MainActivity back as a launcher intent in a new task.
        assertTrue((tap.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, JamaicaService.class);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Listing the service as running makes the next track skip starting it again, so no
        // service intent is queued.
        shadowOf(manager).setServices(Collections.singletonList(running));
        shadowOf((ListView) activity.findViewById(R.id.songListView)).performItemClick(2);
        assertNull(shadowOf(activity).getNextStartedService());
    }

    @Test
    public void comingBackWhilePlayingRestoresPauseIconAndRange() {
        // The first activity starts playback; the static player keeps playing into the next
        // activity.
        start().mPlayButton.performClick();

        MainActivity again = start();
        // The new activity reads the running player to choose the pause icon and the bar's range.
        assertIcon(R.drawable.ic_media_pause, again.mPlayButton);
        assertEquals(DURATION, again.positionBar.getMax());

        // Turning the screen keeps the track that plays, and the next one shows on the new screen.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf((ListView) controller.get().findViewById(R.id.songListView)).performItemClick(4);
        // recreate() rebuilds the activity as a configuration change does, while track 5 keeps
        // playing.
        MainActivity turned = controller.recreate().get();
        idle(DURATION);
        // Track 5 ending starts track 6 on the rebuilt screen, so the completion path reaches the
        // new activity's views.
        assertPlaying(turned, 6);
        turned.mNext.performClick();
        assertPlaying(turned, 7);
    }
}
