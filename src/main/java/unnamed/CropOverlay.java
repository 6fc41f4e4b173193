/*
 * Draws and edits a crop rectangle or circle laid over an image view. The crop lives in image
 * coordinates in displayRect. matrix maps it to view coordinates, and the rounded result is cached
 * in cropRect, which draw and the hit-tests use. Touch code calls getHandleAt to get a bit mask of
 * grabbed edges, then calls moveHandle for each drag step. moveHandle either moves the crop (mask
 * 32) or resizes it about its centre through resizeBy, and both keep the crop inside imageRect and
 * redraw the view. setup must run before any other method, since it sets the matrix, the
 * rectangles and the drawables.
 */
package unnamed;

import com.belroria.blue.R;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.view.View;

public class CropOverlay {
    /**
     * Crop bounds in image coordinates. This is the same RectF object passed to setup, so resizing
     * and moving change the caller's rectangle too.
     */
    public RectF displayRect;
    public RectF imageRect;
    /**
     * A copy of the matrix given to setup, mapping image coordinates to view coordinates.
     */
    public Matrix matrix;
    public boolean keepAspect;
    public boolean fixedAspect;
    public boolean circleMode;
    /**
     * The crop in view pixels. It is recomputed from displayRect after every change, and draw
     * reads it.
     */
    public Rect cropRect;
    /**
     * Width over height of the crop as it was in setup. It is used to keep that proportion while
     * resizing.
     */
    public float aspectRatio;
    public CropOverlay.Mode mode;
    public View view;
    /**
     * When true, draw paints nothing. Editing still works.
     */
    public boolean locked;
    public final Paint growPaint;
    public final Paint movePaint;
    public final Paint outlinePaint;
    public Drawable cropWidthHandle;
    public Drawable cropHeightHandle;
    public Drawable indicatorDrawable;

    public CropOverlay(View view) {
        this.mode = CropOverlay.Mode.None;
        this.keepAspect = false;
        this.circleMode = false;
        this.growPaint = new Paint();
        this.movePaint = new Paint();
        this.outlinePaint = new Paint();
        this.view = view;
    }

    /**
     * Maps a copy of displayRect, so the image-space rectangle itself is left unchanged.
     */
    public final Rect getDisplayRect() {
        RectF r = new RectF(this.displayRect.left, this.displayRect.top, this.displayRect.right, this.displayRect.bottom);
        this.matrix.mapRect(r);
        return new Rect(Math.round(r.left), Math.round(r.top), Math.round(r.right), Math.round(r.bottom));
    }

