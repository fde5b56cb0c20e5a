/*
 * Runs a pair-matching board of digit pieces. A ClearDigitGame built in initListener owns the
 * board and the link search, ClearDigitView draws it, and this activity turns touches into
 * selections, clears matched pairs and plays sounds. A background thread loads every clip into one
 * SoundPool while a loading dialog shows, then posts message 0 to the main-thread Handler, which
 * hides the dialog and starts the game timer. The loader and onDestroy both lock the activity, so
 * the pool is not released while it is being filled.
 */
package com.liu.animal.sound.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import stats.Analytics;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ads.AdManager;
import com.liu.animal.sound.base.BaseMvpActivity;
import com.liu.animal.sound.config.AnimalData;
import com.liu.animal.sound.presenter.SoundPresenter;
import com.liu.animal.sound.ui.anim.SoundView;
import com.liu.animal.sound.module.cleardigit.ClearDigitConfig;
import com.liu.animal.sound.module.cleardigit.ClearDigitGame;
import com.liu.animal.sound.module.cleardigit.ClearDigitView;
import com.liu.animal.sound.module.cleardigit.DefaultClearDigitGame;
import com.liu.animal.sound.module.cleardigit.DigitPiece;
import com.liu.animal.sound.module.cleardigit.PieceLink;
import com.liu.animal.sound.util.SoundPlayer;

import java.util.HashMap;
import java.util.Map;

public class ClearDigitActivity extends BaseMvpActivity<SoundView, SoundPresenter> implements SoundView, View.OnClickListener {

    private ClearDigitView mClearDigitView;
    private ImageView ivBack;
    private TextView tvReset;
    private TextView tvTime;


    private LinearLayout mAdLayout;

