package com.belroria.blue.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

import com.belroria.blue.Blue;
import com.belroria.blue.R;

import unnamed.AccountSummary;
import unnamed.OnboardingFragment;
import unnamed.WhatsNewFragment;

/**
 * Shown once after an upgrade, with the onboarding pages, or the what's-new page when the app asks
 * for it; when the user is done or skips, the app goes on to its message list.
 */
public class UpgradeActivity extends BlueFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container_framelayout);
        setContentView(container);
        if (savedInstanceState == null) {
            AccountSummary summary = new AccountSummary(null, getString(R.string.app_name), 0, 0, 0, 0, null, 0);
            summary.imageRes = R.drawable.aaa_bluelogo_notify_email_large;
            summary.alternateImageRes = summary.imageRes;
            getSupportFragmentManager().beginTransaction().add(R.id.container_framelayout, Blue.getRequiresWhatsNewDialog()
                    ? WhatsNewFragment.newInstance(summary, () -> false) : onboarding()).commitNow();
        }
    }

    /** The onboarding pages with their slides, read from the assets (onboarding/slides.json). */
    private OnboardingFragment onboarding() {
        OnboardingFragment onboarding = new OnboardingFragment();
        try (InputStream in = getAssets().open("onboarding/slides.json")) {
            onboarding.slidesJson = IOUtils.toString(in, "UTF-8");
        } catch (IOException e) {
            // Without the file the page shows no slide.
        }
        return onboarding;
    }

    public static void startUpgrade(Context context) {
        Intent intent = new Intent(context, UpgradeActivity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /** Called when the onboarding is done or skipped. */
    public void finishOnboarding() {
        Blue.setUpgradeActivityShown(true);
        Blue.setRequiresWhatsNewDialog(false);
        Intent intent = new Intent(this, MessageList.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
