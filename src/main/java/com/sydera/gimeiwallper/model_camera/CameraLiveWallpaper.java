package com.sydera.gimeiwallper.model_camera;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Live wallpaper that shows the back camera's preview, so the home screen looks see-through. The
 * camera is held only while the wallpaper is visible.
 */
public class CameraLiveWallpaper extends WallpaperService {

    /**
     * Opens the system live-wallpaper picker with this wallpaper preselected.
     */
    public static void setCameraLiveWallpaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                new ComponentName(context, CameraLiveWallpaper.class));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public Engine onCreateEngine() {
        return new CameraEngine();
    }

    class CameraEngine extends Engine {
        private Camera camera;

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (visible) {
                startPreview();
            } else {
                stopPreview();
            }
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            if (isVisible()) {
                stopPreview();
                startPreview();
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
            super.onSurfaceDestroyed(holder);
            stopPreview();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopPreview();
        }

        private void startPreview() {
            if (camera != null) return;
            try {
                camera = Camera.open();
                if (camera == null) return; // no back camera
                // The sensor is landscape; the home screen is portrait.
                camera.setDisplayOrientation(90);
                camera.setPreviewDisplay(getSurfaceHolder());
                camera.startPreview();
            } catch (IOException | RuntimeException e) {
                // The camera is missing, busy or not permitted: the wallpaper stays blank.
                e.printStackTrace();
                stopPreview();
            }
        }

        private void stopPreview() {
            if (camera != null) {
                camera.stopPreview();
                camera.release();
                camera = null;
            }
        }
    }
}
