package com.belroria.blue.activity;

import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belroria.blue.R;

import unnamed.AppLockManager;
import unnamed.LockController;
import unnamed.StringResolver;

/**
 * The app lock's screen: it covers the app until the lock controller takes the PIN typed in. A
 * wrong PIN is said so and the screen stays; back leaves the app rather than the lock.
 */
public class PinLockActivity extends BlueActivity {
    public EditText pinInput;
    public TextView message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StringResolver strings = StringResolver.getInstance();
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setText(strings.getString("passlock_enter_pin", R.string.passlock_enter_pin));
        pinInput = new EditText(this);
        pinInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        pinInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        pinInput.setGravity(Gravity.CENTER);
        pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                submit();
                return true;
            }
        });
        root.addView(message);
        root.addView(pinInput);
        setContentView(root);
    }

    public void submit() {
        LockController controller = AppLockManager.getInstance().lockController;
        String pin = pinInput.getText().toString();
        // The typed text is a PIN only: the controller's unlock takes a fingerprint token too.
        if (controller == null || controller.checkPin(pin) && controller.unlock(pin)) {
            finish();
            return;
        }
        pinInput.setText("");
        message.setText(StringResolver.getInstance().getString("passlock_wrong_pin", R.string.passlock_wrong_pin));
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }
}
