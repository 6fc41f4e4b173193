package com.belroria.blue.smsverification.activity;

import static com.belroria.blue.server.EngineTestSupport.settle;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belroria.blue.R;
import com.belroria.blue.activity.MessageList;
import com.belroria.blue.server.AppletCalls;
import com.belroria.blue.server.EngineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import com.belroria.blue.smsverification.fragment.FragmentSmsVerificationVerifyCode;


@RunWith(RobolectricTestRunner.class)
public class SmsVerificationMainActivityTest {
    @Before
    public void startAsANewProcess() {
        EngineTestSupport.startAnew();
    }

    @After
    public void forgetProgram() {
        EngineTestSupport.reset();
    }

    /** An SMS-DELIVER PDU from the verification sender with a GSM 7-bit text. */
    static byte[] sms(String text) {
        byte[] septets = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int bit = i * 7;
            int c = text.charAt(i) & 0x7f;
            septets[bit / 8] |= (byte) (c << (bit % 8));
            if (bit % 8 > 1 && bit / 8 + 1 < septets.length) {
                septets[bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
            }
        }
        byte[] head = {0x00, 0x04, 0x0B, (byte) 0x91, 0x21, 0x20, 0x55, 0x05, 0x01, (byte) 0xF0, 0x00, 0x00,
                0x52, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) text.length()};
        byte[] pdu = new byte[head.length + septets.length];
        System.arraycopy(head, 0, pdu, 0, head.length);
        System.arraycopy(septets, 0, pdu, head.length, septets.length);
        return pdu;
    }

    @Test
    public void codeStepShowsItsTextsAndAnSmsFillsTheCode() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        SmsVerificationMainActivity.Config config = new SmsVerificationMainActivity.Config();
        config.codeInstructionMessage = "Enter the code we sent";
        config.sendButtonText = "Verify";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsVerificationMainActivity.class)
                .putExtra(SmsVerificationMainActivity.EXTRA_PHONE_NUMBER, "+15550001")
                .putExtra(SmsVerificationMainActivity.EXTRA_SESSION_ID, "s1")
                .putExtra(SmsVerificationMainActivity.EXTRA_CONFIG, config);
        SmsVerificationMainActivity activity = Robolectric.buildActivity(SmsVerificationMainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Enter the code we sent", ((TextView) activity.findViewById(R.id.sms_verification_code_instruction_tv)).getText().toString());

        FragmentSmsVerificationVerifyCode step = (FragmentSmsVerificationVerifyCode) activity.getSupportFragmentManager().getFragments().get(0);
        String code = AppletCalls.smsCode("+15550001", "s1");
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[] {sms("Your code is " + code)}).putExtra("format", "3gpp"));
        ShadowLooper.idleMainLooper();
        // The code from the SMS fills the field and is sent at once; the server takes it.
        assertEquals(code, step.codeEditText.getText().toString());
        EngineTestSupport.offMain(() -> { step.verifyTask.get(); return null; });
        assertEquals(SmsVerificationMainActivity.STEP_SUCCESS, activity.currentStep);
    }

    @Test
    public void aWrongCodeShowsTheAttemptsLeft() {
        Robolectric.buildActivity(MessageList.class).setup();
        settle();
        SmsVerificationMainActivity.Config config = new SmsVerificationMainActivity.Config();
        config.incorrectCodeMessage = "Wrong code";
        config.attemptsLeftFormat = "%d attempts left";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmsVerificationMainActivity.class)
                .putExtra(SmsVerificationMainActivity.EXTRA_PHONE_NUMBER, "+15550002")
                .putExtra(SmsVerificationMainActivity.EXTRA_SESSION_ID, "s2")
                .putExtra(SmsVerificationMainActivity.EXTRA_CONFIG, config);
        SmsVerificationMainActivity activity = Robolectric.buildActivity(SmsVerificationMainActivity.class, intent).setup().get();
        String code = AppletCalls.smsCode("+15550002", "s2");
        EditText field = activity.findViewById(R.id.sms_verification_verify_code_et);
        FragmentSmsVerificationVerifyCode step = (FragmentSmsVerificationVerifyCode) activity.getSupportFragmentManager().getFragments().get(0);

        // A whole code typed is sent at once.
        field.setText(code.equals("12345") ? "54321" : "12345");
        EngineTestSupport.offMain(() -> { step.verifyTask.get(); return null; });
        assertEquals("Wrong code\n2 attempts left", ShadowToast.getTextOfLatestToast());
        assertEquals(SmsVerificationMainActivity.STEP_VERIFY_CODE, activity.currentStep);
        field.setText(code.equals("11111") ? "22222" : "11111");
        EngineTestSupport.offMain(() -> { step.verifyTask.get(); return null; });
        assertEquals("Wrong code\n1 attempts left", ShadowToast.getTextOfLatestToast());
    }
}
