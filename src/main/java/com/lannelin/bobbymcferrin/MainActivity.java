package com.lannelin.bobbymcferrin;

import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Single-screen player for the 15 bundled tracks, with a banner ad and rationed interstitial ads.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Static, so the player outlives the activity. onCreate only builds one when this is null, and
     * every track change replaces it.
     */
    static MediaPlayer mp3;

    /**
     * Only indices 0 to 14 are filled; 15 to 17 stay null. Any index used here must stay within
     * playlist bounds.
     */
    String[] namelist = new String[18];

    ArrayList<Integer> playlist;

    ImageView mPlayButton;
    ImageView mNext;
    ImageView mPrevious;

    // Static, like mp3, so a completion listener set by an earlier instance moves this screen's bar.
    static SeekBar positionBar;

    TextView timeLabelTV;

    // Static, like mp3, so a recreated activity still points at the track that plays.
    static int autoPlay = 0;
    int autoTitle = 0;
    static TextView songTitleTV;

    //Admob Ads
    //This counts the number of ads displayed
    int numberAds = 0;
    /**
     * Cycles 0, 1, 2 inside ShowAds to ration interstitials.
     */
    int showNum = 0;

    Timer timer;

    InterstitialAd mInterstitialAd;
    AdView mAdView;

    /**
     * Created on the main thread, so handleMessage runs on the UI thread. msg.what carries the
     * playback position in milliseconds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int currentPosition = msg.what;

            //Moves the seekbar to the current playback position
            positionBar.setProgress(currentPosition);

            //This method is used to update the label value
            String timeTracker = createTimeLabel(currentPosition);

            //Sets the timeTracker string value as the text
            timeLabelTV.setText(timeTracker);
            }
        };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mediaplayer_ui);

        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        //Loads the banner ad
        mAdView = findViewById(R.id.adViewx);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Sets the INterstitial ad request then sets to load another ad
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.interstitialAds));
        // Loads the first ad now; the listener below only handles later reloads after each close.
        mInterstitialAd.loadAd(new AdRequest.Builder().build());

        //After the ad closes, it automatically loads up another ad
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
            }
        });

        //Creates a media player
        if (mp3==null) {
            // A player kept from an earlier instance is reused as is, so playback continues across
            // activity recreation.
            mp3 = MediaPlayer.create(MainActivity.this, R.raw.track1);
        }

        //Add sample audio files to the ArrayList
        playlist = new ArrayList<>();
        // List order defines the track index. namelist, the list rows, the click switch and the
        // clamp of 14 on the next button must all match it.
        playlist.add(R.raw.track1);
        playlist.add(R.raw.track2);
        playlist.add(R.raw.track3);
        playlist.add(R.raw.track4);
        playlist.add(R.raw.track5);
        playlist.add(R.raw.track6);
        playlist.add(R.raw.track7);
        playlist.add(R.raw.track8);
        playlist.add(R.raw.track9);
        playlist.add(R.raw.track10);
        playlist.add(R.raw.track11);
        playlist.add(R.raw.track12);
        playlist.add(R.raw.track13);
        playlist.add(R.raw.track14);
        playlist.add(R.raw.track15);

        //Titles of the tracks, in playlist order
        namelist[0] = "Come Back Home";
        namelist[1] = "She Loves Me Now";
        namelist[2] = "No Goodbye";
        namelist[3] = "Rockaway";
        namelist[4] = "Show It Off";
        namelist[5] = "Step Aside";
        namelist[6] = "Sweet Lies";
        namelist[7] = "Love from a Distance";
        namelist[8] = "Putting Up Resistance";
        namelist[9] = "Tempted to Touch";
        namelist[10] = "What one dance can do";
        namelist[11] = "They gonna talk";
        namelist[12] = "Groovy Little Thing";
        namelist[13] = "No Disturb Sign";
        namelist[14] = "I Feel Good";

        timer = new Timer();

        // location of the play button image
        mPlayButton =findViewById(R.id.mPlay);
        //Hook up the seekbar to keep track of the progress of the tracks
        positionBar = findViewById(R.id.mSeekbar);
        //Hook up the label showing the time of the track
        timeLabelTV = findViewById(R.id.countdownTimer);

        //Hooks up the wind button (next button)
        mNext =  findViewById(R.id.mNext);
        //Hook up the rewind (back one song button)
        mPrevious = findViewById(R.id.mPrevious);
        //Hook up song names
        songTitleTV = findViewById(R.id.songTitleTV);

        // Create a list of words
        ArrayList<StationClass> sList = new ArrayList<StationClass>();
        // Row position equals playlist index; the click handler depends on this.
        sList.add(new StationClass(namelist[0]));
        sList.add(new StationClass(namelist[1]));
        sList.add(new StationClass(namelist[2]));
        sList.add(new StationClass(namelist[3]));
        sList.add(new StationClass(namelist[4]));
        sList.add(new StationClass(namelist[5]));
        sList.add(new StationClass(namelist[6]));
        sList.add(new StationClass(namelist[7]));
        sList.add(new StationClass(namelist[8]));
        sList.add(new StationClass(namelist[9]));
        sList.add(new StationClass(namelist[10]));
        sList.add(new StationClass(namelist[11]));
        sList.add(new StationClass(namelist[12]));
        sList.add(new StationClass(namelist[13]));
        sList.add(new StationClass(namelist[14]));
        WordAdapter adapter = new WordAdapter(this, sList);
        ListView listView = findViewById(R.id.songListView);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
                    // Each case points autoPlay at the tapped row and starts that track. Positions
                    // above 14 match no case and do nothing.
                    switch (position) {
                        case 0:
                            ShowAds();
                            autoPlay = 0;
                            autoTitle = 0;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }
                            break;

                        case 1:
                            ShowAds();
                            autoPlay = 1;
                            autoTitle = 1;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 2:
                            ShowAds();
                            autoPlay = 2;
                            autoTitle = 2;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 3:
                            ShowAds();
                            autoPlay = 3;
                            autoTitle = 3;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 4:
                            ShowAds();
                            autoPlay = 4;
                            autoTitle = 4;

                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 5:
                            ShowAds();
                            autoPlay = 5;
                            autoTitle = 5;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }
                            break;

                        case 6:
                            ShowAds();
                            autoPlay = 6;
                            autoTitle = 6;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 7:
                            ShowAds();
                            autoPlay = 7;
                            autoTitle = 7;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 8:
                            ShowAds();
                            autoPlay = 8;
                            autoTitle = 8;

                            if (playlist.size() > 1) {
                                changeTrack();
                            }
                            break;

                        case 9:
                            ShowAds();
                            autoPlay = 9;
                            autoTitle = 9;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 10:
                            ShowAds();
                            autoPlay = 10;
                            autoTitle = 10;

                            if (playlist.size() > 1) {
                                changeTrack();
                            }
                            break;

                        case 11:
                            ShowAds();
                            autoPlay = 11;
                            autoTitle = 11;

                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 12:
                            ShowAds();
                            autoPlay = 12;
                            autoTitle = 12;

                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;

                        case 13:
                            ShowAds();
                            autoPlay = 13;
                            autoTitle = 13;
                            if (playlist.size() > 1) {
                                changeTrack();
                            }
                            break;

                        case 14:
                            ShowAds();
                            autoPlay = 14;
                            autoTitle = 14;

                            if (playlist.size() > 1) {
                                changeTrack();
                            }

                            break;
                    }

                }
            });

            //This is the play button that toggles between playing and pausing the current track
            mPlayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ShowAds();
                    // setMax runs before any progress update so the position never exceeds the bar
                    // range.
                    if(!mp3.isPlaying()){
                        mPlayButton.setImageResource(R.drawable.ic_media_pause );
                        // Set initial progress status of position bar
                        positionBar.setMax(mp3.getDuration());

                        //This updates the seekbar every time the user hits play
                        UpdateSeekBar();

                        //Starts playback and moves on to the next track in the playlist when done
                        mp3.start();
                        if (!isMyServiceRunning(JamaicaService.class)) {
                            startService(new Intent(MainActivity.this, JamaicaService.class));
                        }
                        // Shows the title of whichever track autoPlay currently points at.
                        songTitleTV.setText(namelist[autoPlay]);
                        // Setting this replaces any earlier completion listener, so only one chain
                        // advances the playlist.
                        mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                            @Override
                            public void onCompletion(MediaPlayer mp) {

                                //This listener plays the next track and continues playing if the current turns over to the next
                                //This continues until the last track in the playlist and then finished
                                if (playlist.size() > autoPlay+1){
                                    autoPlay++;
                                    mp3 = MediaPlayer.create(MainActivity.this, playlist.get(autoPlay));
                                    mp.release();
                                    positionBar.setMax(mp3.getDuration());
                                    //This updates the seekbar every time the user hits play
                                    UpdateSeekBar();
                                    songTitleTV.setText(namelist[autoPlay]);
                                    mp3.start();
                                    // Reattaching the same listener keeps the chain going into the
                                    // following track.
                                    mp3.setOnCompletionListener(this);

                                }
                            }
                        });

                    }
                    else
                    {
                        // playing
                        mp3.pause();
                        mPlayButton.setImageResource(R.drawable.ic_media_play );
                    }
                }
            });

        //This is the previous button. It plays the previous song in the playlist
        mPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowAds();
                autoPlay = autoPlay - 1;

                // Clamping at 0 means previous on the first track restarts it.
                if (autoPlay < 0) {
                    autoPlay = 0;
                }
                if (playlist.size() > 1) {
                    changeTrack();
                }
            }
        });

        //This is to be the wind button (next button)
        mNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                ShowAds();

                autoPlay = autoPlay + 1;

                // 14 is the last playlist index; next on the last track restarts it.
                if (autoPlay > 14) {
                    autoPlay = 14;
                }
                if (playlist.size() > 1) {
                    changeTrack();
                }
            }
        });

        positionBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // setProgress calls from the handler also fire this. Without the fromUser check,
                // every tick would seek and make playback stutter.
                if (fromUser) {
                    // This is going to move to a particular position of mediaplayer
                    mp3.seekTo(progress);
                }
            }
        });

        // Posts the playback position to the handler once a second
        new Thread(new Runnable() {

            @Override
            public void run() {

                while (mp3 != null && !isDestroyed()) {
                    try {
                        Message msg = new Message();
                        // Reads the field fresh each loop, so it follows whichever player is
                        // current after a track change.
                        msg.what = mp3.getCurrentPosition();

                        handler.sendMessage(msg);
                        // An interrupt is swallowed and the loop simply continues.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
            }

        }).start();
    }

    //This method intakes the int value of the current position given in
    // milliseconds and formats it as minutes:seconds
    public String createTimeLabel(int time) {
        // Minutes are not padded and there is no hour field: 125000 gives 2:05, 600000 gives
        // 10:00, and 3725000 gives 62:05.
        String timeLabel = "";
        int min = time / 1000 / 60;
        int sec = time / 1000 % 60;

        timeLabel = min + ":";
        if (sec < 10) {
            timeLabel += "0";
            timeLabel += sec;
        } else {
            timeLabel += sec;
        }
        return timeLabel;
    }


    /**
     * Re-posts itself every 1000 ms only while playing. Once paused the chain stops and must be
     * restarted by calling this again.
     */
    private void UpdateSeekBar() {
        int currentPosition = mp3.getCurrentPosition();
        positionBar.setProgress(currentPosition);
        if (mp3.isPlaying()) {
            // The new Handler binds to the calling thread's looper, so callers must be on the UI
            // thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {  UpdateSeekBar(); }
            }, 1000);
        }
    }

    /**
     * Switches to the track at autoPlay and plays it immediately. Precondition: autoPlay is within
     * 0 to 14.
     */
    public void changeTrack() {

        // Reset stops the old track's output before its reference is replaced; it is released after.
        MediaPlayer previous = mp3;
        mp3.reset();
        mp3 = MediaPlayer.create(MainActivity.this,
                playlist.get(autoPlay));
        previous.release();
        //Sizes the seekbar to the newly selected track
        positionBar.setMax(mp3.getDuration());

        //This updates the seekbar every time the user hits play
        UpdateSeekBar();

        mp3.start();
        if (!isMyServiceRunning(JamaicaService.class)) {
            startService(new Intent(MainActivity.this, JamaicaService.class));
        }
        songTitleTV.setText(namelist[autoPlay]);
        mPlayButton.setImageResource(R.drawable.ic_media_pause );

        mp3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                //This listener plays the next track and continues playing if the current turns over to the next
                //This continues until the last track in the playlist and then finished without being looped again
                if (playlist.size() > autoPlay+1){
                    autoPlay++;
                    mp3 = MediaPlayer.create(MainActivity.this, playlist.get(autoPlay));
                    // The finished player is released once replaced; the last one stays to be played again.
                    mp.release();
                    songTitleTV.setText(namelist[autoPlay]);
                    positionBar.setMax(mp3.getDuration());
                    //This updates the seekbar every time the user hits play
                    UpdateSeekBar();
                    mp3.start();
                    mp3.setOnCompletionListener(this);

                }
            }
        });
    }

    /**
     * Compares fully qualified class names. From API 26 the system reports only this app's own
     * services.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void setIconInMenu(Menu menu, final int itemId, final int titleId) {
        MenuItem item = menu.findItem(itemId);
        // The leading space is a placeholder that the ImageSpan at 0..1 draws over as a star icon.
        SpannableStringBuilder builder = new SpannableStringBuilder(" " + getResources().getString(titleId));

        // EXCLUSIVE_EXCLUSIVE keeps the icon span from stretching over text inserted beside it.
        builder.setSpan(new ImageSpan(this, R.drawable.ic_star_rate_black_18dp), 0, 1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        item.setTitle(builder);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.privacyPol) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example/" +
                        "privacy-policy")));
            } catch (ActivityNotFoundException e) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.example" +
                        "/privacy-policy")));
            }

            return true;
        }

        return super.onOptionsItemSelected(item);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.stopbutton, menu);
        // Must follow inflate, because findItem only finds items already in the menu.
        setIconInMenu(menu, R.id.privacyPol, R.string.privacyPolly);
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();

        // onCreate has already run, so mp3 is non-null here. This restores the pause icon and bar
        // range if playback continued while the activity was hidden.
        if(mp3.isPlaying()){
            positionBar.setMax(mp3.getDuration());
            //This updates the seekbar every time the user hits play
            UpdateSeekBar();
            mPlayButton.setImageResource(R.drawable.ic_media_pause );
        }
    }

    //Tries to show an interstitial ad on every third button press
    void ShowAds(){
        if(showNum==1){
            CountAds();
            showNum++;
        }
        else{
            showNum++;
            if(showNum==3){
                showNum=0;
            }
        }
    }


    //Shows a loaded interstitial ad, at most three times
    void CountAds(){
        // The limit of 3 resets whenever the activity is recreated. An ad that is not loaded yet
        // is skipped and does not count.
        if((numberAds < 3) && mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
            numberAds++;
        }
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
