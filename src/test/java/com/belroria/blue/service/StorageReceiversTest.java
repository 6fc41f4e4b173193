package com.belroria.blue.service;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.LocalStorageProviders;

/** The storage broadcasts decide where an account's database lives. */
@RunWith(RobolectricTestRunner.class)
public class StorageReceiversTest {
    private Context context;
    private File external;
    private File internal;

    @Before
    public void freshProviders() {
        LocalStorageProviders.instance = null;
        context = RuntimeEnvironment.getApplication();
        external = context.getExternalFilesDir(null);
        internal = context.getDatabasePath("x").getParentFile();
    }

    private File databaseFolder() {
        return LocalStorageProviders.getInstance(context)
                .getDatabase(LocalStorageProviders.EXTERNAL, "acct").getParentFile();
    }

    private static Intent broadcast(String action, File mount) {
        return new Intent(action, Uri.fromFile(mount));
    }

    @Test
    public void ejectedCardSendsDatabasesToInternalUntilMountedWritable() {
        File card = external.getParentFile();
        assertEquals(external, databaseFolder());

        new StorageGoneReceiver().onReceive(context, broadcast(Intent.ACTION_MEDIA_EJECT, card));
        assertEquals(internal, databaseFolder());

        new StorageReceiver().onReceive(context, broadcast(Intent.ACTION_MEDIA_MOUNTED, card));
        assertEquals("no read-only extra counts as read-only", internal, databaseFolder());

        Intent writable = broadcast(Intent.ACTION_MEDIA_MOUNTED, card).putExtra("read-only", false);
        new StorageReceiver().onReceive(context, writable);
        assertEquals(external, databaseFolder());
    }

    @Test
    public void unmountDropsOnlyTheCardItNames() {
        new StorageGoneReceiver().onReceive(context,
                broadcast(Intent.ACTION_MEDIA_UNMOUNTED, new File(external.getPath() + "-other")));
        new StorageGoneReceiver().onReceive(context, new Intent(Intent.ACTION_MEDIA_UNMOUNTED));
        assertEquals(external, databaseFolder());

        new StorageGoneReceiver().onReceive(context, broadcast(Intent.ACTION_MEDIA_UNMOUNTED, external));
        assertEquals(internal, databaseFolder());
    }
}
