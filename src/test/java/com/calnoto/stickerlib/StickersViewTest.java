/*
 * Drives PhotoEditor and its PhotoEditorView with synthetic touch events on a 400x400 layout under
 * Robolectric with native graphics, then reads pixels of the merged picture to check stickers,
 * crop, frames and colour filters, plus two ImageUtils helpers. JUnit builds a fresh instance per
 * test, so every test gets new views, and setUp lays them out before any picture is set. The send
 * helper advances one shared clock by 20 ms per event so each gesture's events arrive in time
 * order.
 */
package com.calnoto.stickerlib;

import static android.graphics.Color.*;
import static android.view.MotionEvent.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.view.*;
import android.widget.RelativeLayout;

import static com.calnoto.photoeditor.ImageUtils.*;

import com.calnoto.photoeditor.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.GraphicsMode;

// Through PhotoEditor on a 400x400 PhotoEditorView, as MainActivity joins them.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StickersViewTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final RelativeLayout parent = new RelativeLayout(context);
    private final PhotoEditorView view = new PhotoEditorView(context, null);
    private final PhotoEditor editor = new PhotoEditor.Builder(context, view).build();
    /**
     * Event time, raised 20 ms by each send.
     */
    private long time;

    @Before
    public void setUp() {
        // -1 is MATCH_PARENT on both sides, so the editor fills the 400x400 parent.
        parent.addView(view, new RelativeLayout.LayoutParams(-1, -1));
        layout();
        editor.setUnselectedAllStickersOnBackTouch(true);
    }

    @Test
    public void stickerIsMergedWhereItStood() {
        // An 800x800 picture in a 400x400 view is shown at half scale, which is why view positions
        // double below.
        setPicture(solid(800, 800, WHITE));
        // Without crop the save keeps the whole picture, so view positions map only through the 2x
        // scale.
        editor.setCropp(false);
        editor.addImageSticker(new BitmapDrawable(context.getResources(), solid(40, 40, RED)));
        // The drag starts on the new sticker at the view centre and moves it by (+100, -60).
        send(view, ACTION_DOWN, 200, 200);
        send(view, ACTION_MOVE, 300, 140);
        send(view, ACTION_UP, 300, 140);
        editor.saveStickersToBitmap();
        // Shown at half size: the sticker's centre (300,140) is (600,280), and it is 80 wide.
        Bitmap merged = picture();
        assertEquals(RED, merged.getPixel(600, 280));
        // 635 is 600 + 35, inside the sticker's 40 px half width; 645 lies past its right edge at
        // 640.
        assertEquals(RED, merged.getPixel(635, 280));
        assertEquals(WHITE, merged.getPixel(645, 280));
    }

    @Test
    public void tapOnTextReachesListenerAndTouchOffIsNotTaken() {
        // One-element array so the lambda can hand the sticker out.
        TextSticker[] tapped = new TextSticker[1];
        editor.setOnTextStickerListener(sticker -> tapped[0] = sticker);
        editor.addTextSticker(new TextStickerData("Hi", BLACK, Typeface.DEFAULT, "font"));
        send(view, ACTION_DOWN, 200, 200);
        send(view, ACTION_UP, 200, 200);
        assertSame(view.getStickersView().getStickers().get(0), tapped[0]);
        // (10,10) is far from the centred sticker; the stickers view must return false for it.
        assertFalse(send(view.getStickersView(), ACTION_DOWN, 10, 10));
    }

    @Test
    public void cropSavesVisiblePartOfZoomedView() {
        Bitmap photo = solid(400, 400, GREEN);
        // The red corner marks the picture's top-left pixel.
        photo.setPixel(0, 0, RED);
        setPicture(photo);
        // Fingers 100 apart spread to 250 round the centre: a zoom of 2.5.
        send(view, ACTION_DOWN, 150, 200);
        send(view, ACTION_POINTER_2_DOWN, 150, 200, 250, 200);
        // Eight moves keep the midpoint at 200 while the gap grows 110, 130 … 250, so the zoom
        // stays centred.
        for (int d = 55; d <= 125; d += 10) {
            send(view, ACTION_MOVE, 200 - d, 200, 200 + d, 200);
        }
        editor.setCropp(false);
        editor.saveStickersToBitmap();
        // Uncropped, the full picture is kept and the red corner is still at (0,0).
        assertEquals(RED, picture().getPixel(0, 0));
        editor.setCropp(true);
        editor.saveStickersToBitmap();
        // At zoom 2.5 about the centre only 400 / 2.5 = 160 px are seen, from 120 to 280, so the
        // cropped (0,0) comes from a green pixel.
        assertEquals(GREEN, picture().getPixel(0, 0));
    }

    @Test
    public void frameIsMergedOnTopAndCleaningRestoresView() {
        setPicture(solid(400, 400, GREEN));
        // Blue left half, clear right half; drawn 400x200.
        editor.addFrame(Bitmap.createBitmap(new int[]{BLUE, TRANSPARENT}, 2, 1, Bitmap.Config.ARGB_8888));
        // Laid out again so the frame's size applies before the merge.
        layout();
        editor.saveStickersToBitmap();
        // x = 5 falls in the blue half and x = 395 in the clear half, where green shows through; y
        // = 100 is inside the 200 px high frame.
        assertEquals(BLUE, picture().getPixel(5, 100));
        assertEquals(GREEN, picture().getPixel(395, 100));
        editor.cleanFrameView();
        layout();
        // With the frame gone and a new layout, the view has its full 400 px height again.
        assertEquals(400, view.getHeight());
    }

    @Test
    public void brightnessAndSaturationChangeAPixel() {
        setPicture(solid(400, 400, rgb(100, 150, 200)));
        // Brightness 50 adds 50 to each channel: (100, 150, 200) becomes (150, 200, 250).
        editor.setColorFilter(1f, 50, ColorFilterEnum.BRIGHTNESS);
        assertEquals(rgb(150, 200, 250), view.createBitmap().getPixel(200, 200));
        editor.setColorFilter(0f, 0, ColorFilterEnum.SATURATION);
        // Grey: 0.213 R + 0.715 G + 0.072 B.
        int grey = view.createBitmap().getPixel(200, 200);
        // 0.213·100 + 0.715·150 + 0.072·200 = 142.95, so the grey comes from the original colour:
        // the saturation filter replaced the brightness one.
        assertEquals(143, red(grey), 1);
        assertEquals(red(grey), blue(grey));
    }

    @Test
    public void adjustAngleWrapsOnceAndPixelPositionRounds() {
        // 360 is taken off once: 270 gives -90 and 600 gives 240, not a further -120.
        assertEquals(-90f, adjustAngle(270f), 0f);
        assertEquals(240f, adjustAngle(600f), 0f);
        // x = 0.25·800 = 200; width 0.126·800 = 100.8 rounds to 101; height 0.333·600 = 199.8
        // rounds to 200.
        PixelPosition p = getPixelPosition(0.25f, 0.5f, 0.126f, 0.333f, 800, 600);
        assertEquals(200, p.x);
        assertEquals(101, p.width);
        assertEquals(200, p.height);
    }

    private void layout() {
        int exactly = View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY);
        parent.measure(exactly, exactly);
        parent.layout(0, 0, 400, 400);
    }

    private void setPicture(Bitmap bitmap) {
        view.setImageBitmap(bitmap);
        layout();
    }

    private Bitmap picture() {
        return ((BitmapDrawable) view.getTouchImageView().getDrawable()).getBitmap();
    }

    private static Bitmap solid(int w, int h, int color) {
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    // One pointer per (x, y) pair.
    private boolean send(View target, int action, float... xy) {
        // xy.length / 2 pointers; an odd trailing value is dropped.
        PointerProperties[] ids = new PointerProperties[xy.length / 2];
        PointerCoords[] coords = new PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new PointerProperties();
            ids[i].id = i;
            coords[i] = new PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The return value tells whether the target took the event; pointer ids 0..n-1 keep each
        // finger apart across events.
        return target.dispatchTouchEvent(MotionEvent.obtain(0, time += 20, action, ids.length, ids, coords,
                0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
    }
}
