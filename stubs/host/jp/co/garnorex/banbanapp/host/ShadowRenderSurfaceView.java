// Stand-in for the display surface that a device gives a SurfaceView. Robolectric's holder has no
// Surface and no Canvas, so the game's render loop could not run; this holder gives a valid
// Surface and a Canvas over a Bitmap of the view's size.
package jp.co.garnorex.banbanapp.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.media.ImageReader;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSurfaceView;

@Implements(SurfaceView.class)
public class ShadowRenderSurfaceView extends ShadowSurfaceView {
    @RealObject
    private SurfaceView realView;
    private final RenderSurfaceHolder holder = new RenderSurfaceHolder();

    @Implementation
    @Override
    protected SurfaceHolder getHolder() {
        return holder;
    }

    private class RenderSurfaceHolder extends FakeSurfaceHolder {
        private final Surface surface = ImageReader.newInstance(1, 1, PixelFormat.RGBA_8888, 1).getSurface();
        private Bitmap bitmap;

        @Override
        public Surface getSurface() {
            return surface;
        }

        @Override
        public Canvas lockCanvas() {
            int width = Math.max(1, realView.getWidth());
            int height = Math.max(1, realView.getHeight());
            if (bitmap == null || bitmap.getWidth() != width || bitmap.getHeight() != height) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            return new Canvas(bitmap);
        }

        @Override
        public Canvas lockCanvas(Rect dirty) {
            return lockCanvas();
        }

        @Override
        public void unlockCanvasAndPost(Canvas canvas) {
        }

        @Override
        public Rect getSurfaceFrame() {
            return new Rect(0, 0, realView.getWidth(), realView.getHeight());
        }
    }
}
