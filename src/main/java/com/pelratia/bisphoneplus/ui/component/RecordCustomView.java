/*
 * A hold-to-record voice button: pressing the record button starts microphone recording through
 * MusicPlayer's recorder, runs entry animations and shows a running timer in tenths of a second.
 * Sliding the finger more than 200 pixels left of the button cancels; lifting it either reports a
 * cancel for a clip under 8 ticks or hands the recorded file's path to the listener. One touch
 * listener drives the whole lifecycle, with its DOWN, MOVE and UP/CANCEL branches sharing stopped,
 * elapsedTicks, timer and the container's layout params. Results leave through RecordListener, and
 * setFragment supplies the fragment used for the permission request.
 */
package com.pelratia.bisphoneplus.ui.component;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.Transformation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.CompletionListener;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.storage.MediaStorage;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.util.TimeFormatter;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

public class RecordCustomView extends RelativeLayout {

    public interface RecordListener {

        void onRecordSaved(String path);

        void onRecordCancelled();

        void onRecordStart();
    }

    LinearLayout linearContainer;
    RelativeLayout recordButtonBack;
    RelativeLayout recordInfo;
    TextView timerText;
    LinearLayout cancelView;
    ImageView micIcon;


    ImageView recordToggle;

    Handler handler ;
    Timer timer;
    TimerTask timerTask;

    RecordListener mListener;

    /**
     * Counts 100 ms ticks since recording began; release compares it with 8 to choose between
     * cancel and save.
     */
    long elapsedTicks = 0;

    /**
     * Cached container params, so the teardown paths can put the width back to originalWidth.
     */
    private RelativeLayout.LayoutParams layoutParams;
    private int originalWidth;
    /**
     * Set once a press has been ended by a slide-cancel or a release, so whichever of the two
     * comes second does nothing.
     */
    private boolean stopped = false;
    private Fragment fragment;

    public RecordCustomView(Context context) {
        super(context);
        initView(context);
    }

    public RecordCustomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecordCustomView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    public void setFragment(Fragment fragment){
        this.fragment=fragment;
    }

    public void setListener(RecordListener mListener) {
        this.mListener = mListener;
    }