    public void draw(Canvas canvas) {
        if(this.locked) {
            return;
        }

        Path path = new Path();
        // Without a fixed aspect, only an outline is drawn: no shading and no handles.
        if(!this.isFixedAspect()) {
            this.outlinePaint.setColor(-16777216);
            canvas.drawRect(this.cropRect, this.outlinePaint);
        } else {
            Rect internal;
            if(this.circleMode) {
                internal = new Rect();
                this.view.getDrawingRect(internal);
                canvas.save();
                float width = (float)this.cropRect.width();
                float height = (float)this.cropRect.height();
                // The radius comes from the width alone. The height is used only to place the
                // centre vertically.
                float radius = width / 2.0F;
                path.addCircle((float)this.cropRect.left + radius, (float)this.cropRect.top + height / 2.0F, radius, Path.Direction.CW);
                this.outlinePaint.setColor(-1112874);
                // The DIFFERENCE clip shades everything outside the circle. restore removes the
                // clip before the outline path is drawn.
                canvas.clipPath(path, Region.Op.DIFFERENCE);
                // isFixedAspect is always true inside this branch, so growPaint is used here.
                // setup gives both paints the same colour.
                canvas.drawRect(internal, this.isFixedAspect()?this.growPaint:this.movePaint);
                canvas.restore();
            } else {
                internal = new Rect();
                this.view.getDrawingRect(internal);
                // The top and bottom bands span the full width. The left and right bands fill only
                // the height between them, so no area is shaded twice.
                Rect top = new Rect(internal.left, internal.top, internal.right, this.cropRect.top);
                // A band is empty when the crop touches that edge of the view, and empty bands are
                // skipped.
                if(top.width() > 0 && top.height() > 0) {
                    canvas.drawRect(top, this.isFixedAspect()?this.growPaint:this.movePaint);
                }

                Rect bottom = new Rect(internal.left, this.cropRect.bottom, internal.right, internal.bottom);
                if(bottom.width() > 0 && bottom.height() > 0) {
                    canvas.drawRect(bottom, this.isFixedAspect()?this.growPaint:this.movePaint);
                }

                Rect left = new Rect(internal.left, top.bottom, this.cropRect.left, bottom.top);
                if(left.width() > 0 && left.height() > 0) {
                    canvas.drawRect(left, this.isFixedAspect()?this.growPaint:this.movePaint);
                }

                Rect right = new Rect(this.cropRect.right, top.bottom, internal.right, bottom.top);
                if(right.width() > 0 && right.height() > 0) {
                    canvas.drawRect(right, this.isFixedAspect()?this.growPaint:this.movePaint);
                }

                path.addRect(new RectF(this.cropRect), Path.Direction.CW);
                this.outlinePaint.setColor(-30208);
            }

            canvas.drawPath(path, this.outlinePaint);
            // Resize handles appear only in Grow mode.
            if(this.mode == CropOverlay.Mode.Grow) {
                if(this.circleMode) {
                    int drawableWidth = this.indicatorDrawable.getIntrinsicWidth();
                    int drawableHeight = this.indicatorDrawable.getIntrinsicHeight();
                    // Offset of the 45 degree point on the circle from its center
                    int offset = (int)Math.round(Math.cos(0.7853981633974483D) * ((double)this.cropRect.width() / 2.0D));
                    // Example: a crop 200 wide gives radius 100 and offset round(0.7071*100) = 71.
                    // The indicator is centred at (centreX+71, centreY-71), the upper-right point
                    // of the circle.
                    int left = this.cropRect.left + this.cropRect.width() / 2 + offset - drawableWidth / 2;
                    int top = this.cropRect.top + this.cropRect.height() / 2 - offset - drawableHeight / 2;
                    this.indicatorDrawable.setBounds(left, top, left + this.indicatorDrawable.getIntrinsicWidth(), top + this.indicatorDrawable.getIntrinsicHeight());
                    this.indicatorDrawable.draw(canvas);
                } else {
                    int leftX = this.cropRect.left + 1;
                    int rightX = this.cropRect.right + 1;
                    int topY = this.cropRect.top + 4;
                    int bottomY = this.cropRect.bottom + 3;
                    int widthHandleHalfWidth = this.cropWidthHandle.getIntrinsicWidth() / 2;
                    int widthHandleHalfHeight = this.cropWidthHandle.getIntrinsicHeight() / 2;
                    int heightHandleIntrinsicHeight = this.cropHeightHandle.getIntrinsicHeight() / 2;
                    int heightHandleIntrinsicWidth = this.cropHeightHandle.getIntrinsicWidth() / 2;
                    // The width handles sit at the middle of the left and right edges. The height
                    // handles sit at the middle of the top and bottom edges.
                    int verticalCenter = this.cropRect.left + (this.cropRect.right - this.cropRect.left) / 2;
                    int horizontalCenter = this.cropRect.top + (this.cropRect.bottom - this.cropRect.top) / 2;
                    this.cropWidthHandle.setBounds(leftX - widthHandleHalfWidth, horizontalCenter - widthHandleHalfHeight, leftX + widthHandleHalfWidth, horizontalCenter + widthHandleHalfHeight);
                    this.cropWidthHandle.draw(canvas);
                    this.cropWidthHandle.setBounds(rightX - widthHandleHalfWidth, horizontalCenter - widthHandleHalfHeight, rightX + widthHandleHalfWidth, horizontalCenter + widthHandleHalfHeight);
                    this.cropWidthHandle.draw(canvas);
                    this.cropHeightHandle.setBounds(verticalCenter - heightHandleIntrinsicWidth, topY - heightHandleIntrinsicHeight, verticalCenter + heightHandleIntrinsicWidth, topY + heightHandleIntrinsicHeight);
                    this.cropHeightHandle.draw(canvas);
                    this.cropHeightHandle.setBounds(verticalCenter - heightHandleIntrinsicWidth, bottomY - heightHandleIntrinsicHeight, verticalCenter + heightHandleIntrinsicWidth, bottomY + heightHandleIntrinsicHeight);
                    this.cropHeightHandle.draw(canvas);
                }
            }
        }

    }

    /**
     * Returns displayRect in image coordinates without the matrix. Each edge is truncated, not
     * rounded.
     */
    public Rect getCropRect() {
        return new Rect((int)this.displayRect.left, (int)this.displayRect.top, (int)this.displayRect.right, (int)this.displayRect.bottom);
    }

