package unnamed;

import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A frame animation that plays its loop a set number of times (0 for ever) and tells its listeners,
 * on the main thread, each time a loop ends.
 */
public class FrameDrawable extends AnimationDrawable {
    public final List<FrameListener> listeners = new CopyOnWriteArrayList<>();
    public final InvalidateHandler handler = new InvalidateHandler(this);
    public int loopCount;
    public int loopsDone;
    public int lastIndex = -1;

    public void setLoopCount(int loopCount) {
        this.loopCount = loopCount;
    }

    public int getLoopCount() {
        return loopCount;
    }

    public void addFrameListener(FrameListener listener) {
        listeners.add(listener);
    }

    public boolean removeFrameListener(FrameListener listener) {
        return listeners.remove(listener);
    }

    /**
     * Going from the last frame back to the first ends a loop; after loopCount loops the animation
     * stops on the last frame.
     */
    @Override
    public boolean selectDrawable(int index) {
        int frames = getNumberOfFrames();
        if (frames > 1 && index == 0 && lastIndex == frames - 1) {
            loopsDone++;
            handler.sendEmptyMessage(loopsDone);
            if (loopCount > 0 && loopsDone >= loopCount) {
                // After the frame advance, which would schedule the next frame again.
                handler.post(this::stop);
                return false;
            }
        }
        lastIndex = index;
        boolean changed = super.selectDrawable(index);
        if (changed) {
            handler.sendEmptyMessage(-1);
        }
        return changed;
    }

    @Override
    public void start() {
        loopsDone = 0;
        lastIndex = -1;
        super.start();
    }

    /** Copies of this drawable, such as those the resources hand out, are frame drawables too. */
    @Override
    public ConstantState getConstantState() {
        final ConstantState frames = super.getConstantState();
        return new ConstantState() {
            @Override
            public Drawable newDrawable() {
                return copy((AnimationDrawable) frames.newDrawable());
            }

            @Override
            public Drawable newDrawable(Resources res) {
                return copy((AnimationDrawable) frames.newDrawable(res));
            }

            @Override
            public int getChangingConfigurations() {
                return frames.getChangingConfigurations();
            }
        };
    }

    public static FrameDrawable copy(AnimationDrawable source) {
        FrameDrawable copy = new FrameDrawable();
        for (int i = 0; i < source.getNumberOfFrames(); i++) {
            copy.addFrame(source.getFrame(i), source.getDuration(i));
        }
        copy.setOneShot(source.isOneShot());
        return copy;
    }
}
