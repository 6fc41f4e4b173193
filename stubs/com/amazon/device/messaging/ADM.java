package com.amazon.device.messaging;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.util.UUID;

/**
 * Stand-in for Amazon Device Messaging's ADM class (the ADM jar ships with Amazon's SDK, not
 * through a registry). The service is offered on Amazon's devices only; with no messaging server,
 * startRegister hands back a new registration id as ADM does: a registration broadcast to the
 * app's own package, which its ADMMessageReceiver passes on to the handler.
 */
public class ADM {
    public final Context context;

    public ADM(Context context) {
        this.context = context;
    }

    public boolean isSupported() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public void startRegister() {
        context.sendBroadcast(new Intent(ADMMessageHandlerBase.ACTION_REGISTRATION)
                .setPackage(context.getPackageName())
                .addCategory(context.getPackageName())
                .putExtra(ADMMessageHandlerBase.EXTRA_REGISTRATION_ID, "adm-" + UUID.randomUUID()));
    }
}
