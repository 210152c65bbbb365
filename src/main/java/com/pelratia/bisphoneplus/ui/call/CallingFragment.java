/*
 * Drives the in-call screen for one voice call: it shows the contact and the current call stage,
 * passes button and headset input to CallManager2, CallManager and MusicPlayer, and writes a
 * call-log record when the call ends. Stages arrive through showCallState(), which can be called
 * from any thread because it re-posts to Main.mainHandler; the stage it last applied is kept in
 * callState and steers hangUp() and the call buttons. Contact data comes in asynchronously, from
 * the ContactLookupCallback chain started in onCreate() and from ResultHolder events on EventBus,
 * and both write the shared contactInfo field. What onCreate() and onViewCreated() acquire (event
 * bus registration, media session, wake lock, phone-state listening) is released in onDestroy().
 * Two seconds after the call ends, EndCallRunnable hands control back to the host.
 */
package com.pelratia.bisphoneplus.ui.call;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.audioManager.MusicPlayer;
import com.pelratia.bisphoneplus.common.Constants;
import com.pelratia.bisphoneplus.concurrent.ResultHolder;
import com.pelratia.bisphoneplus.messaging.CallLogManager;
import com.pelratia.bisphoneplus.messaging.ContactManager;
import com.pelratia.bisphoneplus.data.board.Callback2;
import com.pelratia.bisphoneplus.contact.entity.CallEntity;
import com.pelratia.bisphoneplus.contact.entity.ComboCallEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactEntity;
import com.pelratia.bisphoneplus.contact.entity.ContactPhonePair;
import com.pelratia.bisphoneplus.image.ImageLoader2;
import com.pelratia.bisphoneplus.logger.NonFatal;
import com.pelratia.bisphoneplus.model.UserAccount;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PermissionUtils;
import com.pelratia.bisphoneplus.voip.CallManager;
import com.pelratia.bisphoneplus.voip.CallManager2;
import com.crashlytics.android.Crashlytics;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Only one instance exists at a time: newInstance hands back the live one, and its arguments are
 * ignored while sInstance is set. sInstance is cleared when the call reaches ENDED and in onDestroy(), so
 * the next call gets a fresh fragment.
 */
public final class CallingFragment extends Fragment implements SensorEventListener, View.OnClickListener {
    private static CallingFragment sInstance;

    private SensorManager sensorManager;
    private Sensor proximitySensor;
    private PowerManager.WakeLock proximityWakeLock;
    // value of PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK
    private int proximityWakeLockType = PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK;
    /**
     * Last stage applied by showCallState(). It is null until the first one and is read by
     * hangUp() and by the call-button layout.
     */
    private CallManager2.UiMode callState = null;
    /**
     * Wall-clock milliseconds taken when the call reaches CONNECTING or RINGING. It is saved as
     * the call's start in the log record.
     */
    private long callStartTime = 0;
    /**
     * Seconds counted by durationTask since IN_CALL. Only that task increments it.
     */
    private long elapsedSeconds = 0;
    /**
     * Created once per fragment. It is cancelled and nulled in onDestroy(), and a cancelled Timer cannot
     * schedule new tasks.
     */
    private Timer durationTimer = new Timer();
    private TimerTask durationTask;
    private TelephonyManager telephonyManager;

    /**
     * Button toggle flags, all starting false. Each click flips one, and the button's colour and
     * icon follow it.
     */
    private boolean muted;
    private boolean speakerOn;
    private boolean bluetoothOn;
    private boolean onHold;
    private boolean keypadVisible;

    private FloatingActionButton fabEndCall;
    private FloatingActionButton fabStartCall;
    private LinearLayout bluetoothLayout;
    private LinearLayout holdLayout;

    private ImageView callTypeImage;
    private RoundedImageView avatarImage;
    private TextView callTypeText;
    private TextView callTimeText;
    private TextView contactNameText;
    private TextView contactNumberText;
    private TextView speakerText;
    private TextView bluetoothText;
    private TextView muteText;
    private TextView holdText;
    private TextView keypadText;
    private ImageView speakerImage;
    private ImageView bluetoothImage;
    private ImageView muteImage;
    private ImageView holdImage;
    private ImageView keypadImage;

    private CallManager2.ServiceType2 serviceType;
    /**
     * Package-private so the contact callbacks in this package can read contactId and phoneNumber
     * and write contactInfo.
     */
    Long contactId;
    String phoneNumber;
    /**
     * Written from callback and event-bus threads and read on the main thread. Null means no
     * contact is known, and the screen then shows the raw number.
     */
    ContactPhonePair contactInfo;
    //true for outgoing calls, set once the call is connecting
    private boolean isCaller;
    CallingListener listener;
    private MediaSessionCompat mediaSession;
    /**
     * Identifies the call in the log record. When it is null, no record is written at ENDED.
     */
    String callId;

