/*
 * Last step of SMS verification, shown after a code is accepted. It fills its texts from the host
 * activity's config and verificationResult. Its button reports success to the activity and closes
 * it.
 */
package com.belroria.blue.smsverification.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.smsverification.activity.SmsVerificationMainActivity;


public class FragmentSmsVerificationSuccess extends Fragment implements
        SmsVerificationMainActivity.SmsVerificationStep {

    public SmsVerificationMainActivity activity;
    public Button backButton;
    public TextView successText;
    public TextView sentSmsVerifyText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_verification_success,
                container, false);
        // The host must be SmsVerificationMainActivity or this cast throws; updateViews and the
        // click handler both depend on it.
        activity = (SmsVerificationMainActivity) getActivity();

        // Find views
        successText = (TextView) view
                .findViewById(R.id.sms_verification_success_tv);
        sentSmsVerifyText = (TextView) view
                .findViewById(R.id.sms_verification_sent_sms_verify_tv);
        backButton = (Button) view
                .findViewById(R.id.sms_verification_back_to_app_btn);

        // Set on-click listeners
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // true with a null message marks verification as passed before the activity
                // finishes.
                activity.setVerificationResult(true, null);
                activity.finish();
            }
        });

        return view;
    }

    @Override
    public void updateViews() {
        activity.headerView.setVisibility(View.VISIBLE);
        successText.setText(activity.config.successMessage);
        backButton.setText(activity.config.backToAppButtonText);

        // The extra line appears only when smsSent is true; GONE also frees its space in the
        // layout.
        if (activity.verificationResult.smsSent) {
            sentSmsVerifyText.setVisibility(View.VISIBLE);
            sentSmsVerifyText.setText(activity.config.sentSmsVerifyMessage);
        } else {
            sentSmsVerifyText.setVisibility(View.GONE);
        }
    }
}