    /**
     * Returns a bit mask: 1 for no handle, 2 for left, 4 for right, 8 for top, 16 for bottom and
     * 32 for inside. The tolerance is 20 view pixels.
     */
    public int getHandleAt(float x, float y) {
        Rect r = this.getDisplayRect();
        if(this.circleMode) {
            float distanceFromCenterX = x - (float)r.centerX();
            float distanceFromCenterY = y - (float)r.centerY();
            // Example: radius 100 and a touch 95 pixels straight above the centre gives |95-100| =
            // 5, which is within 20. The vertical distance dominates and is negative, so the
            // result is 8 (top).
            int distanceFromCenter = (int)Math.sqrt((double)(distanceFromCenterX * distanceFromCenterX + distanceFromCenterY * distanceFromCenterY));
            int radius = this.cropRect.width() / 2;
            if(Math.abs(distanceFromCenter - radius) <= 20.0F) {
                return Math.abs(distanceFromCenterY) > Math.abs(distanceFromCenterX)?(distanceFromCenterY < 0.0F?8:16):(distanceFromCenterX < 0.0F?2:4);
            } else {
                return distanceFromCenter < radius?32:1;
            }
        } else {
            // Despite the names, containsHorizontally checks y against the top-bottom span and
            // containsVertically checks x against the left-right span, each widened by 20 pixels.
            boolean containsHorizontally = y >= r.top - 20.0F && y < (float)r.bottom + 20.0F;
            boolean containsVertically = x >= r.left - 20.0F && x < (float)r.right + 20.0F;
            boolean horizontalOnLeft = Math.abs((float)r.left - x) < 20.0F && containsHorizontally;
            boolean horizontalOnRight = Math.abs((float)r.right - x) < 20.0F && containsHorizontally;
            boolean verticalOnTop = Math.abs((float)r.top - y) < 20.0F && containsVertically;
            boolean verticalOnBottom = Math.abs((float)r.bottom - y) < 20.0F && containsVertically;
            int handle = 1;
            if(horizontalOnLeft) {
                // Bit 1 stays set together with any edge bits, so only a result of exactly 1 means
                // no edge. A touch near the top-left corner gives 1|3|8 = 11. moveHandle tests
                // only the edge masks, so the extra bit does not matter there.
                handle = handle | 3;
            }

            if(horizontalOnRight) {
                handle |= 4;
            }

            if(verticalOnTop) {
                handle |= 8;
            }

            if(verticalOnBottom) {
                handle |= 16;
            }

            if(handle == 1 && r.contains((int)x, (int)y)) {
                handle = 32;
            }

            return handle;
        }
    }

    /**
     * dx and dy are the growth on each side in image units, so the width changes by 2*dx and the
     * centre stays put until the final clamping shifts it.
     */
    public void resizeBy(float dx, float dy) {
        if(this.keepAspect) {
            if(dx != 0.0F) {
                dy = dx / this.aspectRatio;
            } else if(dy != 0.0F) {
                dx = dy * this.aspectRatio;
            }
        }

        RectF r = new RectF(this.displayRect);
        // Example: width 100, image width 300 and dx 150 would reach 400, so dx becomes
        // (300-100)/2 = 100 and the new width is exactly 300.
        if(dx > 0.0F && r.width() + dx * 2.0F > this.imageRect.width()) {
            dx = (this.imageRect.width() - r.width()) / 2.0F;
            if(this.keepAspect) {
                dy = dx / this.aspectRatio;
            }
        }

        if(dy > 0.0F && r.height() + dy * 2.0F > this.imageRect.height()) {
            dy = (this.imageRect.height() - r.height()) / 2.0F;
            if(this.keepAspect) {
                dx = dy * this.aspectRatio;
            }
        }

        r.inset(-dx, -dy);
        // The minimum size is 25 image units wide. With a kept aspect the minimum height is
        // 25/aspectRatio, so hitting the minimum keeps the proportion.
        float widthCap = 25.0F;
        if(r.width() < widthCap) {
            r.inset(-(widthCap - r.width()) / 2.0F, 0.0F);
        }

        float heightCap = this.keepAspect?widthCap / this.aspectRatio:widthCap;
        if(r.height() < heightCap) {
            r.inset(0.0F, -(heightCap - r.height()) / 2.0F);
        }

        // The crop is shifted back inside the image. Only one side per axis is corrected, so a
        // crop larger than the image stays out of bounds on the other side.
        if(r.left < this.imageRect.left) {
            r.offset(this.imageRect.left - r.left, 0.0F);
        } else if(r.right > this.imageRect.right) {
            r.offset(-(r.right - this.imageRect.right), 0.0F);
        }

        if(r.top < this.imageRect.top) {
            r.offset(0.0F, this.imageRect.top - r.top);
        } else if(r.bottom > this.imageRect.bottom) {
            r.offset(0.0F, -(r.bottom - this.imageRect.bottom));
        }

        this.displayRect.set(r);
        // cropRect must be refreshed before the redraw, because draw and the hit-tests read it.
        this.cropRect = this.getDisplayRect();
        this.view.invalidate();
    }

