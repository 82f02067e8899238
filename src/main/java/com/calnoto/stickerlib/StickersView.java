package com.calnoto.stickerlib;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The layer over the photo that shows the stickers. A touch selects the topmost sticker under it,
 * a drag moves it, two fingers or the scale icon scale and rotate it, the delete icon removes it,
 * and a tap on a text sticker tells the OnTextClickListener. A touch off every sticker and icon is
 * not taken, so it reaches the photo below.
 */
public class StickersView extends View {

    // What the current gesture does.
    private static final int NONE = 0;
    private static final int DRAG = 1;
    private static final int ZOOM = 2;
    private static final int ICON_SCALE = 3;
    private static final int ICON_DELETE = 4;

    private final List<Sticker> stickers = new ArrayList<>();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Drawable deleteIcon;
    private final Drawable scaleIcon;
    private final int touchSlop;

    private Sticker current;
    // The current sticker's size when it was selected, so that replace can keep its centre.
    private int currentWidth;
    private int currentHeight;
    private boolean showBorder;
    private boolean showIcons;
    private OnTextClickListener onTextClickListener;

    // State of the gesture: the matrix and points at its start.
    private int mode = NONE;
    private boolean moved;
    private final Matrix downMatrix = new Matrix();
    private final PointF downPoint = new PointF();
    private final PointF centre = new PointF();
    private float downSpan;
    private float downAngle;

