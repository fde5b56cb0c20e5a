/*
 * Shows the result of a selection game and shares it. When the caller reports more than nine
 * selections, a dialog shows the count and a score derived from it, with share and quit buttons.
 * Share checks the storage permission, copies an ad image asset, and sends a text message through
 * WxShareHelper. A Handler plays soundId on message 0 and sets ready on message 1 after 200 ms.
 * release frees the pool and clears the handler.
 */
package com.liu.animal.sound.presenter;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.liu.animal.sound.R;
import com.liu.animal.sound.ui.anim.InterestDigitView;
import com.liu.animal.sound.util.FileUtil;
import com.liu.animal.sound.util.WxShareHelper;

import stats.Analytics;

public class InterestDigitPresenter extends BasePresenter<InterestDigitView> {

    /**
     * Both permissions are requested together, but requestPermissionThenShare checks only the
     * first one.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    private int soundId;
    private SoundPool soundPool;
    private boolean ready;

    /**
     * Message 0 schedules message 1 and then plays the sound, so ready becomes true 200 ms after
     * playback starts.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case 0:
                    handler.sendEmptyMessageDelayed(1, 200L);
                    // soundPool must be non-null when message 0 is handled.
                    soundPool.play(soundId, 1, 1, 1, 0, 1);
                    break;
                case 1:
                    ready = true;
                    break;
            }
        }
    };

    /**
     * Builds the text as: win prefix, count, two fragments shared with the graph-fill strings,
     * score, dialog suffix.
     */
    private String buildWinMessage(int selectCount){
        String score = formatScore(selectCount);
        StringBuilder builder = new StringBuilder();
        builder.append(getContext().getString(R.string.win_message))
                .append(selectCount)
                .append(getContext().getString(R.string.graph_fill_dialog_a))
                .append(getContext().getString(R.string.graph_fill_dialog_b))
                .append(score)
                .append(getContext().getString(R.string.graph_fill_dialog_c));

        return builder.toString();
    }

    /**
     * Same layout as buildWinMessage, but with the "selected" prefix and the share suffix.
     */
    private String buildShareMessage(int selectCount){
        String score = formatScore(selectCount);
        StringBuilder builder = new StringBuilder();
        builder.append(getContext().getString(R.string.selected))
                .append(selectCount)
                .append(getContext().getString(R.string.graph_fill_dialog_a))
                .append(getContext().getString(R.string.graph_fill_dialog_b))
                .append(score)
                .append(getContext().getString(R.string.graph_fill_share_c));

        return builder.toString();
    }

    /**
     * Uses the same mapping as the graph-fill score. For example, 5 gives 4.4 and then "54.4", 80
     * gives "70.4", counts below 1 give "0.8", and counts above 99 give "99.8".
     */
    private String formatScore(int selectCount){
        if(selectCount < 1){
            return "0.8";
        }else if(selectCount > 99){
            return "99.8";
        }else{
            float score = selectCount * 0.88f;
            if(score < 50){
                score += 50;
            }
            if(score < 0.8f){
                score = 0.8f;
            }else if(score > 99.8f){
                score = 99.8f;
            }

            String scoreStr = "";
            try{
                scoreStr = String.format("%.1f", score);
            }catch (Exception e){
                e.printStackTrace();
                scoreStr = "58.8";
            }

            return scoreStr;
        }
    }

    /**
     * 显示测查结果
     */
    private void showResultDialog(final int selectCount) {
        // selectCount is final so the share listener can pass it on.
        String message = buildWinMessage(selectCount);
        AlertDialog.Builder dialog = new AlertDialog.Builder(getContext())
                .setMessage(message)
                .setPositiveButton(getContext().getString(R.string.share), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestPermissionThenShare(selectCount);
                    }
                })
                .setNegativeButton(getContext().getString(R.string.give_up), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.onEvent(getContext(), "interest_digit_quit_while_show_select");
                        ((Activity)getContext()).finish();
                    }
                });

        dialog.create().show();
    }

    private void shareScore(int selectCount) {
        Analytics.onEvent(getContext(), "interest_digit_share_while_show_select");
        WxShareHelper.getInstance().shareText(buildShareMessage(selectCount));
    }

    private void saveAdImage() {
        String adPath = FileUtil.getExternalFilesDirPath(getContext()) + "/AnimalSound/ad/ad.jpg";
        FileUtil.copyAssetToFile(getContext(), "ad.jpg", adPath);
    }

    /**
     * If WRITE_EXTERNAL_STORAGE is missing, both permissions are requested with request code 0 and
     * selectCount is not kept here, so the caller must pass it to saveAndShare again.
     */
    private void requestPermissionThenShare(int selectCount) {
        if(ContextCompat.checkSelfPermission(getContext(), PERMISSIONS[0])
                == PackageManager.PERMISSION_GRANTED){
            saveAndShare(selectCount);
        }else{
            ActivityCompat.requestPermissions((Activity)getContext(), PERMISSIONS, 0);
        }
    }

    @Override
    public void release() {
        super.release();

        // Nulling the pool and the handler, after removing pending messages, stops any queued
        // message from playing a sound.
        if(soundPool != null){
            soundPool.release();
            soundPool = null;
        }

        if(handler != null){
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    public void showWarning() {
        showLongToast(getContext().getString(R.string.move_to_view));
    }

    /**
     * Returns true only when the dialog is shown, which needs more than nine selections.
     */
    public boolean checkAndShowResult(int selectCount) {
        if(selectCount > 9){
            showResultDialog(selectCount);
            return true;
        }
        return false;
    }

    /**
     * Copies the ad image first. Only a failure while sharing is caught and shown as a toast.
     */
    public void saveAndShare(int selectCount) {
        saveAdImage();

        try{
            shareScore(selectCount);
        }catch (Exception e){
            e.printStackTrace();
            showShortToast(getContext().getString(R.string.share_failed));
        }
    }
}