    private void initView(Context context) {
        // Bound to the main looper whichever thread constructs the view.
        handler = new Handler(Looper.getMainLooper());
        isInEditMode();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context
                .LAYOUT_INFLATER_SERVICE);
        // Without an inflater service the view stays empty and no touch listener is attached.
        if (inflater != null) {
            inflater.inflate(R.layout.view_record, this);

            linearContainer = (LinearLayout) findViewById(R.id.linear1);
            recordButtonBack = (RelativeLayout) findViewById(R.id.record_button_back);
            recordInfo = (RelativeLayout) findViewById(R.id.record_info);
            timerText = (TextView) findViewById(R.id.timer_text);
            cancelView = (LinearLayout) findViewById(R.id.cancel_view);
            micIcon = (ImageView) findViewById(R.id.mic_icon);
            recordToggle = (ImageView) findViewById(R.id.record_toggle);

            // Width 0 and weight 0 keep the info area collapsed until the expand animation raises
            // its weight; WeightAnimation casts to TableRow.LayoutParams, so the params must be of
            // that type.
            TableRow.LayoutParams infoParams = new TableRow.LayoutParams(0, TableRow
                    .LayoutParams.MATCH_PARENT, 0);
            recordInfo.setLayoutParams(infoParams);


            this.layoutParams = (LayoutParams) linearContainer.getLayoutParams();
            // Width before any drag, restored on every cancel or release.
            originalWidth = this.layoutParams.width;

            recordButtonBack.setOnTouchListener(new OnTouchListener() {

                // Read once when the listener is built; baseWidth is the width that drag widening
                // is measured from.
                LayoutParams params = (LayoutParams) linearContainer.getLayoutParams();
                public float baseWidth = params.width;
                public float downX;
                public float downY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();

                            // Without the permission it only requests it and consumes the press,
                            // with no recording or animation, so the user must press again after
                            // granting.
                            if( !PermissionUtils.isPermissionGranted(2)){
                                PermissionUtils.requestPermission(fragment,2, 14);
                                return true;
                            }

                            // Resets per-press state so this press's release is handled again and
                            // the tick count starts from zero.
                            stopped = false;
                            elapsedTicks = 0;
                            Vibrator pressVibrator = (Vibrator) getContext().getSystemService
                                    (Context.VIBRATOR_SERVICE);
                            // A 60 ms vibration marks the start of a press; the same pulse marks
                            // cancel and release.
                            pressVibrator.vibrate(60);

                            // Grows the info area's weight from 0 to 1 over 170 ms.
                            Animation expandAnimation = new WeightAnimation(recordInfo, 0, 1);
                            expandAnimation.setDuration(170);
                            recordInfo.startAnimation(expandAnimation);

                            linearContainer.setVisibility(VISIBLE);
                            linearContainer.setAlpha(1f);

                            // Pops the container up from zero size with the pivot at 38 pixels on
                            // both axes; in the set below it runs together with a 300 ms pulse
                            // between 1 and 1.1 that reverses forever, both starting at time zero.
                            ScaleAnimation scaleAnimation = new ScaleAnimation(0, 1, 0, 1, 38, 38);
                            scaleAnimation.setDuration(200);

                            ScaleAnimation infiniteScaleAnimation = new ScaleAnimation(1, (float) 1.1, 1,
                                    (float) 1.1, 38, 38);

                            infiniteScaleAnimation.setDuration(300);
                            infiniteScaleAnimation.setRepeatCount(Animation.INFINITE);
                            infiniteScaleAnimation.setRepeatMode(Animation.REVERSE);

                            AnimationSet animationSet = new AnimationSet(false);
                            animationSet.addAnimation(scaleAnimation);
                            animationSet.addAnimation(infiniteScaleAnimation);

                            linearContainer.startAnimation(animationSet);

                            cancelView.setVisibility(VISIBLE);
                            micIcon.setVisibility(VISIBLE);


                            Animation cancelViewAnimation = new FadeAnimation(cancelView, 0, 1);
                            cancelViewAnimation.setDuration(400);
                            cancelView.startAnimation(cancelViewAnimation);

                            timerText.setVisibility(VISIBLE);
                            Animation timerTextAnimation = new FadeAnimation(timerText, 0, 1);
                            timerTextAnimation.setDuration(800);
                            timerText.startAnimation(timerTextAnimation);

                            // Blinks the toggle from opaque to clear and back every 400 ms,
                            // repeating indefinitely.
                            Animation recordToggleAnimation = new FadeAnimation(recordToggle, 1, 0);
                            recordToggleAnimation.setDuration(400);
                            recordToggleAnimation.setRepeatCount(Animation.INFINITE);
                            recordToggleAnimation.setRepeatMode(Animation.REVERSE);
                            recordToggle.startAnimation(recordToggleAnimation);

                            try {
                                MusicPlayer player=MusicPlayer.getInstance();
                                // Invoked only after recorder.start returns, so when prepare or
                                // start throws, neither the timer nor onRecordStart is reached.
                                CompletionListener completionListener = new CompletionListener() {
                                    @Override
                                    public void onCallback() {
                                        // The counter resets for each recording. The first tick
                                        // fires after 100ms and later ticks every 100ms. Each tick
                                        // is posted to handler, so the increment and the text both
                                        // happen on the main thread.
                                        elapsedTicks = 0;
                                        timerText.setText(TimeFormatter.formatDuration(elapsedTicks));
                                        timer = new Timer();
                                        timerTask = new TimerTask() {
                                            @Override
                                            public void run() {
                                                handler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // One tick is a tenth of a second
                                                        elapsedTicks++;
                                                        String minutes, seconds, tenths;
                                                        // Example: elapsedTicks 754 gives tenths 4, seconds
                                                        // 75 % 60 = 15 and minutes 1, shown as 01:15.4.
                                                        tenths = Integer.toString((int) (elapsedTicks % 10));
                                                        seconds =  Integer.toString((int) ((elapsedTicks / 10) % 60));
                                                        seconds = seconds.length() < 2 ? "0" + seconds : seconds;
                                                        minutes = Integer.toString((int) (((elapsedTicks / 10) / 60)));
                                                        minutes = minutes.length() < 2 ? "0" + minutes : minutes;
                                                        timerText.setText(minutes + ":" + seconds + "." + tenths);
                                                    }
                                                });
                                            }
                                        };
                                        // Fixed-rate scheduling keeps ticks on the 100 ms grid and
                                        // catches up after delays, so the count follows elapsed
                                        // wall time.
                                        timer.scheduleAtFixedRate(timerTask, 100, 100);
                                        // Called with no null check, so setListener must run
                                        // before the first press.
                                        mListener.onRecordStart();
                                    }
                                };
                                // During a call, a Bluetooth pause or an active ringtone nothing
                                // is recorded but the animations above still run; no timer starts,
                                // elapsedTicks stays 0, and release takes the under-8-ticks cancel
                                // path.
                                if(!player.callActive && !player.bluetoothPaused && !player.ringtoneActive){
                                    if (player.recorder == null) player.recorder = new MediaRecorder();
                                    // The recorder lock is held for the whole configure-and-start
                                    // sequence; finally releases it even when prepare or start
                                    // fails, and such a failure is only logged.
                                    player.recorderLock.lock();
                                    try {
                                        // The file is named after the current time in
                                        // milliseconds, with an .m4a extension to match the MPEG-4
                                        // container and AAC encoder set below.
                                        player.recordingPath = MediaStorage.getDirectoryPath(4) + File.separator + System.currentTimeMillis() + ".m4a";
                                        // MediaRecorder needs this order: source, then output
                                        // format, then encoder and output file, then prepare and
                                        // start; another order throws IllegalStateException.
                                        player.recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                                        player.recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
                                        player.recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
                                        player.recorder.setOutputFile(player.recordingPath);
                                        player.recorder.prepare();
                                        player.recorder.start();
                                        completionListener.onCallback();
                                    }catch (Exception e) {
                                        Main.logger.error(e);
                                    } finally {
                                        player.recorderLock.unlock();
                                    }
                                }
                            }catch (Exception e){
                                Main.logger.error(e);
                            }

