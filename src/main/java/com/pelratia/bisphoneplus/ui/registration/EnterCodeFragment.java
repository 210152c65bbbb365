/*
 * Screen where the user enters the verification code. Typing four characters schedules a send
 * through CodeTextWatcher and the shared handler, and SmsReceiver can fill the field through
 * setCode. A countdown hides the call-me and resend-SMS buttons until it runs out, and the time
 * left in finishTimeout survives recreation. Resend requests are counted in preferences and
 * limited. Results arrive as EventBus events that open the main activity, notify the host listener
 * or re-enter the verification flow.
 */
package com.pelratia.bisphoneplus.ui.registration;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pelratia.bisphoneplus.Main;
import com.pelratia.bisphoneplus.R;
import com.pelratia.bisphoneplus.common.EventTracker;
import com.pelratia.bisphoneplus.core.networkManager.NetworkManager;
import com.pelratia.bisphoneplus.preference.PreferenceScope;
import com.pelratia.bisphoneplus.util.AppUtils;
import com.pelratia.bisphoneplus.util.PhoneUtils;
import com.pelratia.bisphoneplus.ui.MainActivity;
import com.pelratia.bisphoneplus.ui.AdjustTrackedFragment;

import core.comn.type.StringPair;
import core.mems.type.VerifResult;
import core.mems.type.VerifState;
import core.mems.type.VerifTokenTrans;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class EnterCodeFragment extends AdjustTrackedFragment implements View.OnClickListener, SmsReceiver.CodeListener {
    TextView yourNumberText;
    EditText codeInput;
    TextView counterText;
    TextView havntGetText;
    View resendSmsButton;
    View callMeButton;
    TextView invalidCodeText;
    TextView receiveCodeText;
    /**
     * Created in onActivityCreated only when arguments exist; onStart and onStop skip registration
     * while it is null.
     */
    private SmsReceiver smsReceiver;
    /**
     * Set in onAttach only when the host implements EnterCodeListener. The wrong-number click and
     * the verification results call it without a null check.
     */
    EnterCodeListener listener;
    /**
     * Shared with CodeTextWatcher, which removes every pending callback on each edit, so anything
     * else posted here would be cleared by the next keystroke.
     */
    Handler handler;
    private boolean hasPassword;
    private boolean isRegister;
    /**
     * Read by ordinal from the arguments; only APP changes the screen, swapping the receive-code
     * text.
     */
    private VerifTokenTrans verifState;
    private CountDownTimer countDownTimer;

    private final int totalTimeoutMs = 60000;
    private final int tickIntervalMs = 1000;
    private final String finishTimeoutKey = "finishTimeout";
    /**
     * Milliseconds left on the countdown. It starts at 61000, the 60-second wait plus one tick,
     * because the displayed seconds subtract one second. A value of 0 means the wait is over and
     * the resend buttons should show.
     */
    long finishTimeout = totalTimeoutMs + tickIntervalMs;
    @Override
    public void setCode(String code) {
        codeInput.setText(code);
    }

    @Override
    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
        if (smsReceiver != null) {
            Main.appContext.registerReceiver(smsReceiver.receiver, smsReceiver.filter);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        SmsReceiver receiver = smsReceiver;
        if (receiver == null)
            return;
        try {
            Main.appContext.unregisterReceiver(receiver.receiver);
        } catch (IllegalArgumentException e) {
            // receiver was not registered
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without arguments, handler, smsReceiver and the flags all keep their default values.
        if (getArguments() == null)
            return;
        handler = new Handler();
        isRegister = getArguments().getBoolean("isRegister");
        hasPassword = getArguments().getBoolean("hasPassword");
        // The int argument is a VerifTokenTrans ordinal; a value outside the enum throws
        // ArrayIndexOutOfBoundsException.
        verifState = VerifTokenTrans.values()[getArguments().getInt("verifState")];
        smsReceiver = new SmsReceiver(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling stops the timer from ticking against views that are being torn down; the
        // field is nulled so startCountdown creates a fresh timer.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragtment_registration_entercode, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getDelegate().getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.registration_enter_code));
        }
        // Restores the time saved in onSaveInstanceState, so a recreated screen resumes the wait
        // instead of restarting it at 61 seconds.
        if (savedInstanceState != null) {
            finishTimeout = savedInstanceState.getLong(finishTimeoutKey);
        }

        yourNumberText = (TextView) view.findViewById(R.id.yourNumberText);
        codeInput = (EditText) view.findViewById(R.id.enterCode_code);
        counterText = (TextView) view.findViewById(R.id.enterCode_counter);
        havntGetText = (TextView) view.findViewById(R.id.enterCode_havntGet);
        resendSmsButton = view.findViewById(R.id.enterCode_resendSMS);
        callMeButton = view.findViewById(R.id.enterCode_callMe);
        invalidCodeText = (TextView) view.findViewById(R.id.enterCode_invalidCode);
        receiveCodeText = (TextView) view.findViewById(R.id.receiveCodeText);

        callMeButton.setOnClickListener(this);
        resendSmsButton.setOnClickListener(this);
        view.findViewById(R.id.enterCode_wrongNumber).setOnClickListener(this);
        codeInput.addTextChangedListener(new CodeTextWatcher(this));

        if (verifState == VerifTokenTrans.APP) {
            receiveCodeText.setText(R.string.registration_receive_code_via_in_app_message);
        }

        String countryCode = PreferenceScope.PROFILE.getString("countryCode", null);
        String phoneNumber = PreferenceScope.ACCOUNT.getString("phoneNumber", null);
        // For example, countryCode "1" and phoneNumber "5550100" give "+1 5550100". A missing
        // preference prints as "null".
        yourNumberText.setText(String.format("%s%s %s", "+", countryCode, phoneNumber));

        // If the wait has finished, or the buttons are already visible, they are shown without
        // animation and the counter is hidden. Otherwise the timer resumes from finishTimeout.
        if (finishTimeout == 0L || resendSmsButton.getVisibility() == View.VISIBLE) {
            showResendButtons();
            counterText.setVisibility(View.INVISIBLE);
        } else {
            startCountdown();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof EnterCodeListener) {
            listener = (EnterCodeListener) context;
        }
    }

    /**
     * Deprecated overload kept alongside onAttach(Context); both set the same listener when the
     * host implements EnterCodeListener.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof EnterCodeListener) {
            listener = (EnterCodeListener) activity;
        }
    }

    private void startCountdown() {
        // Each call replaces any running timer with a new one counting down from the current finishTimeout.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Each tick stores the time left in finishTimeout, so it can be saved and resumed.
        countDownTimer = new CountDownTimer(finishTimeout, tickIntervalMs) {
            @Override
            public void onTick(long millisUntilFinished) {
                finishTimeout = millisUntilFinished;
                if (isAdded()) {
                    // Shows one second less than the time left. With 61000 ms left, (61000 - 1000)
                    // / 1000 = 60. Near the end, 1500 ms left gives 0 through integer division.
                    counterText.setText(String.format(Locale.getDefault(), getString(R.string.registration_please_wait_x_second), (millisUntilFinished - 1000) / 1000));
                }
            }

            @Override
            public void onFinish() {
                // Zero marks the wait as over, so a recreated view shows the buttons at once.
                finishTimeout = 0L;
                animateResendButtons(true);
            }
        }.start();
    }


    /**
     * With isTimeOut true, fades the three resend views in and the counter out; otherwise the
     * reverse. All four fade together over 500 ms.
     */
    private void animateResendButtons(final boolean isTimeOut) {
        // Buttons Animation
        List<ObjectAnimator> animators = new ArrayList<>();
        if (isTimeOut) {
            animators.add(ObjectAnimator.ofFloat(callMeButton, "alpha", 0f, 1f));
            animators.add(ObjectAnimator.ofFloat(resendSmsButton, "alpha", 0f, 1f));
            animators.add(ObjectAnimator.ofFloat(havntGetText, "alpha", 0f, 1f));
            animators.add(ObjectAnimator.ofFloat(counterText, "alpha", 1f, 0f));

        } else {
            animators.add(ObjectAnimator.ofFloat(callMeButton, "alpha", 1f, 0f));
            animators.add(ObjectAnimator.ofFloat(resendSmsButton, "alpha", 1f, 0f));
            animators.add(ObjectAnimator.ofFloat(havntGetText, "alpha", 1f, 0f));
            animators.add(ObjectAnimator.ofFloat(counterText, "alpha", 0f, 1f));
        }
        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators.toArray(new ObjectAnimator[animators.size()]));
        animatorSet.setDuration(500);
        // The buttons must be VISIBLE before their alpha changes can be seen. On fade-out they
        // are hidden once the animation ends.
        animators.get(0).addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Runs in both directions. On fade-out the views are made visible first and hidden
                // again in onAnimationEnd.
                showResendButtons();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (!isTimeOut) {
                    callMeButton.setVisibility(View.INVISIBLE);
                    resendSmsButton.setVisibility(View.INVISIBLE);
                    havntGetText.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        Main.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                animatorSet.start();
            }
        });
    }

    private void showResendButtons() {
        callMeButton.setVisibility(View.VISIBLE);
        resendSmsButton.setVisibility(View.VISIBLE);
        havntGetText.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Every click, including wrong number, resets the wait to 61000 ms, fades the buttons out
        // and restarts the countdown before the action runs.
        finishTimeout = totalTimeoutMs + tickIntervalMs;
        animateResendButtons(false);
        startCountdown();
        switch (v.getId()) {

            case R.id.enterCode_callMe:
                NetworkManager.getInstance().enterVerifFlow(PreferenceScope.ACCOUNT.getString("phoneNumber", null), PreferenceScope.PROFILE.getString("countryCode", null), VerifTokenTrans.CALL, null);
                break;

            case R.id.enterCode_resendSMS:
                // Counts SMS resends. Clicks move the count 0→1, 1→2 and 2→3, and the 2→3 step
                // records the time. At 3, clicks only show the limit dialog until 1200000 ms (20
                // minutes) after that time. After that, the count resets to 1 and an SMS is sent.
                int limitCount = PreferenceScope.OTHER.getInt("registerTokenLimitCount", 0);
                if (limitCount < 3) {
                    if (limitCount == 2) {
                        PreferenceScope.OTHER.putLong("registerTokenLastRequestTime", System.currentTimeMillis());
                    }
                    // The count rises before the request is made; ResendCallback lowers it again
                    // if the reply is not a VerifFlow.
                    PreferenceScope.OTHER.putInt("registerTokenLimitCount", ++limitCount);
                    NetworkManager.getInstance().enterVerifFlow(PreferenceScope.ACCOUNT.getString("phoneNumber", null), PreferenceScope.PROFILE.getString("countryCode", null), VerifTokenTrans.SMS, new ResendCallback(this));
                } else {
                    long now = System.currentTimeMillis();
                    // A missing stored time reads as 0, which puts the reset time in the past, so
                    // the limit counts as expired.
                    long limitResetTime = PreferenceScope.OTHER.getLong("registerTokenLastRequestTime", 0L) + 1200000L;

                    if (now >= limitResetTime) {
                        PreferenceScope.OTHER.putInt("registerTokenLimitCount", 1);
                        // After a reset, the time is recorded again only when the count next goes
                        // from 2 to 3.
                        PreferenceScope.OTHER.putLong("registerTokenLastRequestTime", 0L);
                        NetworkManager.getInstance().enterVerifFlow(PreferenceScope.ACCOUNT.getString("phoneNumber", null), PreferenceScope.PROFILE.getString("countryCode", null), VerifTokenTrans.SMS, new ResendCallback(this));
                    } else {
                        // Inside the 20-minute window only the dialog appears, although the
                        // countdown above has already restarted.
                        Main.mainHandler.post(new ShowLimitDialogTask(this));
                    }
                }
                break;

            case R.id.enterCode_wrongNumber:
                listener.onWrongNumber();
                break;
        }
    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVerificationResultEvent(VerifResult event) {
        // Events that arrive while the fragment is detached are ignored.
        if (!isAdded())
            return;

        if (!isAdded() && getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
            return;
        }

        switch (event.nextStep) {
            case DONE:
                EventTracker.trackEvent(EventTracker.eventTokenTwo);
                // During registration, stores registerState 3, hides the keyboard, opens
                // MainActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this activity. Otherwise
                // the host handles completion through onVerified.
                if (isRegister) {
                    PreferenceScope.PROFILE.putInt("registerState", 3);
                    AppUtils.hideKeyboard(getActivity());
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    listener.onVerified();
                }
                break;
            // A password step follows, so the server's pairs go to the host.
            case SEND_VERIF_PASSWORD:
                listener.onPairsReceived(event.pairs);
                break;
        }
    }

    /**
     * Runs on an EventBus background thread. Re-enters the verification flow with the stored
     * number, normalized by PhoneUtils, and with no transport or callback.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onVerificationStateEvent(VerifState event) {
        String phnum = PreferenceScope.ACCOUNT.getString("phoneNumber", null);
        String countryCode = PreferenceScope.PROFILE.getString("countryCode", null);
        phnum = PhoneUtils.normalizePhoneNumber(phnum, "");
        NetworkManager.getInstance().enterVerifFlow(phnum, countryCode, null, null);
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved so onViewCreated can resume the countdown from where it stopped.
        outState.putLong(finishTimeoutKey, finishTimeout);
    }

    /**
     * Implemented by the host activity. onVerified reports a non-registration success,
     * onWrongNumber the wrong-number link, and onPairsReceived a password step.
     */
    public interface EnterCodeListener {
        void onVerified();

        void onWrongNumber();

        void onPairsReceived(List<StringPair> pairs);
    }
}