    private ClearDigitGame mClearDigitGame;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_clear_digit;
    }

    @Override
    protected void initView() {
        mClearDigitView = findViewById(R.id.clear_digit_view);
        ivBack = findViewById(R.id.iv_back);
        tvReset = findViewById(R.id.tv_reset);
        tvTime = findViewById(R.id.tv_time);

        mAdLayout = findViewById(R.id.banner_layout);

        AdManager.AdConfig adConfig = new AdManager.AdConfig();
        adConfig.posId = "YOUR_AD_POSITION_ID";
        AdManager.getInstance().showBanner(this, adConfig, mAdLayout, 2);
    }

    @Override
    protected void initData() {
        // Only ACTION_DOWN does game work, and ACTION_UP just redraws. Returning true keeps this
        // view receiving the rest of the gesture, so the UP event arrives at all.
        mClearDigitView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    handleTouchDown(event);
                }

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    handleTouchUp(event);
                }
                return true;
            }
        });
        ivBack.setOnClickListener(this);
        tvReset.setOnClickListener(this);
    }

    @Override
    protected void initListener() {
        // One game instance is handed to the view before loading starts, so the board drawn and
        // the board searched by findPiece and findLink are the same.
        ClearDigitConfig gameConfig = new ClearDigitConfig(8, 9,
                2, 10, 100000L, this);
        mClearDigitGame = new DefaultClearDigitGame(gameConfig);

        mClearDigitView.setGameService(mClearDigitGame);

        startLoading();
    }


    /**
     * First piece of a pending pair, or null when nothing is selected; set by handleTouchDown and
     * cleared after a match or by resetGame.
     */
    private DigitPiece mSelectedPiece;

    private void handleTouchDown(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        final DigitPiece pressPiece = mClearDigitGame.findPiece(x, y);
        // A tap that lands on no piece is ignored and leaves the current selection as it was.
        if (pressPiece == null) return;
        Analytics.onEvent(ClearDigitActivity.this, "clear_digit_one_action");

        mClearDigitView.setSelectedPiece(pressPiece);
        // With nothing selected, the tapped piece becomes the first of a pair and its digit is
        // spoken.
        if (mSelectedPiece == null) {
            mSelectedPiece = pressPiece;
            mClearDigitView.postInvalidate();

            playDigitByResource(pressPiece.getDigit().getResId());
        } else {
            if (mSelectedPiece != null) {
                PieceLink pieceLink = mClearDigitGame.findLink(mSelectedPiece, pressPiece);
                // No link means no match, so the selection moves to the new piece instead of being
                // dropped, and the player can build a pair from it.
                if (pieceLink == null) {
                    mSelectedPiece = pressPiece;
                    mClearDigitView.postInvalidate();

                    playDigitByResource(pressPiece.getDigit().getResId());
                } else {
                    Analytics.onEvent(ClearDigitActivity.this, "clear_digit_one_clear");
                    DigitPiece[][] digitBox = mClearDigitGame.getBoard();
                    clearMatchedPair(pieceLink, mSelectedPiece, pressPiece, digitBox);
                }
            }
        }
    }

    private void clearMatchedPair(PieceLink pieceLink, DigitPiece pieceOne, DigitPiece pieceTwo, DigitPiece[][] digitBox) {
        // The view gets the link to draw and loses its highlight before the two cells are emptied.
        mClearDigitView.setLinkInfo(pieceLink);
        mClearDigitView.setSelectedPiece(null);
        mClearDigitView.postInvalidate();

        // The pair is removed by writing null into its two cells of the getBoard array, and only
        // then is hasRemainingPieces asked.
        digitBox[pieceOne.getRow()][pieceOne.getCol()] = null;
        digitBox[pieceTwo.getRow()][pieceTwo.getCol()] = null;
        mSelectedPiece = null;

        // Clearing the last pair restarts the timer and plays the completion sound in place of a
        // pair sound.
        if (!mClearDigitGame.hasRemainingPieces()) {
            resetGame();
            SoundPlayer.getInstance().play(this, R.raw.clear_digit_done);
            Analytics.onEvent(ClearDigitActivity.this, "clear_digit_one_finish");
            return;
        }

        // One of three sounds is picked at random for a cleared pair
        double random = Math.random();
        // For example, random = 0.5 fails the 0.66 test but passes 0.33, so clip B plays. An id
        // still at -1 or a null pool skips only the sound, because the pair has already been
        // cleared.
        if (random > 0.66) {
            if (pairSoundIdA == -1) return;
            if (soundPool == null) return;
            soundPool.play(pairSoundIdA, 1, 1, 1, 0, 1);

        } else if (random > 0.33) {
            if (pairSoundIdB == -1) return;
            if (soundPool == null) return;
            soundPool.play(pairSoundIdB, 1, 1, 1, 0, 1);

        } else {
            if (pairSoundIdC == -1) return;
            if (soundPool == null) return;
            soundPool.play(pairSoundIdC, 1, 1, 1, 0, 1);
        }
    }


    private void handleTouchUp(MotionEvent event) {

        // Redraws so the view shows the state left by the preceding ACTION_DOWN.
        mClearDigitView.postInvalidate();
    }

    /**
     * Seconds since the last resetGame; shown in tvTime and advanced by message 1.
     */
    private int elapsedSeconds = 0;

    /**
     * Filled by loadSounds on the loader thread and released in onDestroy; every play call checks
     * it for null, so taps after destruction are silent.
     */
    private SoundPool soundPool;
    /**
     * Maps each digit 0 to 9, as a boxed Integer key, to its SoundPool sound id.
     */
    private Map soundIdMap;
    /**
     * -1 means the clip has not been loaded, and clearMatchedPair skips playback while it holds.
     */
    private int pairSoundIdA = -1;
    private int pairSoundIdB = -1;
    private int pairSoundIdC = -1;

    private void playDigitByResource(int resId) {
        // Maps a piece drawable back to its digit, so clear_digit_7 gives 7; any other resource
        // leaves -1 and nothing plays.
        int digit = -1;
        switch (resId) {
            case R.drawable.clear_digit_0:
                digit = 0;
                break;
            case R.drawable.clear_digit_1:
                digit = 1;
                break;
            case R.drawable.clear_digit_2:
                digit = 2;
                break;
            case R.drawable.clear_digit_3:
                digit = 3;
                break;
            case R.drawable.clear_digit_4:
                digit = 4;
                break;
            case R.drawable.clear_digit_5:
                digit = 5;
                break;
            case R.drawable.clear_digit_6:
                digit = 6;
                break;
            case R.drawable.clear_digit_7:
                digit = 7;
                break;
            case R.drawable.clear_digit_8:
                digit = 8;
                break;
            case R.drawable.clear_digit_9:
                digit = 9;
                break;
        }
        if (digit != -1) {
            playDigitSound(digit);
        }
    }

    private void playDigitSound(int digit) {
        // The int autoboxes to match the Integer keys written in loadSounds, and a missing digit
        // yields null, which plays nothing.
        Object object = soundIdMap.get(digit);
        if (object == null) return;
        if (object instanceof Integer) {
            int soundId = (int) object;
            if (soundPool == null) return;
            soundPool.play(soundId, 1, 1, 1, 0, 1);
        }
    }

    // what 0: sounds are loaded; what 1: one-second timer tick
    private Handler timerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // The Handler is built with the activity on the main thread, so this branch
                    // may touch views even though message 0 is posted from the loader thread.
                    SoundPlayer.getInstance().play(ClearDigitActivity.this, R.raw.clear_digit_ready);
                    hideLoading();

                    ClearDigitActivity.this.resetGame();
                    break;
                case 1:
                    elapsedSeconds++;
                    tvTime.setText(elapsedSeconds + "");
                    // Removing pending ticks before re-posting keeps a single tick queued, so the
                    // count rises once per second even though resetGame posts ticks too.
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessageDelayed(1, 1000);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private void loadSounds() {
        // At most 10 clips can play at once, all on the music stream.
        soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC, 5);
        pairSoundIdA = soundPool.load(this, R.raw.clear_digit_pair_a, 1);
        pairSoundIdB = soundPool.load(this, R.raw.clear_digit_pair_b, 1);
        pairSoundIdC = soundPool.load(this, R.raw.clear_digit_pair_c, 1);

        soundIdMap = new HashMap();
        // Reads AnimalData.DIGIT_SOUNDS entries 0 to 9, so that array needs at least ten entries.
        for (int digit = 0; digit < 10; digit++) {
            int audio = AnimalData.DIGIT_SOUNDS[digit];
            soundIdMap.put(digit, soundPool.load(this, audio, 1));
        }

    }

    private void resetGame() {
        // Clears any half-made pair and the drawn links, then restarts the count from 0 with one
        // pending tick.
        mSelectedPiece = null;

        mClearDigitView.resetLinks();

        elapsedSeconds = 0;
        tvTime.setText(elapsedSeconds + "");
        timerHandler.removeMessages(1);
        timerHandler.sendEmptyMessageDelayed(1, 1000);
    }


    // 启动加载
    public void startLoading() {
        // The dialog stays up until message 0 arrives and hides it.
        showLoading(getString(R.string.loading_wait), false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Takes the same lock as the synchronized onDestroy, so loading sounds and
                // releasing the pool never overlap.
                synchronized (ClearDigitActivity.this) {
                    // Once the screen is destroyed, nothing is loaded and no message is sent.
                    if (isDestroyed()) return;
                    loadSounds();
                    // The message is posted only after every load call has been issued, but
                    // SoundPool loads finish asynchronously, so a clip may still be unready the
                    // first time it is played.
                    timerHandler.sendEmptyMessageDelayed(0, 200);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_reset:
                resetGame();
                break;

            case R.id.iv_set:
                checkStoragePermission();
                break;
        }
    }

    /**
     * onRequestPermissionsResult compares against the same constant.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;
    // Storage Permissions
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private void checkStoragePermission() {
        // Only the write permission's state is checked; it decides between proceeding at once and
        // requesting both permissions.
        int permissionResult = ContextCompat.checkSelfPermission(this, STORAGE_PERMISSIONS[0]);
        if (permissionResult == PackageManager.PERMISSION_GRANTED) {
            onPermissionGranted();
        } else {
            ActivityCompat.requestPermissions(this, STORAGE_PERMISSIONS, PERMISSION_REQUEST_CODE);
        }
    }

    private void onPermissionGranted() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == PERMISSION_REQUEST_CODE) {
            // An empty result array, which the platform returns when the request is interrupted,
            // counts as a denial and shows the toast.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                onPermissionGranted();
            } else {
                showToast(getString(R.string.storage_permission_denied));
            }
        }
    }

    @Override
    protected SoundPresenter createPresenter() {
        return new SoundPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected synchronized void onDestroy() {
        // The synchronized modifier matches the loader thread's lock, so release waits for an
        // in-progress load to finish.
        super.onDestroy();
        AdManager.getInstance().showAd(2);
        // Drops pending timer ticks and any unhandled message 0, so resetGame never runs on a
        // destroyed screen.
        timerHandler.removeCallbacksAndMessages(null);
        SoundPlayer.getInstance().stop();
        if (soundPool != null) {
            soundPool.release();
            // Nulling the field makes later play calls return early instead of touching a released
            // pool.
            soundPool = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Analytics.onPause(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.onResume(this);
    }
}
