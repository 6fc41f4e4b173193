/*
 * Handles taps for a PhotoViewAttacher. A single tap is reported either as a position relative to
 * the photo or as view coordinates. A double tap steps the zoom from medium to maximum to minimum.
 * The attacher can be swapped or cleared, and with none set both tap handlers return false.
 */
package unnamed;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoGestureListener implements GestureDetector.OnDoubleTapListener {

    public PhotoViewAttacher attacher;

    public PhotoGestureListener(final PhotoViewAttacher attacher) {
        setAttacher(attacher);
    }

    public void setAttacher(PhotoViewAttacher attacher) {
        this.attacher = attacher;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent e) {

        if (attacher == null)
            return false;

        ImageView imageView = attacher.getImageView();

        if (null != attacher.getOnPhotoTapListener()) {

            final RectF displayRect = attacher.getDisplayRect();

            if (null != displayRect) {

                final float x = e.getX(), y = e.getY();

                // Check to see if the user tapped on the photo
                if (displayRect.contains(x, y)) {

                    // Gives a fraction of the displayed photo. With left 100, width 400 and a tap
                    // at x 300, xResponse is 0.5.
                    float xResponse = (x - displayRect.left) / displayRect.width();
                    float yResponse = (y - displayRect.top) / displayRect.height();
                    attacher.getOnPhotoTapListener().onPhotoTap(imageView, xResponse, yResponse);
                    return true;
                }
            }
        }

        // Reached when there is no photo-tap listener, no display rect, or the tap is outside the
        // photo. It still returns false.
        if (attacher.getOnViewTapListener() != null) {
            attacher.getOnViewTapListener().onViewTap(imageView, e.getX(), e.getY());
        }

        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent ev) {

        if (attacher == null)
            return false;

        try {

            float scale = attacher.getScale();
            float x = ev.getX();
            float y = ev.getY();

            // With min 1, medium 1.75 and max 3, repeated double taps go 1, 1.75, 3, 1. Any scale
            // at or above max returns to min.
            if (scale < attacher.getMediumScale()) {
                attacher.setScale(attacher.getMediumScale(), x, y, true);
            } else if (scale >= attacher.getMediumScale() && scale < attacher.getMaximumScale()) {
                attacher.setScale(attacher.getMaximumScale(), x, y, true);
            } else {
                attacher.setScale(attacher.getMinimumScale(), x, y, true);
            }

        } catch (ArrayIndexOutOfBoundsException e) {
        }

        // The double tap counts as handled even when the zoom threw and was ignored.
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {

        // Returns false, so events inside a double tap get no extra handling.
        return false;
    }

}
