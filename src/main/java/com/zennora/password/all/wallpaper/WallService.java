/*
 * Provides a live wallpaper engine that fills its whole surface with black and, while visible,
 * repaints every 500 ms through a Handler loop. Visibility changes start or stop that loop.
 * Surface destruction and engine teardown both clear the visible flag and the pending callbacks,
 * so no draw stays queued after the surface is gone.
 */
package com.zennora.password.all.wallpaper;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

public class WallService extends WallpaperService {

    @Override
    public WallpaperService.Engine onCreateEngine() {
        return new WallEngine();
    }

    private class WallEngine extends WallpaperService.Engine {

        private boolean visible = false;
        private final Handler handler = new Handler();
        /**
         * draw posts this task again, which forms the repeat loop.
         */
        private final Runnable drawTask = new Runnable() {
            @Override
            public void run() {
                draw();
            }
        };

        WallEngine() {
        }

        void draw() {
            SurfaceHolder holder = getSurfaceHolder();
            Canvas c = null;
            try {
                c = holder.lockCanvas();
                // lockCanvas can return null while the surface is not ready; in that case nothing
                // is painted, but the loop still reschedules.
                if (c != null) {
                    Paint paint = new Paint();
                    paint.setColor(Color.BLACK);
                    c.drawRect(0, 0, c.getWidth(), c.getHeight(), paint);
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
            // Removing before posting keeps at most one draw pending, even when draw is also
            // called directly from the visibility or surface callbacks.
            handler.removeCallbacks(drawTask);
            if (visible) {
                handler.postDelayed(drawTask, 500);
            }
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                draw();
            } else {
                handler.removeCallbacks(drawTask);
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Repaints at the new size and, if the wallpaper is visible, restarts the 500 ms timer
            // from now.
            draw();
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            visible = false;
            handler.removeCallbacks(drawTask);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            visible = false;
            handler.removeCallbacks(drawTask);
        }
    }
}