                            break;

                        case MotionEvent.ACTION_MOVE:
                            // X is relative to the record button, so it turns negative once the
                            // finger slides left past the button's left edge.
                            float diffX = event.getX();
                            if (diffX < 0) {
                                if (diffX < -200) {
                                    // Swiped far enough to the left: cancel the recording
                                    // The cancel callback and the teardown below run once per
                                    // press.
                                    if (stopped) return false;

                                    stopped = true;
                                    // The cancel is reported before the teardown starts.
                                    mListener.onRecordCancelled();
                                    timerText.setVisibility(INVISIBLE);
                                    recordInfo.clearAnimation();

                                    Animation collapseAnimation = new WeightAnimation(recordInfo, 1, 0);
                                    collapseAnimation.setDuration(300);
                                    recordInfo.startAnimation(collapseAnimation);

                                    linearContainer.setAlpha(0f);

                                    layoutParams.width = originalWidth;

                                    cancelView.setVisibility(INVISIBLE);
                                    micIcon.setVisibility(INVISIBLE);

                                    // timer is null if no recording ever started.
                                    if (timer != null) {
                                        // cancel stops further ticks and purge removes the
                                        // cancelled task from the timer's queue.
                                        timer.cancel();
                                        timer.purge();
                                    }


                                    Vibrator vibrator = (Vibrator) getContext().getSystemService
                                            (Context.VIBRATOR_SERVICE);
                                    vibrator.vibrate(60);

                                    if (elapsedTicks < 8) {
                                        MusicPlayer.getInstance().releaseRecorder(true);
                                    } else {
                                        MusicPlayer.getInstance().releaseRecorder(true);

                                    }
                                    return false;
                                } else {
                                    // Between 0 and -200 the container widens by the slide
                                    // distance and the cancel hint fades; at -100 the width is
                                    // baseWidth + 100 and the hint's alpha is 0.5.
                                    float result = baseWidth - diffX;
                                    cancelView.setAlpha(1 + (diffX / 200));
                                    params.width = (int) result;
                                }
                            } else params.width = (int) baseWidth;
                            linearContainer.setLayoutParams(params);

