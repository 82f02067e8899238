/*
 * Tests the TouchImageView held by a PhotoEditorView built in code and laid out at 400x400 in
 * setUp, reached through PhotoEditor for transforms and stickers. Each test sets a small bitmap
 * with one red pixel and follows that pixel through rotate, flip, pinch and crop to check how view
 * and picture coordinates relate. The touch helper builds events with every pointer at y = 200 and
 * time 0, sent straight to the TouchImageView.
 */
package com.calnoto.touchimage;

import static android.view.MotionEvent.ACTION_DOWN;
import static android.view.MotionEvent.ACTION_MOVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.calnoto.photoeditor.PhotoEditor;
import com.calnoto.photoeditor.PhotoEditorView;
import com.calnoto.photoeditor.TransformEnum;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

// Through PhotoEditor, as MainActivity uses it.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TouchImageViewTest {

    private PhotoEditorView view;
    private PhotoEditor editor;
    private TouchImageView tiv;

    @Before
    public void setUp() {
        // The one-argument constructor, as for a view made in code with no attributes.
        view = new PhotoEditorView(RuntimeEnvironment.getApplication());
        editor = new PhotoEditor.Builder(view.getContext(), view).build();
        int spec = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        view.measure(spec, spec);
        view.layout(0, 0, 400, 400);
        // Taken after layout, so its fit scale is known before any picture is set.
        tiv = view.getTouchImageView();
    }

    // A red pixel at (x, y).
    private static Bitmap picture(int w, int h, int x, int y) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.setPixel(x, y, Color.RED);
        return b;
    }

    // Pointers at (x, 200).
    private void touch(int action, float... xs) {
        int[] ids = new int[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            ids[i] = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 200;
        }
        // Uses the int[] pointer-id overload of obtain; the times are 0 because only positions
        // matter here.
        tiv.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, xs.length, ids, coords, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void transformOkSavesCancelRestores() {
        view.setImageBitmap(picture(40, 20, 0, 0));
        // OK: commit, merge, then back's saveTrasformation(false).
        tiv.saveMatrixBeforeTransform();
        // Turning clockwise makes the 40x20 picture 20x40 and moves the red (0,0) to (19,0).
        editor.transformImage(TransformEnum.ROTATE_RIGHT);
        tiv.saveTrasformation(true);
        editor.saveStickersToBitmap();
        tiv.saveTrasformation(false);
        Bitmap saved = tiv.getBitmap();
        assertEquals("20x40", saved.getWidth() + "x" + saved.getHeight());
        assertEquals(Color.RED, saved.getPixel(19, 0));
        // A flip mirrors it; Cancel undoes that.
        tiv.saveMatrixBeforeTransform();
        editor.transformImage(TransformEnum.FLIP_VERTICAL);
        // A vertical flip of the 40 px height sends (19,0) to (19,39).
        assertEquals(Color.RED, tiv.getBitmap().getPixel(19, 39));
        tiv.saveTrasformation(false);
        // Cancel puts back the very bitmap saved above, not an equal copy.
        assertSame(saved, ((BitmapDrawable) tiv.getDrawable()).getBitmap());
    }

    @Test
    public void pinchMapsViewToPicturePixels() {
        // Fitted at scale 2, 100 px bands; pinch x2 about (200, 200).
        view.setImageBitmap(picture(200, 100, 60, 10));
        touch(ACTION_DOWN, 150);
        // Second finger down, its index 1 shifted into the action.
        touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150, 250);
        touch(ACTION_MOVE, 100, 300);
        touch(ACTION_MOVE, 0, 400);
        // Total scale 4 (fit 2, pinch 2) with view (200,200) on picture centre (100,50): (100,100)
        // maps to 100 − 100/4 = 75 and 50 − 100/4 = 25.
        PointF p = tiv.transformCoordTouchToBitmap(100, 100, false);
        assertEquals(75f, p.x, 0.01f);
        assertEquals(25f, p.y, 0.01f);
        // A 4 px view span divided by scale 4 is 1 picture pixel.
        assertEquals(1f, tiv.transformScaleViewToScaleBitmap(4, 4, false).x, 0.01f);
        // Unclamped, y would be 50 + (−250)/4 = −12.5; with true it is held at 0.
        assertEquals(0f, tiv.transformCoordTouchToBitmap(0, -50, true).y, 0.01f);
        // x 50..150, y 0..100 are seen.
        Bitmap seen = tiv.getZoomedImageFromSource();
        assertEquals("100x100", seen.getWidth() + "x" + seen.getHeight());
        // Red (60,10) less the seen origin (50,0) gives (10,10).
        assertEquals(Color.RED, seen.getPixel(10, 10));
    }

    @Test
    public void viewMadeInCodeTakesImageAndSticker() {
        view.setImageBitmap(picture(40, 20, 0, 0));
        editor.addImageSticker(new BitmapDrawable(view.getResources(), picture(8, 8, 0, 0)));
        assertEquals(1, view.getStickersView().getStickerCount());
    }

    @Test
    public void tapAndDragReachListener() {
        view.setImageBitmap(picture(40, 20, 0, 0));
        // Index 0 counts touches, index 1 moves.
        int[] calls = new int[2];
        tiv.setOnTouchImageViewListener(new OnTouchImageViewListener() {
            @Override
            public void onMoveTIV() {
                calls[1]++;
            }

            @Override
            public void onTouchTIV() {
                calls[0]++;
            }
        });
        touch(ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_UP, 200);
        touch(ACTION_DOWN, 200);
        // Two touch sequences give two touch calls; only the 50 px drag counts as a move.
        touch(ACTION_MOVE, 250);
        assertEquals("2 touches, 1 move", calls[0] + " touches, " + calls[1] + " move");
    }
}