    public StickersView(Context context) {
        super(context);
        deleteIcon = ContextCompat.getDrawable(context, R.drawable.sticker_delete);
        scaleIcon = ContextCompat.getDrawable(context, R.drawable.sticker_scale);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void showBorder(boolean show) {
        showBorder = show;
        invalidate();
    }

    public void showIcons(boolean show) {
        showIcons = show;
        invalidate();
    }

    // Places the sticker in the middle of the view, at most half the view's smaller side (never
    // scaled up), and makes it current. The view must be laid out.
    public void addSticker(Sticker sticker) {
        float width = sticker.getWidth();
        float height = sticker.getHeight();
        float limit = Math.min(getWidth(), getHeight()) / 2f;
        float size = Math.max(width, height);
        float scale = limit > 0 && size > limit ? limit / size : 1f;
        Matrix matrix = sticker.getMatrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - width * scale) / 2f, (getHeight() - height * scale) / 2f);
        stickers.add(sticker);
        select(sticker);
        invalidate();
    }

    public List<Sticker> getStickers() {
        return Collections.unmodifiableList(stickers);
    }

    public int getStickerCount() {
        return stickers.size();
    }

    // Null deselects.
    public void setCurrentSticker(Sticker sticker) {
        select(sticker);
        invalidate();
    }

    /**
     * Puts the sticker in the current one's place, keeping the current one's centre, scale and
     * angle. The sticker may be the current one itself, resized since it was selected.
     */
    public void replace(Sticker sticker) {
        int index = stickers.indexOf(current);
        if (index < 0 || sticker == null) {
            return;
        }
        // Shifting by half the change of size, in the sticker's own coordinates, keeps the centre.
        Matrix matrix = new Matrix(current.getMatrix());
        matrix.preTranslate((currentWidth - sticker.getWidth()) / 2f, (currentHeight - sticker.getHeight()) / 2f);
        sticker.getMatrix().set(matrix);
        stickers.set(index, sticker);
        select(sticker);
        invalidate();
    }

    public void removeAllStickers() {
        stickers.clear();
        select(null);
        invalidate();
    }

    public void setmOnTextClickListener(OnTextClickListener listener) {
        onTextClickListener = listener;
    }

    // The stickers alone, without border or icons, in a bitmap of the view's size.
    public Bitmap createBitmap() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        return bitmap;
    }

    /**
     * The drawable at its intrinsic size, as DrawableSticker draws it. A new bitmap is drawn even
     * for a BitmapDrawable, whose bitmap may differ in size from the intrinsic size by density.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Rect bounds = drawable.copyBounds();
        drawable.setBounds(0, 0, width, height);
        drawable.draw(new Canvas(bitmap));
        drawable.setBounds(bounds);
        return bitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Sticker sticker : stickers) {
            sticker.draw(canvas);
        }
        if (current == null) {
            return;
        }
        float[] c = corners(current);
        if (showBorder) {
            canvas.drawLines(new float[]{c[0], c[1], c[2], c[3], c[2], c[3], c[4], c[5],
                    c[4], c[5], c[6], c[7], c[6], c[7], c[0], c[1]}, borderPaint);
        }
        if (showIcons) {
            drawIcon(canvas, deleteIcon, c[0], c[1]);
            drawIcon(canvas, scaleIcon, c[4], c[5]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (current == null) {
            // No sticker to act on, as when it was removed during the gesture.
            mode = NONE;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!startGesture(x, y)) {
                    // Not taken, so the photo below gets the touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (mode == DRAG && event.getPointerCount() == 2) {
                    mode = ZOOM;
                    moved = true;
                    startTransform(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                moveGesture(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                if (mode == ZOOM) {
                    // Go on dragging with the finger left on the screen.
                    int left = event.getActionIndex() == 0 ? 1 : 0;
                    startDrag(event.getX(left), event.getY(left));
                }
                break;
            case MotionEvent.ACTION_UP:
                endGesture(x, y);
                break;
            case MotionEvent.ACTION_CANCEL:
                mode = NONE;
                break;
        }
        invalidate();
        return true;
    }

    // Picks what the touch acts on: an icon of the current sticker first, then the topmost sticker.
    private boolean startGesture(float x, float y) {
        moved = false;
        mode = NONE;
        if (current != null && showIcons) {
            float[] c = corners(current);
            if (onIcon(deleteIcon, c[0], c[1], x, y)) {
                mode = ICON_DELETE;
                return true;
            }
            if (onIcon(scaleIcon, c[4], c[5], x, y)) {
                mode = ICON_SCALE;
                float[] middle = centreOf(current);
                startTransform(middle[0], middle[1], x, y);
                return true;
            }
        }
        for (int i = stickers.size() - 1; i >= 0; i--) {
            if (stickers.get(i).contains(x, y)) {
                select(stickers.get(i));
                startDrag(x, y);
                return true;
            }
        }
        return false;
    }

    private void startDrag(float x, float y) {
        mode = DRAG;
        downPoint.set(x, y);
        downMatrix.set(current.getMatrix());
    }

    // Scaling and rotating go round the sticker's centre, by the change of the line (x0,y0)-(x1,y1).
    private void startTransform(float x0, float y0, float x1, float y1) {
        float[] middle = centreOf(current);
        centre.set(middle[0], middle[1]);
        downSpan = (float) Math.hypot(x1 - x0, y1 - y0);
        downAngle = angle(x0, y0, x1, y1);
        downMatrix.set(current.getMatrix());
    }

    private void moveGesture(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if (Math.hypot(x - downPoint.x, y - downPoint.y) > touchSlop) {
            moved = true;
        }
        if (mode == DRAG) {
            current.getMatrix().set(downMatrix);
            current.getMatrix().postTranslate(x - downPoint.x, y - downPoint.y);
        } else if (mode == ZOOM && event.getPointerCount() >= 2) {
            transform(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
        } else if (mode == ICON_SCALE) {
            transform(centre.x, centre.y, x, y);
        }
    }

    private void transform(float x0, float y0, float x1, float y1) {
        float span = (float) Math.hypot(x1 - x0, y1 - y0);
        // A span of almost nothing would shrink the sticker to a point that can't be touched.
        if (downSpan < 1 || span < 1) {
            return;
        }
        Matrix matrix = current.getMatrix();
        matrix.set(downMatrix);
        matrix.postScale(span / downSpan, span / downSpan, centre.x, centre.y);
        matrix.postRotate(angle(x0, y0, x1, y1) - downAngle, centre.x, centre.y);
    }

    private void endGesture(float x, float y) {
        if (mode == ICON_DELETE) {
            float[] c = corners(current);
            // Removed only if the finger is still on the icon, as for a button.
            if (onIcon(deleteIcon, c[0], c[1], x, y)) {
                stickers.remove(current);
                select(null);
            }
        } else if (mode == DRAG && !moved && current instanceof TextSticker && onTextClickListener != null) {
            onTextClickListener.onEditTextChangeListener((TextSticker) current);
        }
        mode = NONE;
    }

    private void select(Sticker sticker) {
        current = sticker;
        if (sticker != null) {
            currentWidth = sticker.getWidth();
            currentHeight = sticker.getHeight();
        }
    }

    // The sticker's corners on the view: left-top, right-top, right-bottom, left-bottom.
    private static float[] corners(Sticker sticker) {
        float w = sticker.getWidth();
        float h = sticker.getHeight();
        float[] points = {0, 0, w, 0, w, h, 0, h};
        sticker.getMatrix().mapPoints(points);
        return points;
    }

    private static float[] centreOf(Sticker sticker) {
        float[] point = {sticker.getWidth() / 2f, sticker.getHeight() / 2f};
        sticker.getMatrix().mapPoints(point);
        return point;
    }

    private static float angle(float x0, float y0, float x1, float y1) {
        return (float) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
    }

    private static void drawIcon(Canvas canvas, Drawable icon, float x, float y) {
        int halfWidth = icon.getIntrinsicWidth() / 2;
        int halfHeight = icon.getIntrinsicHeight() / 2;
        icon.setBounds(Math.round(x) - halfWidth, Math.round(y) - halfHeight,
                Math.round(x) + halfWidth, Math.round(y) + halfHeight);
        icon.draw(canvas);
    }

    // An icon is drawn centred on a corner; a touch within its radius hits it.
    private static boolean onIcon(Drawable icon, float iconX, float iconY, float x, float y) {
        float radius = Math.max(icon.getIntrinsicWidth(), icon.getIntrinsicHeight()) / 2f;
        return Math.hypot(x - iconX, y - iconY) <= radius;
    }
}
