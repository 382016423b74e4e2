// Stand-in for the device's screen under Robolectric, which gives a SurfaceView no surface: the
// holder keeps its callbacks, locks a Canvas over a Bitmap of the view's size, and the surface is
// created when the view is attached to its window and destroyed when it is detached.
// Registered for every Robolectric run in src/test/resources/robolectric.properties.
package device;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

@Implements(SurfaceView.class)
public class ShadowScreenSurfaceView extends ShadowSurfaceView {

    @RealObject
    private SurfaceView view;

    private final Screen screen = new Screen();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return screen;
    }

    @Implementation
    @Override
    protected void onAttachedToWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks()))
            callback.surfaceCreated(screen);
    }

    @Implementation
    protected void onDetachedFromWindow() {
        for (SurfaceHolder.Callback callback : new ArrayList<>(screen.getCallbacks()))
            callback.surfaceDestroyed(screen);
    }

    /** A copy of what the screen shows now, or null before the first frame. */
    public Bitmap frame() {
        screen.lock.lock();
        try {
            return screen.bitmap == null ? null : screen.bitmap.copy(Bitmap.Config.ARGB_8888, false);
        } finally {
            screen.lock.unlock();
        }
    }

    private class Screen extends FakeSurfaceHolder {
        private final ReentrantLock lock = new ReentrantLock();
        private Bitmap bitmap;

        @Override
        public Canvas lockCanvas() {
            return lockCanvas(null);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            int width = view.getWidth();
            int height = view.getHeight();
            if (width <= 0 || height <= 0)
                return null;
            lock.lock();
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height)
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return new Canvas(bitmap);
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
            lock.unlock();
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, view.getWidth(), view.getHeight());
        }
    }
}