    /**
     * Enums travel as ordinals, so the values()[ordinal] lookups in onCreate() and onViewCreated()
     * depend on the enum declaration order. A null contactIId, phoneNumber or reason leaves its
     * key out, and the readers treat a missing key as null. callId is always written, even when
     * null.
     */
    public static CallingFragment newInstance(String callId,
                                              @Nullable Long contactIId,
                                              @Nullable String phoneNumber,
                                              CallManager2.UiMode mode,
                                              @Nullable CallManager2.EndReason reason,
                                              CallManager2.ServiceType2 serviceType) {
        if (sInstance == null) {
            sInstance = new CallingFragment();
            Bundle args = new Bundle();
            if (contactIId != null) {
                args.putLong("extra_iid", contactIId);
            }
            if (phoneNumber != null) {
                args.putString("extra_phone", phoneNumber);
            }
            args.putString("extra_call_id", callId);
            args.putInt("extra_ui_mode", mode.ordinal());
            if (reason != null) {
                args.putInt("extra_end_mode", reason.ordinal());
            }
            args.putInt("extra_service_type", serviceType.ordinal());
            sInstance.setArguments(args);
        }
        return sInstance;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        // A missing service-type key reads as ordinal 0, the first ServiceType2 constant.
        serviceType = CallManager2.ServiceType2.values()[getArguments().getInt("extra_service_type", 0)];
        phoneNumber = getArguments().containsKey("extra_phone") ? getArguments().getString("extra_phone") : null;
        callId = getArguments().getString("extra_call_id");
        contactId = getArguments().containsKey("extra_iid") ? getArguments().getLong("extra_iid") : null;
        // Zero is treated like null: no lookup is made, and the screen falls back to the raw phone
        // number. Otherwise the ContactLookupCallback chain fills contactInfo later. That chain
        // only sets the field; onViewCreated() draws it if it is already there, and
        // onContactInfoChangedEvent() refreshes the views.
        if (contactId == null || contactId == 0) {
            contactInfo = null;
        } else {
            ContactManager.getInstance().loadContactById(contactId, new ContactLookupCallback(this));
        }
        // The session claims media-button and transport handling and reports STATE_PLAYING with
        // play and pause actions. While it is active, headset button presses are handed to
        // mediaButtonCallback.
        mediaSession = new MediaSessionCompat(getContext(), "TAG");
        mediaSession.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mediaSession.setCallback(mediaButtonCallback);
        PlaybackStateCompat.Builder builder = new PlaybackStateCompat.Builder();
        builder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE | PlaybackStateCompat.ACTION_PLAY);
        PlaybackStateCompat state = builder.setState(PlaybackStateCompat.STATE_PLAYING, 0, 1.0f, SystemClock.elapsedRealtime()).build();
        mediaSession.setPlaybackState(state);
        // The sensor and wake lock are prepared here. The sensor is registered only when the call
        // reaches IN_CALL, and the wake lock is acquired only from onSensorChanged().
        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
        PowerManager powerManager = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        // If the field lookup throws, the default assigned at the field declaration stays in use.
        try {
            proximityWakeLockType = PowerManager.class.getClass().getField("PROXIMITY_SCREEN_OFF_WAKE_LOCK").getInt(null);
        } catch (Throwable exception) {
            //cant use proximity wake lock type
        }
        mediaSession.setActive(true);
        // Tagged with the application id. It is released in onSensorChanged(), at ENDED and in
        // onDestroy().
        proximityWakeLock = powerManager.newWakeLock(proximityWakeLockType, Constants.applicationId);
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_calling, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getView() != null) {
            avatarImage = (RoundedImageView) getView().findViewById(R.id.calling_avatar);
            contactNameText = (TextView) getView().findViewById(R.id.calling_contact_name);
            contactNumberText = (TextView) getView().findViewById(R.id.calling_contact_number);
            callTypeText = (TextView) getView().findViewById(R.id.calling_call_type_text);
            callTypeImage = (ImageView) getView().findViewById(R.id.calling_call_type_image);
            callTimeText = (TextView) getView().findViewById(R.id.calling_call_time);
            speakerText = (TextView) getView().findViewById(R.id.calling_speaker_text);
            bluetoothText = (TextView) getView().findViewById(R.id.calling_bluetooth_text);
            muteText = (TextView) getView().findViewById(R.id.calling_mute_text);
            holdText = (TextView) getView().findViewById(R.id.calling_hold_text);
            keypadText = (TextView) getView().findViewById(R.id.calling_keyPad_text);
            speakerImage = (ImageView) getView().findViewById(R.id.calling_speaker_image);
            bluetoothImage = (ImageView) getView().findViewById(R.id.calling_bluetooth_image);
            muteImage = (ImageView) getView().findViewById(R.id.calling_mute_image);
            holdImage = (ImageView) getView().findViewById(R.id.calling_hold_image);
            keypadImage = (ImageView) getView().findViewById(R.id.calling_keypad_image);
            bluetoothLayout = (LinearLayout) getView().findViewById(R.id.calling_bluetooth_layout);
            bluetoothLayout.setOnClickListener(this);
            LinearLayout speakerLayout = (LinearLayout) getView().findViewById(R.id.calling_speaker_layout);
            speakerLayout.setOnClickListener(this);
            LinearLayout muteLayout = (LinearLayout) getView().findViewById(R.id.calling_mute_layout);
            muteLayout.setOnClickListener(this);
            holdLayout = (LinearLayout) getView().findViewById(R.id.calling_hold_layout);
            holdLayout.setOnClickListener(this);
            LinearLayout keypadLayout = (LinearLayout) getView().findViewById(R.id.calling_keypad_layout);
            keypadLayout.setOnClickListener(this);
            // Only A2O calls get the keypad button. For every other service type it is removed
            // from the layout (GONE).
            if (serviceType == CallManager2.ServiceType2.A2O) {
                keypadLayout.setVisibility(View.VISIBLE);
            } else {
                keypadLayout.setVisibility(View.GONE);
            }
            fabEndCall = (FloatingActionButton) getView().findViewById(R.id.calling_fab_end_call);
            fabStartCall = (FloatingActionButton) getView().findViewById(R.id.calling_fab_start_call);

            LinearLayout.LayoutParams endCallFabLayoutParams = (LinearLayout.LayoutParams)
                    fabEndCall.getLayoutParams();
            LinearLayout.LayoutParams startCallFabLayoutParams = (LinearLayout.LayoutParams)
                    fabStartCall.getLayoutParams();
            // On API levels above KITKAT both call buttons take the shared bottom margin. On
            // KITKAT and below the layout's own margin stays.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                startCallFabLayoutParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_bottom_margin);
                endCallFabLayoutParams.bottomMargin = (int) Main.appContext.getResources().getDimension(R.dimen.map_fab_bottom_margin);
            }
            fabEndCall.setOnClickListener(this);
            fabStartCall.setOnClickListener(this);
            // In multi-window mode (API 24 and up) the controls shrink: button cells and the
            // avatar to 48dp, icons to 24dp, the FABs to mini size, and labels to smaller text.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && getActivity().isInMultiWindowMode()) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) speakerLayout.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(48);
                params.height = (int) AppUtils.dpToPx(48);
                speakerLayout.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) bluetoothLayout.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(48);
                params.height = (int) AppUtils.dpToPx(48);
                bluetoothLayout.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) muteLayout.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(48);
                params.height = (int) AppUtils.dpToPx(48);
                muteLayout.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) holdLayout.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(48);
                params.height = (int) AppUtils.dpToPx(48);
                holdLayout.setLayoutParams(params);
                speakerText.setTextSize(12);
                muteText.setTextSize(12);
                holdText.setTextSize(12);
                keypadText.setTextSize(12);
                avatarImage.setLayoutParams(new LinearLayout.LayoutParams((int) AppUtils.dpToPx(48),
                        (int) AppUtils.dpToPx(48)));
                params = (LinearLayout.LayoutParams) speakerImage.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(24);
                params.height = (int) AppUtils.dpToPx(24);
                speakerImage.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) muteImage.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(24);
                params.height = (int) AppUtils.dpToPx(24);
                muteImage.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) holdImage.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(24);
                params.height = (int) AppUtils.dpToPx(24);
                holdImage.setLayoutParams(params);
                params = (LinearLayout.LayoutParams) keypadImage.getLayoutParams();
                params.width = (int) AppUtils.dpToPx(24);
                params.height = (int) AppUtils.dpToPx(24);
                keypadImage.setLayoutParams(params);
                fabEndCall.setSize(FloatingActionButton.SIZE_MINI);
                fabStartCall.setSize(FloatingActionButton.SIZE_MINI);
                contactNameText.setTextSize(18);
                contactNumberText.setTextSize(12);
                callTimeText.setTextSize(13);
            }
        }
        // contactInfo is set here only when a lookup finished before the view was created.
        // Otherwise the phone number is shown as the name, and the number line is hidden but keeps
        // its space (INVISIBLE).
        if (contactInfo != null) {
            updateContactViews();
        } else {
            contactNameText.setText(phoneNumber);
            contactNumberText.setVisibility(View.INVISIBLE);
        }
        // The initial stage comes from the arguments. A missing ui mode reads as ordinal 0, and a
        // missing end reason reads as null.
        showCallState(CallManager2.UiMode.values()[getArguments().getInt("extra_ui_mode", 0)],
                getArguments().containsKey("extra_end_mode") ? CallManager2.EndReason.values()[getArguments().getInt("extra_end_mode", 0)] : null);
        // Cellular call state is watched only when permission 3 is granted, and once the views
        // exist. phoneStateListener depends on it to pause or drop this call when a regular call
        // starts.
        if (telephonyManager != null && PermissionUtils.isPermissionGranted(3)) {
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    /**
     * The host activity must implement CallingListener. Any other host fails at once with a
     * RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof CallingListener) {
            listener = (CallingListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement onCallingFragmentInteractionListener");
        }
    }

    @Override
    public final void onDetach() {
        super.onDetach();
        // With listener cleared, the keypad button and EndCallRunnable no longer reach the host
        // after detachment.
        listener = null;
    }

    /**
     * Teardown mirrors setup. The timer is stopped, phone-state listening and the proximity sensor
     * are dropped, and a held wake lock is released. The media session is deactivated and
     * released, any tone is stopped, music playback resumes, and the event bus registration is
     * removed.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        if (durationTimer != null) {
            durationTimer.cancel();
            durationTimer.purge();
            durationTimer = null;
        }
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        sensorManager.unregisterListener(this);
        if (proximityWakeLock.isHeld()) {
            proximityWakeLock.release();
        }
        mediaSession.setActive(false);
        mediaSession.release();
        MusicPlayer.getInstance().stopTone();
        MusicPlayer.getInstance().resumeAfterInterruption();
        EventBus.getDefault().unregister(this);
        sInstance = null;
    }

    /**
     * A reading below the sensor's maximum range counts as near and acquires the screen-off wake
     * lock; a reading at the maximum counts as far and releases it. For example, with a maximum
     * range of 5, a value of 0 blanks the screen and a value of 5 restores it. The isHeld() checks
     * keep acquire and release paired while events repeat at SENSOR_DELAY_FASTEST.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.values[0] < event.sensor.getMaximumRange()) {
            if (!proximityWakeLock.isHeld()) {
                proximityWakeLock.acquire();
            }
        } else {
            if (proximityWakeLock.isHeld()) {
                proximityWakeLock.release();
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        /* left blank */
    }

    /**
     * Picks how to end the call from callState, the stage last shown on screen. CallManager2.state
     * is checked so that a call already being torn down (DESTROYING) or gone (IDLE) is not
     * terminated again. Music playback resumes in every case, even when nothing was ended.
     */
    private void hangUp() {
        switch (callState) {
            case CALLING:
            case DIALING:
            case CONNECTING:
            case REGISTERING:
                CallManager2 manager = CallManager2.getInstance();
                if (manager.state != CallManager2.CallState.DESTROYING && manager.state != CallManager2.CallState.IDLE) {
                    manager.cancelTimeout();
                    // In PREPARING the call is closed only locally: ENDED with reason CANCELED is
                    // published, the manager is reset, and no terminate request is made.
                    if (manager.state == CallManager2.CallState.PREPARING) {
                        manager.updateCallState(CallManager2.UiMode.ENDED, CallManager2.EndReason.CANCELED);
                        manager.reset();
                    } else {
                        // Otherwise a terminate request goes out with an X-dst-app header carrying
                        // this account's app id. The state then moves to DESTROYING, so a second
                        // tap skips this branch.
                        Map<String, String> headers = new HashMap<>(1);
                        headers.put("X-dst-app", String.valueOf(UserAccount.getInstance().appId));
                        CallManager.getInstance().terminate(headers);
                        manager.state = CallManager2.CallState.DESTROYING;
                    }
                }
                break;
            case IN_CALL:
                CallManager2.getInstance().hangUp();
                break;
            // For an incoming call not yet answered, the state is set to DESTROYING before the
            // terminate request, the reverse of the order above. Either way, a repeated tap finds
            // DESTROYING and sends nothing.
            case RINGING:
                //canceling call
                CallManager2 callManager2 = CallManager2.getInstance();
                if (callManager2.state != CallManager2.CallState.DESTROYING && callManager2.state != CallManager2.CallState.IDLE) {
                    callManager2.cancelTimeout();
                    callManager2.state = CallManager2.CallState.DESTROYING;
                    Map<String, String> headers = new HashMap<>(1);
                    headers.put("X-dst-app", String.valueOf(UserAccount.getInstance().appId));
                    CallManager.getInstance().terminate(headers);
                }
                break;
            default:
                break;
        }
        MusicPlayer.getInstance().resumeAfterInterruption();
        MusicPlayer.getInstance().resumeFromBluetooth();
    }

    /**
     * Can be called from any thread: the work is posted to Main.mainHandler, and a stage that
     * arrives after the fragment is detached is dropped. A null uiMode changes nothing except
     * re-applying the call-button visibility for the current callState and isCaller.
     */
    public void showCallState(final CallManager2.UiMode uiMode, final CallManager2.EndReason endReason) {
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Returns early when isAdded() is false, before any view is touched.
                if (!isAdded()) return;
                if (uiMode != null) {
                    callState = uiMode;
                    switch (uiMode) {
                        case CONNECTING:
                            // Only CONNECTING and RINGING set isCaller, and other stages keep the
                            // value these left. Because isCaller starts false, a fragment that
                            // never sees either stage is treated as the callee.
                            isCaller = true;
                            //starting the call time as soon as the status changes to connecting
                            callStartTime = System.currentTimeMillis();
                            callTypeImage.setVisibility(View.INVISIBLE);
                            callTypeText.setVisibility(View.INVISIBLE);
                            callTimeText.setVisibility(View.VISIBLE);
                            callTimeText.setText(getString(R.string.registration_connecting));
                            break;
                        case DIALING:
                            callTypeImage.setVisibility(View.INVISIBLE);
                            callTypeText.setVisibility(View.INVISIBLE);
                            callTimeText.setVisibility(View.VISIBLE);
                            callTimeText.setText(R.string.call_dialing);
                            break;
                        case REGISTERING:
                            callTypeImage.setVisibility(View.INVISIBLE);
                            callTypeText.setVisibility(View.INVISIBLE);
                            callTimeText.setVisibility(View.VISIBLE);
                            callTimeText.setText(getContext().getString(R.string.call_registering));
                            break;
                        case CALLING:
                            // From here on the hardware volume keys adjust the voice-call stream.
                            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                            callTypeImage.setVisibility(View.INVISIBLE);
                            callTypeText.setVisibility(View.INVISIBLE);
                            callTimeText.setVisibility(View.VISIBLE);
                            callTimeText.setText(R.string.call_ringing);
                            break;
                        case RINGING:
                            isCaller = false;
                            //starting the call time as soon as the status changes to ringing
                            callStartTime = System.currentTimeMillis();
                            callTypeText.setVisibility(View.INVISIBLE);
                            callTypeImage.setVisibility(View.INVISIBLE);
                            callTimeText.setVisibility(View.VISIBLE);
                            callTimeText.setText(R.string.call_ringing);
                            break;
                        case IN_CALL:
                            // The proximity sensor is registered only once the call is connected.
                            // ENDED and onDestroy() unregister it.
                            sensorManager.registerListener(CallingFragment.this, proximitySensor, SensorManager.SENSOR_DELAY_FASTEST);
                            getActivity().setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
                            callTypeImage.setVisibility(View.INVISIBLE);
                            callTypeText.setVisibility(View.INVISIBLE);
                            callTimeText.setVisibility(View.VISIBLE);
                            if (serviceType == CallManager2.ServiceType2.A2O) {
                                callTypeImage.setImageResource(R.drawable.ic_call_out);
                                callTypeText.setText(getString(R.string.call_callout_lowercase));
                            }
                            // The Bluetooth button appears only if a headset is available when the
                            // call connects. It is drawn with the enabled look while bluetoothOn
                            // is still false, so the first tap calls setBluetoothSco(true).
                            if (MusicPlayer.getInstance().isBluetoothHeadsetAvailable()) {
                                bluetoothText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
                                bluetoothImage.setImageResource(R.drawable.ic_call_bluetooth_enable);
                                bluetoothLayout.setVisibility(View.VISIBLE);
                            }
                            holdLayout.setVisibility(View.VISIBLE);
                            // The task runs on the Timer's own thread, starting at once and then
                            // every 1000 ms. Each run formats elapsedSeconds as minutes and
                            // seconds, posts the text to the main thread, and then increments, so
                            // the display starts at 00:00. Minutes are not folded into hours: 3725
                            // seconds shows as 62:05.
                            durationTask = new TimerTask() {
                                @Override
                                public void run() {
                                    final String timeText = new DecimalFormat("00").format(elapsedSeconds / 60) + ":" +
                                            new DecimalFormat("00").format((elapsedSeconds % 60));
                                    //we are not on main thread, so we need to show change the text on the main thread
                                    Main.mainHandler.post(
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    callTimeText.setText(timeText);
                                                }
                                            });
                                    elapsedSeconds++;
                                }
                            };
                            durationTimer.scheduleAtFixedRate(durationTask, 0, 1000);
                            break;
                        case ENDED:
                            // Stopping the task freezes elapsedSeconds, which becomes the logged
                            // duration below. The sensor is unregistered and any held wake lock is
                            // released, so the screen stays lit while the end message shows.
                            if (durationTask != null) {
                                durationTask.cancel();
                                durationTask = null;
                            }
                            sensorManager.unregisterListener(CallingFragment.this);
                            if (proximityWakeLock.isHeld()) {
                                proximityWakeLock.release();
                            }
                            CallEntity.CallStatus cStatus;
                            // Maps the end reason to both the message shown and the status saved
                            // in the log. NO_ANSWER has no break, so it falls into default and is
                            // saved as NO_ANSWER; any unlisted reason gets that status without a
                            // text change. NORMAL is saved as ANSWERED for an outgoing call and as
                            // INCOMING for an incoming one.
                            switch (endReason) {
                                case USER_BUSY:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_user_busy));
                                    cStatus = CallEntity.CallStatus.BUSY;
                                    break;
                                case USER_UNAVAILABLE:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_user_unavailable));
                                    cStatus = CallEntity.CallStatus.NOT_REACHABLE;
                                    break;
                                case DECLINED:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_call_canceled));
                                    cStatus = CallEntity.CallStatus.REJECTED;
                                    break;
                                case CANCELED:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_call_canceled));
                                    cStatus = CallEntity.CallStatus.CANCELED;
                                    break;
                                case MISSED:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_call_canceled));
                                    cStatus = CallEntity.CallStatus.MISSED;
                                    break;
                                case NO_ANSWER:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_no_answer));
                                default:
                                    cStatus = CallEntity.CallStatus.NO_ANSWER;
                                    break;
                                case NORMAL:
                                    callTimeText.setVisibility(View.VISIBLE);
                                    callTimeText.setText(getString(R.string.call_call_finished));
                                    cStatus = isCaller ? CallEntity.CallStatus.ANSWERED : CallEntity.CallStatus.INCOMING;
                                    break;
                            }
                            // Cleared now, not in onDestroy(), so a new call can create its fragment
                            // during the 2-second delay below.
                            sInstance = null;
                            // No record is written for O2A calls or when callId is null. Duration
                            // is stored in milliseconds, so 95 counted seconds become 95000. The
                            // start time is the CONNECTING or RINGING moment, not the moment of
                            // answer.
                            if (serviceType != CallManager2.ServiceType2.O2A && callId != null) {
                                CallEntity cEntity = new CallEntity(
                                        callId,
                                        -1,
                                        0,
                                        null,
                                        isCaller ? CallEntity.CallRole.CALLER : CallEntity.CallRole.CALLEE,
                                        phoneNumber,
                                        contactId,
                                        serviceType == CallManager2.ServiceType2.A2O ? CallEntity.CallType.CALL_OUT : CallEntity.CallType.NORMAL,
                                        callStartTime,
                                        elapsedSeconds * 1000,
                                        cStatus,
                                        null
                                );
                                // For an A2O call with no known contact, ContactSaveCallback
                                // writes the record later, once the phone lookup for phoneNumber
                                // finishes. A non-A2O call with no contactInfo gets no record; it
                                // is only reported as a non-fatal carrying the contact id.
                                if (serviceType == CallManager2.ServiceType2.A2O) {
                                    if (contactInfo == null) {
                                        ContactManager.getInstance().findContactByPhone(phoneNumber, new ContactSaveCallback(CallingFragment.this, cEntity));
                                    }else {
                                        ComboCallEntity callRecord = new ComboCallEntity(cEntity, contactInfo.contactEntity, contactInfo.phoneEntity);
                                        CallLogManager.getInstance().addRecord(callRecord, true, null);
                                    }
                                } else if (contactInfo == null) {
                                    //this is not normal!
                                    Crashlytics.logException(new NonFatal("This state must not happen, so we are interested in contactIId: " + contactId));
                                } else {
                                    // The stored number prefers the contact's phone entry over
                                    // phoneNumber when that entry has a number.
                                    if(contactInfo.phoneEntity != null && !TextUtils.isEmpty(contactInfo.phoneEntity.phone)){
                                        cEntity.pno = contactInfo.phoneEntity.phone;
                                    }
                                    ComboCallEntity callRecord = new ComboCallEntity(cEntity, contactInfo.contactEntity, contactInfo.phoneEntity);
                                    CallLogManager.getInstance().addRecord(callRecord, true, null);
                                }
                            }
                            // new Handler() binds to the current thread's looper, which here is
                            // the one Main.mainHandler posts to. EndCallRunnable runs two seconds
                            // after the end message appears.
                            new Handler().postDelayed(new EndCallRunnable(CallingFragment.this), 2000);
                            break;
                        default:
                            //DO NOTHING !!!!
                            break;
                    }
                }
                // The caller only ever gets the end button. The callee also gets the answer button
                // until the call is connected or over.
                if (isCaller) {
                    fabEndCall.setVisibility(View.VISIBLE);
                    fabStartCall.setVisibility(View.GONE);
                } else {
                    if (callState == CallManager2.UiMode.IN_CALL || callState == CallManager2.UiMode.ENDED) {
                        fabStartCall.setVisibility(View.GONE);
                    } else {
                        fabStartCall.setVisibility(View.VISIBLE);
                    }
                    fabEndCall.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Each toggle flips its local flag, tells the audio or call layer, and redraws the button to
     * match.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.calling_bluetooth_layout: {
                bluetoothOn = !bluetoothOn;
                MusicPlayer.getInstance().setBluetoothSco(bluetoothOn);
                if (bluetoothOn) {
                    bluetoothText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
                    bluetoothImage.setImageResource(R.drawable.ic_call_bluetooth_enable);
                } else {
                    bluetoothText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
                    bluetoothImage.setImageResource(R.drawable.ic_call_bluetooth_disable);
                }
                break;
            }
            case R.id.calling_fab_end_call: {
                hangUp();
                break;
            }
            case R.id.calling_fab_start_call: {
                // Answering needs permission 2. Without it, a request is made with code 14, and
                // onRequestPermissionsResult() answers once the permission is granted. Speaker is
                // turned off before answering, so the call starts on the earpiece.
                if (!PermissionUtils.isPermissionGranted(2)) {
                    PermissionUtils.requestPermission(this, 2, 14);
                } else {
                    MusicPlayer.getInstance().setSpeakerphone(false);
                    CallManager2.getInstance().prepareIncoming();
                }
                break;
            }
            case R.id.calling_hold_layout: {
                toggleHold();
                break;
            }
            case R.id.calling_keypad_layout: {
                if (listener != null) {
                    // keypadVisible flips only when a host is attached to show or hide the keypad.
                    keypadVisible = !keypadVisible;
                    listener.onKeypadToggled();
                }
                break;
            }
            case R.id.calling_mute_layout: {
                muted = !muted;
                CallManager2 manager = CallManager2.getInstance();
                // The mute state reaches CallManager only while the state is INCOMING or
                // OUTGOING. In other states only the button changes.
                if (manager.state == CallManager2.CallState.INCOMING || manager.state == CallManager2.CallState.OUTGOING) {
                    CallManager.getInstance().setMuted(muted);
                }
                if (muted) {
                    muteText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
                    muteImage.setImageResource(R.drawable.ic_call_mute_enable);
                } else {
                    muteText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
                    muteImage.setImageResource(R.drawable.ic_call_mute_disable);
                }
                break;
            }
            case R.id.calling_speaker_layout: {
                speakerOn = !speakerOn;
                MusicPlayer.getInstance().setSpeakerphone(speakerOn);
                if (speakerOn) {
                    speakerText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.white));
                    speakerImage.setImageResource(R.drawable.ic_call_speaker_enable);
                } else {
                    speakerText.setTextColor(ContextCompat.getColor(Main.appContext, R.color.blue_gray_300));
                    speakerImage.setImageResource(R.drawable.ic_call_speaker_disable);
                }
                break;
            }
        }
    }

    /**
     * Flips onHold and forwards it to CallManager only while CallManager2 is INCOMING or OUTGOING;
     * in other states only the button changes. phoneStateListener also calls this, so the flag can
     * change without a tap.
     */
    private void toggleHold() {
        onHold = !onHold;
        CallManager2 manager = CallManager2.getInstance();
        if (manager.state == CallManager2.CallState.INCOMING || manager.state == CallManager2.CallState.OUTGOING) {
            CallManager.getInstance().setHold(onHold);
        }
        if (onHold) {
            holdText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
            holdImage.setImageResource(R.drawable.ic_call_hold_enable);
        } else {
            holdText.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_gray_400));
            holdImage.setImageResource(R.drawable.ic_call_hold_disable);
        }
    }

    /**
     * An empty result array means the request was interrupted, and nothing is done. Only code 14,
     * from the answer button, is handled; a grant answers the call the same way the button does.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0) return;
        switch (requestCode) {
            case 14:
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    MusicPlayer.getInstance().setSpeakerphone(false);
                    CallManager2.getInstance().prepareIncoming();
                }
        }
    }

    /**
     * Delivered on an event-bus background thread (ASYNC), so contactInfo is written off the main
     * thread and the view refresh is posted to Main.mainHandler. Events with a null result are
     * ignored, as are events after detachment.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onContactInfoChangedEvent(final ResultHolder holder) {
        if (!isAdded()) return;
        if (holder.result == null) return;
        ContactEntity entity = holder.result;
        contactInfo = new ContactPhonePair(entity);
        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                updateContactViews();
            }
        });
    }

    /**
     * Needs contactInfo.contactEntity to be set. The avatar loads at 96dp square, with the default
     * contact drawable as placeholder. getNameFor() gives a name at once and may later call back
     * with a String that replaces it on the main thread; other results are ignored. The number
     * line is shown only when the phone entry has a number, and otherwise keeps its earlier
     * visibility.
     */
    private void updateContactViews() {
        ImageLoader2.getInstance().loadContact(avatarImage, contactInfo.contactEntity.avatarUrl,
                contactInfo.contactEntity.localAvatarId, R.drawable.avatar_contact_default,
                contactInfo.contactEntity.userId, (int) AppUtils.dpToPx(96), (int) AppUtils.dpToPx(96));
        contactNameText.setText(contactInfo.contactEntity.getNameFor(getContext(), new Callback2() {
            @Override
            public void onResult(final Object result) {
                if (result == null || !(result instanceof String)) return;
                Main.mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        contactNameText.setText((String) result);
                    }
                });
            }
        }));
        if (contactInfo.phoneEntity != null && contactInfo.phoneEntity.phone != null) {
            contactNumberText.setVisibility(View.VISIBLE);
            contactNumberText.setText(contactInfo.phoneEntity.phone);
        }
    }

    /**
     * Host callbacks. onKeypadToggled() comes from the keypad button, and onCallEnded() comes from
     * EndCallRunnable two seconds after the call ends, if the fragment is then resumed.
     */
    interface CallingListener {
        void onKeypadToggled();

        void onCallEnded();
    }

    PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String phoneNumber) {
            super.onCallStateChanged(state, phoneNumber);
            Main.logger.debug("Fuck What!!! " + state);
            switch (state) {
                // When the regular call ends during a connected call, onHold is set to true first,
                // so toggleHold() flips it to false and releases the hold whatever its earlier
                // value.
                case TelephonyManager.CALL_STATE_IDLE:
                    if (CallManager2.getInstance().state == CallManager2.CallState.INCOMING || CallManager2.getInstance().state == CallManager2.CallState.OUTGOING) {
                        // force the toggle to release the hold
                        onHold = true;
                        toggleHold();
                    }
                    break;
                // Going off-hook flips hold on a connected call, placing it on hold if it was not.
                // If this call is still RINGING, it is hung up instead, following hangUp()'s rules
                // for the stage shown.
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    if (CallManager2.getInstance().state == CallManager2.CallState.INCOMING || CallManager2.getInstance().state == CallManager2.CallState.OUTGOING) {
                        toggleHold();
                    } else if (CallManager2.getInstance().state == CallManager2.CallState.RINGING) {
                        hangUp();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING:
                    break;
            }
        }
    };

    MediaSessionCompat.Callback mediaButtonCallback = new MediaSessionCompat.Callback() {
        @Override
        public boolean onMediaButtonEvent(Intent mediaButtonEvent) {
            // Only key-down events are handled, so a press and its release act once. An intent
            // without a key event, or with any other action, returns false.
            final KeyEvent event = mediaButtonEvent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            if (event == null || (event != null && event.getAction() != KeyEvent.ACTION_DOWN)) {
                return false;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    Main.logger.debug("Fuck OnPlayPuase " + CallManager2.getInstance().state.name());
                    // A play/pause press answers a ringing call with the speaker off and Bluetooth
                    // music paused, and ends a connected call; other states ignore it. Handled
                    // presses still go on to the default handling.
                    if (CallManager2.getInstance().state == CallManager2.CallState.RINGING) {
                        MusicPlayer.getInstance().setSpeakerphone(false);
                        MusicPlayer.getInstance().pauseForBluetooth();
                        CallManager2.getInstance().prepareIncoming();
                    } else if (CallManager2.getInstance().state == CallManager2.CallState.INCOMING || CallManager2.getInstance().state == CallManager2.CallState.OUTGOING) {
                        CallManager2.getInstance().hangUp();
                    }
                    break;
                default:
                    Main.logger.debug("Fuck KEYCODE " + event.getKeyCode());
                    break;
            }
            return super.onMediaButtonEvent(mediaButtonEvent);
        }
    };
}
