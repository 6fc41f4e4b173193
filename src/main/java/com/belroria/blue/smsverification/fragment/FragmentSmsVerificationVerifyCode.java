/*
 * Code-entry step of SMS verification. The user types a code, or an SMS from one fixed sender
 * fills it in. Reaching exactly five characters starts verification, as do the send button and the
 * keyboard's send action. triggerVerify runs the request through SmsVerificationManager behind a
 * blocking progress dialog, and onVerifyResponse routes the result: go on to the next step, finish
 * with failure, or show a toast. The SMS receiver lives from onCreateView to onDestroyView, which
 * also cancels any pending request and dismisses the dialog.
 */
package com.belroria.blue.smsverification.fragment;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.SmsMessage;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.belroria.blue.R;
import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;

import unnamed.SessionHolder;
import unnamed.SmsVerificationManager;
import unnamed.SmsVerificationResult;

public class FragmentSmsVerificationVerifyCode extends Fragment implements
        SmsVerificationManager.Callback, SmsVerificationMainActivity.SmsVerificationStep {

    public SmsVerificationMainActivity activity;

    public TextView instructionText;
    public EditText codeEditText;
    public Button sendButton;

    public ProgressDialog progressDialog;

    public SmsVerificationManager verificationManager;
    /**
     * Holds only the latest request: triggerVerify cancels the previous one before starting
     * another, and onDestroyView cancels what is left.
     */
    public AsyncTask<String, Void, SmsVerificationResult> verifyTask;
    /**
     * Built fresh by each registerSmsReceiver call and unregistered in onDestroyView.
     */
    public BroadcastReceiver smsReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registered with getActivity() here and unregistered in onDestroyView, so each view creation must be paired
        // with one onDestroyView call.
        registerSmsReceiver();
        View view = inflater.inflate(
                R.layout.fragment_sms_verification_verify_code, container, false);

        activity = (SmsVerificationMainActivity) getActivity();

        // Find views
        instructionText = (TextView) view
                .findViewById(R.id.sms_verification_code_instruction_tv);
        codeEditText = (EditText) view
                .findViewById(R.id.sms_verification_verify_code_et);
        sendButton = (Button) view
                .findViewById(R.id.sms_verification_send_btn);

        // Initialize progress dialog
        progressDialog = new ProgressDialog(getActivity());
        // Not cancelable, so the user cannot dismiss it while a request runs; it closes in
        // onVerifyResponse or onDestroyView.
        progressDialog.setCancelable(false);

        // This fragment is the callback, so results arrive in onVerifyResponse.
        verificationManager = new SmsVerificationManager(this);

        // Set on-click listeners
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                triggerVerify();
            }
        });
        codeEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId,
                    KeyEvent event) {
                // Routes the keyboard's send action through the button, so both paths end in
                // triggerVerify.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    sendButton.performClick();
                    return true;
                }
                return false;
            }
        });
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                    int before, int count) {
                // Fires only at exactly five characters. Typing the fifth digit, or the SMS
                // receiver's setText, triggers it, but pasting six characters does not; the button
                // still works then, since triggerVerify accepts five or more.
                if (s.length() == 5) {
                    triggerVerify();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters the receiver added in registerSmsReceiver from the same getActivity() context.
        getActivity().unregisterReceiver(smsReceiver);
        // Stops the outstanding request when the view goes away.
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        progressDialog.dismiss();
    }

    @Override
    public void updateViews() {
        // The header is hidden on this step; the success step turns it back on.
        activity.headerView.setVisibility(View.GONE);
        instructionText.setText(activity.config.codeInstructionMessage);
        sendButton.setText(activity.config.sendButtonText);
        codeEditText.setHint(activity.config.codeHint);

        // Takes focus and asks for the keyboard so the code can be typed at once.
        codeEditText.requestFocus();
        ((InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE)).showSoftInput(codeEditText,
                InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    public void onVerifyResponse(SmsVerificationResult response) {
        // Recording happens before any routing, even for a null response.
        if (SessionHolder.isInitialized()) {
            SessionHolder.getInstance().recordVerifyResponse(response);
        }

        // Dismissed first, so every outcome, null included, clears the blocking dialog.
        progressDialog.dismiss();

        // A null response only dismisses the dialog; nothing else is shown.
        if (response != null) {
            switch (response.responseCode) {
                // Only this code moves on: the response becomes the activity's result and step 2
                // is shown.
                case 202:
                    activity.verificationResult = response;
                    activity.showStep(2);
                    break;
                // Finishes with a failed result and an empty message.
                case 405:
                    activity.setVerificationResult(false, "");
                    activity.finish();
                    break;
                // Several codes share the same generic text; debug mode appends the code, e.g.
                // 'Unknown error\nResponse Code: 503'.
                case 503:
                    String fallbackToast = "Unknown error";
                    if (activity.debugMode) {
                        fallbackToast += "\nResponse Code: " + response.responseCode;
                    }
                    Toast.makeText(activity, fallbackToast, Toast.LENGTH_LONG).show();
                    break;
                case 423:
                    String limitToast = "Unknown error";
                    if (activity.debugMode) {
                        limitToast += "\nResponse Code: " + response.responseCode;
                    }
                    Toast.makeText(activity, limitToast, Toast.LENGTH_LONG).show();
                    break;
                // The only toast built from config: incorrectCodeMessage, then attemptsLeft put
                // into attemptsLeftFormat. For example, 2 with a '%d tries left' format gives '2
                // tries left'.
                case 403:
                    String incorrectToast = activity.config.incorrectCodeMessage + "\n"
                            + String.format(activity.config.attemptsLeftFormat, response.attemptsLeft);
                    if (activity.debugMode) {
                        incorrectToast += "\nResponse Code: " + response.responseCode;
                    }
                    Toast.makeText(activity, incorrectToast, Toast.LENGTH_LONG).show();
                    break;
                case 422:
                    String failToast = "Unknown error";
                    if (activity.debugMode) {
                        failToast += "\nResponse Code: " + response.responseCode;
                    }
                    Toast.makeText(activity, failToast, Toast.LENGTH_LONG).show();
                    break;
                // Any other code gets a plain toast with no debug detail.
                default:
                    Toast.makeText(activity, "ERROR", Toast.LENGTH_LONG).show();
                    break;
            }
        }
    }

    public final void triggerVerify() {
        String enteredCode = codeEditText.getText().toString();

        // Shorter input is ignored, so partial codes never start a request or reach the session
        // record.
        if (enteredCode.length() < 5) {
            return;
        }

        if (SessionHolder.isInitialized()) {
            SessionHolder.getInstance().recordEnteredCode(enteredCode);
        }

        // The message is set from config on each call because the same dialog is reused.
        progressDialog.setMessage(activity.config.verifyingProgressMessage);
        progressDialog.show();
        // Only one request runs at a time: a repeat trigger cancels the earlier task.
        if (verifyTask != null) {
            verifyTask.cancel(true);
        }
        // Phone, session and attempt count come from the host activity; this fragment never
        // changes them.
        verifyTask = verificationManager.verifyCode(activity.phoneNumber,
                activity.countryCode, enteredCode, activity.sessionId,
                activity.attemptCount, activity.config.appKey,
                activity.config.appSecret);
        ((InputMethodManager) activity.getSystemService(
                Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(
                codeEditText.getWindowToken(), 0);
    }

    public final void registerSmsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        smsReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals(
                        "android.provider.Telephony.SMS_RECEIVED")) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        try {
                            // A missing 'pdus' extra or a bad PDU throws and is caught below,
                            // which ends processing of this broadcast.
                            Object[] pdusObj = (Object[]) bundle.get("pdus");
                            int messagesLength = pdusObj.length;
                            SmsMessage[] messages = new SmsMessage[messagesLength];

                            for (int i = 0; i < messagesLength; i++) {
                                messages[i] = SmsMessage
                                        .createFromPdu((byte[]) pdusObj[i]);

                                // Only messages from one fixed sender are used; all others are
                                // skipped.
                                if (messages[i].getOriginatingAddress()
                                        .equals("+12025550100")) {
                                    // Attempt to extract the security code
                                    String messageBody = messages[i]
                                            .getMessageBody();
                                    // The code is taken as the last five characters, e.g. 'Your
                                    // code is 48213' gives '48213'. A body shorter than five
                                    // throws, and the outer catch ends the loop.
                                    messageBody = messageBody
                                            .substring(messageBody.length() - 5);

                                    // The parsed value is unused; parsing only checks that the
                                    // five characters form an integer, and on failure the field is
                                    // left unchanged.
                                    try {
                                        // Attempt to turn the substring into
                                        // a number
                                        int code = Integer
                                                .valueOf(messageBody);
                                        // Setting exactly five characters makes the TextWatcher
                                        // call triggerVerify, so a matching SMS verifies with no
                                        // user input.
                                        codeEditText.setText(messageBody);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        getActivity().registerReceiver(smsReceiver, intentFilter);
    }
}
