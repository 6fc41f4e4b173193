package com.belroria.blue.smsverification.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belroria.blue.smsverification.fragment.FragmentSmsVerificationSuccess;
import com.belroria.blue.smsverification.fragment.FragmentSmsVerificationVerifyCode;

import java.io.Serializable;

import unnamed.SmsVerificationResult;

/**
 * Verifies a phone number by SMS, one step at a time: step 1 asks for the code that was sent to
 * the number, step 2 reports success. The caller passes the number, country code, session id,
 * texts ({@link Config}, {@link Localization}) and optionally the first step in the intent; the
 * result goes back with {@link #EXTRA_VERIFIED} and {@link #EXTRA_MESSAGE}.
 */
public class SmsVerificationMainActivity extends FragmentActivity {
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_COUNTRY_CODE = "country_code";
    public static final String EXTRA_SESSION_ID = "session_id";
    public static final String EXTRA_CONFIG = "config";
    public static final String EXTRA_LOCALIZATION = "localization";
    public static final String EXTRA_DEBUG = "debug";
    public static final String EXTRA_STEP = "step";
    public static final String EXTRA_VERIFIED = "verified";
    public static final String EXTRA_MESSAGE = "message";

    public static final int STEP_VERIFY_CODE = 1;
    public static final int STEP_SUCCESS = 2;

    /** A screen of the flow; it fills its views from the activity's state when shown. */
    public interface SmsVerificationStep {
        void updateViews();
    }

    /** The texts and keys of the flow. */
    public static class Config implements Serializable {
        public String appKey;
        public String appSecret;
        public String successMessage;
        public String backToAppButtonText;
        public String sentSmsVerifyMessage;
        public String codeInstructionMessage;
        public String sendButtonText;
        public String codeHint;
        public String incorrectCodeMessage;
        public String attemptsLeftFormat = "%d";
        public String verifyingProgressMessage;
    }

    /** The texts of the country picker. */
    public static class Localization implements Serializable {
        public String countrySearchHint;
        public String cancelText;
    }

    public Config config;
    public Localization localization;
    public String phoneNumber;
    public String countryCode;
    public String sessionId;
    public int attemptCount;
    public boolean debugMode;
    public SmsVerificationResult verificationResult;
    public View headerView;
    public FrameLayout container;
    public int currentStep;

    private static final String STATE_ATTEMPT_COUNT = "state_attempt_count";
    private static final String STATE_CURRENT_STEP = "state_current_step";
    private static final String STATE_VERIFIED = "state_verified";
    private static final String STATE_MESSAGE = "state_message";

    private boolean resultVerified;
    private String resultMessage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        config = intent.hasExtra(EXTRA_CONFIG) ? (Config) intent.getSerializableExtra(EXTRA_CONFIG) : new Config();
        localization = intent.hasExtra(EXTRA_LOCALIZATION) ? (Localization) intent.getSerializableExtra(EXTRA_LOCALIZATION) : new Localization();
        phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
        countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE);
        sessionId = intent.getStringExtra(EXTRA_SESSION_ID);
        debugMode = intent.getBooleanExtra(EXTRA_DEBUG, false);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        headerView = new View(this);
        root.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        container = new FrameLayout(this);
        container.setId(View.generateViewId());
        root.addView(container, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        setContentView(root);

        if (savedInstanceState == null) {
            setVerificationResult(false, null);
            showStep(intent.getIntExtra(EXTRA_STEP, STEP_VERIFY_CODE));
        } else {
            attemptCount = savedInstanceState.getInt(STATE_ATTEMPT_COUNT);
            currentStep = savedInstanceState.getInt(STATE_CURRENT_STEP);
            setVerificationResult(savedInstanceState.getBoolean(STATE_VERIFIED), savedInstanceState.getString(STATE_MESSAGE));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_ATTEMPT_COUNT, attemptCount);
        outState.putInt(STATE_CURRENT_STEP, currentStep);
        outState.putBoolean(STATE_VERIFIED, resultVerified);
        outState.putString(STATE_MESSAGE, resultMessage);
    }

    /** Shows a step of the flow; each call to the code step counts as an attempt. */
    public void showStep(int step) {
        Fragment fragment;
        if (step == STEP_SUCCESS) {
            fragment = new FragmentSmsVerificationSuccess();
        } else {
            fragment = new FragmentSmsVerificationVerifyCode();
            attemptCount++;
        }
        currentStep = step;
        getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commitNow();
        // From onCreate the step's view is made only when the activity starts, so its texts are
        // filled once the container has run that far.
        final Fragment shown = fragment;
        container.post(() -> {
            if (shown.getView() != null) {
                ((SmsVerificationStep) shown).updateViews();
            }
        });
    }

    /** The result the caller receives when the activity finishes. */
    public void setVerificationResult(boolean verified, String message) {
        resultVerified = verified;
        resultMessage = message;
        Intent data = new Intent();
        data.putExtra(EXTRA_VERIFIED, verified);
        data.putExtra(EXTRA_MESSAGE, message);
        data.putExtra(EXTRA_PHONE_NUMBER, phoneNumber);
        setResult(verified ? RESULT_OK : RESULT_CANCELED, data);
    }
}