    /**
     * Converts view-pixel deltas to image units. Example: a displayRect 200 wide shown 400 pixels
     * wide scales by 0.5, so a 10 pixel drag becomes 5.
     */
    public void moveHandle(int handle, float dx, float dy) {
        Rect r = this.getDisplayRect();
        if(handle != 1) {
            if(handle == 32) {
                this.moveBy(dx * (this.displayRect.width() / (float)r.width()), dy * (this.displayRect.height() / (float)r.height()));
            } else {
                // For the left and top edges the sign is flipped, so dragging outward (negative
                // delta) still grows the crop.
                float xDir = (float)(((handle & 2) != 0)?-1:1);
                float yDir = (float)(((handle & 8) != 0)?-1:1);
                // Mask 6 covers the left and right bits, and mask 24 covers the top and bottom
                // bits. An axis with no grabbed edge does not move.
                if((handle & 6) == 0) {
                    dx = 0.0F;
                }

                if((handle & 24) == 0) {
                    dy = 0.0F;
                }

                dx *= this.displayRect.width() / (float)r.width();
                dy *= this.displayRect.height() / (float)r.height();
                // resizeBy grows both sides equally, so dragging one edge also moves the opposite
                // edge.
                this.resizeBy(xDir * dx, yDir * dy);
            }
        }
    }

    public boolean isFixedAspect() {
        return this.fixedAspect;
    }

    /**
     * Needs the view's resources. setup calls this, and draw needs the drawables in Grow mode.
     */
    public final void loadDrawables() {
        Resources resources = this.view.getResources();
        this.cropWidthHandle = resources.getDrawable(R.drawable.camera_crop_width);
        this.cropHeightHandle = resources.getDrawable(R.drawable.camera_crop_height);
        this.indicatorDrawable = resources.getDrawable(R.drawable.indicator_autocrop);
    }

    /**
     * Call this after the matrix or displayRect has been changed from outside, so that draw uses
     * current pixels.
     */
    public void updateCropRect() {
        this.cropRect = this.getDisplayRect();
    }

    /**
     * dx and dy are in image units.
     */
    public void moveBy(float dx, float dy) {
        Rect before = new Rect(this.cropRect);
        this.displayRect.offset(dx, dy);

        // The first offset pushes the crop right or down if it has passed the left or top edge.
        // The second pushes it left or up if it has passed the right or bottom edge. A crop larger
        // than the image therefore ends aligned to the right and bottom.
        this.displayRect.offset(Math.max(0.0F, this.imageRect.left - this.displayRect.left), Math.max(0.0F, this.imageRect.top - this.displayRect.top));
        this.displayRect.offset(Math.min(0.0F, this.imageRect.right - this.displayRect.right), Math.min(0.0F, this.imageRect.bottom - this.displayRect.bottom));

        this.cropRect = this.getDisplayRect();
        // Only the old and new areas are redrawn, widened by 10 pixels, so pixels just outside the
        // crop rectangle are repainted as well.
        before.union(this.cropRect);
        before.inset(-10, -10);
        this.view.invalidate(before);
    }

    public void setFixedAspect(boolean fixedAspect) {
        this.fixedAspect = fixedAspect;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMode(CropOverlay.Mode mode) {
        if(mode != this.mode) {
            this.mode = mode;
            this.view.invalidate();
        }

    }

    /**
     * A fixed aspect turns on circle mode and always forces keepAspect. aspectRatio is taken from
     * cropRect at this moment. Both shading paints become semi-transparent, and the outline
     * becomes an anti-aliased 3-pixel stroke.
     */
    public void setup(Matrix matrix, Rect imageRect, RectF cropRect, boolean fixedAspect, boolean cropSquare) {
        cropSquare = fixedAspect?true:cropSquare;
        this.matrix = new Matrix(matrix);
        this.displayRect = cropRect;
        this.imageRect = new RectF(imageRect);
        this.keepAspect = cropSquare;
        this.circleMode = fixedAspect;
        this.aspectRatio = this.displayRect.width() / this.displayRect.height();
        this.cropRect = this.getDisplayRect();
        this.growPaint.setARGB(125, 50, 50, 50);
        this.movePaint.setARGB(125, 50, 50, 50);
        this.outlinePaint.setStrokeWidth(3.0F);
        this.outlinePaint.setStyle(Paint.Style.STROKE);
        this.outlinePaint.setAntiAlias(true);
        this.mode = CropOverlay.Mode.None;
        this.loadDrawables();
    }

    /**
     * draw treats only Grow differently; setMode redraws the view only when the mode actually
     * changes.
     */
    public enum Mode {
        None,
        Move,
        Grow;

        Mode() {
        }
    }
}