                            break;

                        case MotionEvent.ACTION_CANCEL:
                            // A cancelled gesture discards the clip.
                            elapsedTicks = 0;
                        // Reached by a real release or by falling through from ACTION_CANCEL;
                        // after a slide-cancel, stopped makes it a no-op.
                        case MotionEvent.ACTION_UP:
                            if (stopped) break;

                            stopped = true;
                            timerText.setVisibility(INVISIBLE);
                            recordInfo.clearAnimation();

                            Animation collapseAnimation = new WeightAnimation(recordInfo, 1, 0);
                            collapseAnimation.setDuration(300);
                            recordInfo.startAnimation(collapseAnimation);

                            linearContainer.setAlpha(0f);

                            // Puts the cached width back to where it stood before the drag.
                            layoutParams.width = originalWidth;

                            cancelView.setVisibility(INVISIBLE);
                            micIcon.setVisibility(INVISIBLE);

                            if (timer != null) {
                                timer.cancel();
                                timer.purge();
                            }

                            Vibrator vibrator = (Vibrator) getContext().getSystemService
                                    (Context.VIBRATOR_SERVICE);
                            vibrator.vibrate(60);

                            // Recordings shorter than 8 ticks are discarded
                            if (elapsedTicks < 8) {
                                mListener.onRecordCancelled();
                                MusicPlayer.getInstance().releaseRecorder(true);
                            }else {
                                MusicPlayer player=MusicPlayer.getInstance();
                                Callback2 callback = new Callback2() {
                                    @Override
                                    public void onResult(Object result) {
                                        String recordingPath = (String) result;
                                        mListener.onRecordSaved(recordingPath);

                                    }
                                };
                                // Saves only while the player still has a recorder and a path; the
                                // path is read before releaseRecorder(false) runs and then passed
                                // to onRecordSaved through the callback. If either is missing,
                                // this press reports neither a save nor a cancel.
                                if (player.recorder!=null && player.recordingPath!=null){
                                    String path = player.recordingPath;
                                    player.releaseRecorder(false);
                                    callback.onResult(path);
                                }
                            }

                            break;
                    }
                    // Consuming ACTION_DOWN here is what lets the gesture's later MOVE and UP
                    // events reach this listener.
                    return true;
                }
            });
        }
    }

    /**
     * Animates a view's layout weight linearly from startWeight to endWeight; going from 1 to 0,
     * an interpolated time of 0.25 gives weight 0.75. Each frame writes the weight back through
     * setLayoutParams, so the parent lays out again.
     */
    final class WeightAnimation extends Animation {
        private View target;
        private final float startWeight;
        private final float weightRange;

        public WeightAnimation(View v, float startWeight, float endWeight ) {
            this.startWeight = startWeight;
            this.weightRange = endWeight - startWeight;
            this.target = v;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {

            TableRow.LayoutParams lp = (TableRow.LayoutParams) target.getLayoutParams();
            float weight = startWeight + (weightRange * interpolatedTime);
            lp.weight = weight;
            target.setLayoutParams(lp);
        }

        @Override
        public boolean willChangeBounds() {
            // Tells the animation framework that the bounds change on each frame.
            return true;
        }
    }

    /**
     * Sets the view's real alpha on each frame instead of using the Transformation, so the last
     * value stays on the view after the animation stops; from 0 to 1, time 0.5 gives alpha 0.5.
     */
    final class FadeAnimation extends Animation {
        private View target;
        private final float startAlpha;
        private final float alphaRange;

        public FadeAnimation(View v, float startAlpha, float endAlpha ) {
            this.startAlpha = startAlpha;
            this.alphaRange = endAlpha - startAlpha;
            this.target = v;
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            float alpha = (startAlpha + (alphaRange * interpolatedTime));
            target.setAlpha(alpha);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }
}
