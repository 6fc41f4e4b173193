package unnamed;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads the picture of a contact into an image view: the photo from the device contacts when
 * there is one (and contacts may be read), else a tile with the first letter of the name in a
 * colour taken from the address. Pictures are made on a background thread and kept in memory by
 * address; a view that was reused for another address meanwhile is left alone.
 */
public class ContactImageLoader {
    private static final int TILE_SIZE = 96;
    private static final int[] TILE_COLORS = {
            0xffe57373, 0xfff06292, 0xffba68c8, 0xff9575cd, 0xff7986cb, 0xff64b5f6,
            0xff4fc3f7, 0xff4dd0e1, 0xff4db6ac, 0xff81c784, 0xffaed581, 0xffff8a65
    };

    private static ContactImageLoader instance;

    public final Context context;
    public final LruCache<String, Bitmap> cache = new LruCache<>(64);
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The address each view waits for; a reused view is asked for another one. */
    public final Map<ImageView, String> requests = new WeakHashMap<>();

    public static synchronized ContactImageLoader getInstance(Context context) {
        if (instance == null) {
            instance = new ContactImageLoader(context.getApplicationContext());
        }
        return instance;
    }

    public ContactImageLoader(Context context) {
        this.context = context;
    }

    public void loadAvatar(Address address, ImageView view) {
        loadContactPhoto(address, view, false, 0);
    }

    public void loadImage(Address address, ImageView view) {
        loadContactPhoto(address, view, false, 0);
    }

    /**
     * `contactId` is the device contact when the caller knows it (0 or less when not); `conversation`
     * marks the picture of a whole conversation, which shows its sender.
     */
    public void loadContactPhoto(final Address address, final ImageView view, boolean conversation, final long contactId) {
        if (address == null || view == null || address.getAddress() == null) {
            return;
        }
        final String key = address.getAddress().toLowerCase(Locale.US);
        synchronized (requests) {
            requests.put(view, key);
        }
        final Bitmap cached = cache.get(key);
        if (cached != null) {
            view.setImageBitmap(cached);
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadPhoto(key, contactId);
                if (bitmap == null) {
                    bitmap = makeTile(address);
                }
                cache.put(key, bitmap);
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isWanted(view, key)) {
                            view.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    public final boolean isWanted(ImageView view, String key) {
        synchronized (requests) {
            return key.equals(requests.get(view));
        }
    }

    /**
     * A group shows the picture of its first member.
     */
    public void loadGroupAvatar(Address[] participants, ImageView view, boolean conversation, long conversationId) {
        if (participants != null && participants.length > 0) {
            loadContactPhoto(participants[0], view, conversation, 0);
        }
    }

    /**
     * The picture of the address made at once, on the caller's thread (for a notification): the
     * contact's photo, else the drawable fallbackResId (-1 for none), else the letter tile.
     */
    public Bitmap loadContactBitmap(Address address, int fallbackResId, long contactId) {
        if (address == null || address.getAddress() == null) {
            return null;
        }
        final String key = address.getAddress().toLowerCase(Locale.US);
        Bitmap bitmap = loadPhoto(key, contactId);
        if (bitmap == null && fallbackResId != -1) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), fallbackResId);
        }
        if (bitmap == null) {
            bitmap = cache.get(key);
        }
        if (bitmap == null) {
            bitmap = makeTile(address);
            cache.put(key, bitmap);
        }
        return bitmap;
    }

    public final Bitmap loadPhoto(String email, long contactId) {
        if (!UiUtils.hasContactsAccess(context)) {
            return null;
        }
        final ContentResolver resolver = context.getContentResolver();
        long id = contactId;
        if (id <= 0) {
            id = findContactId(resolver, email);
        }
        if (id <= 0) {
            return null;
        }
        final Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        try (InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri)) {
            return in == null ? null : BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    public static long findContactId(ContentResolver resolver, String email) {
        final Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Email.CONTENT_LOOKUP_URI, Uri.encode(email));
        try (Cursor cursor = resolver.query(uri, new String[]{ContactsContract.Data.CONTACT_ID}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } catch (Exception e) {
            // no contact
        }
        return 0;
    }

    public static Bitmap makeTile(Address address) {
        String name = address.getDisplayName();
        if (TextUtils.isEmpty(name)) {
            name = address.getAddress();
        }
        final String letter = TextUtils.isEmpty(name) ? "?" : name.substring(0, 1).toUpperCase(Locale.getDefault());
        final int color = TILE_COLORS[Math.abs(address.getAddress().toLowerCase(Locale.US).hashCode() % TILE_COLORS.length)];

        final Bitmap bitmap = Bitmap.createBitmap(TILE_SIZE, TILE_SIZE, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xffffffff);
        paint.setTextSize(TILE_SIZE / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        final Rect bounds = new Rect();
        paint.getTextBounds(letter, 0, letter.length(), bounds);
        canvas.drawText(letter, TILE_SIZE / 2f, TILE_SIZE / 2f + bounds.height() / 2f, paint);
        return bitmap;
    }
}
