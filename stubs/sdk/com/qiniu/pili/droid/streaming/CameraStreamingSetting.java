// Stand-in for Qiniu PILI streaming's camera settings; the cameras are the device's own
// (android.hardware.Camera), so a run or test decides which exist.
package com.qiniu.pili.droid.streaming;

import android.hardware.Camera;

/**
 * Holds camera choices through setters that store each value and return this so calls can be
 * chained; only the static camera queries act, asking android.hardware.Camera about the device's
 * own cameras. cameraIndexOf gives -1 for a facing the device lacks, and hasCameraFacing reports
 * that as false.
 */
public class CameraStreamingSetting {

    /** Ordinal = index of the camera on the device (back 0, front 1, a third 2). */
    public enum CAMERA_FACING_ID {
        CAMERA_FACING_BACK,
        CAMERA_FACING_FRONT,
        CAMERA_FACING_3RD
    }

    public enum PREVIEW_SIZE_LEVEL {
        MEDIUM
    }

    public enum PREVIEW_SIZE_RATIO {
        RATIO_16_9
    }

    public enum VIDEO_FILTER_TYPE {
        VIDEO_FILTER_BEAUTY,
        VIDEO_FILTER_NONE
    }

    public static class FaceBeautySetting {
        public float beautyLevel;
        public float whiten;
        public float redden;

        public FaceBeautySetting(float beautyLevel, float whiten, float redden) {
            this.beautyLevel = beautyLevel;
            this.whiten = whiten;
            this.redden = redden;
        }
    }

    private int cameraId;
    private boolean continuousFocusModeEnabled;
    private boolean recordingHint;
    CAMERA_FACING_ID cameraFacingId = CAMERA_FACING_ID.CAMERA_FACING_BACK;
    private int resetTouchFocusDelayInMs;
    private PREVIEW_SIZE_LEVEL previewSizeLevel;
    private PREVIEW_SIZE_RATIO previewSizeRatio;
    private boolean builtInFaceBeautyEnabled;
    private FaceBeautySetting faceBeautySetting = new FaceBeautySetting(0f, 0f, 0f);
    private VIDEO_FILTER_TYPE videoFilter = VIDEO_FILTER_TYPE.VIDEO_FILTER_NONE;

    public static int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    public static boolean hasCameraFacing(CAMERA_FACING_ID id) {
        return cameraIndexOf(id) >= 0;
    }

    /** The device's camera index for the facing, or -1 when the device has none. */
    static int cameraIndexOf(CAMERA_FACING_ID id) {
        int count = Camera.getNumberOfCameras();
        if (id == CAMERA_FACING_ID.CAMERA_FACING_3RD) {
            return count > 2 ? 2 : -1;
        }
        int facing = id == CAMERA_FACING_ID.CAMERA_FACING_FRONT
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < count; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public CameraStreamingSetting setCameraId(int cameraId) {
        this.cameraId = cameraId;
        return this;
    }

    public CameraStreamingSetting setContinuousFocusModeEnabled(boolean enabled) {
        continuousFocusModeEnabled = enabled;
        return this;
    }

    public CameraStreamingSetting setRecordingHint(boolean hint) {
        recordingHint = hint;
        return this;
    }

    public CameraStreamingSetting setCameraFacingId(CAMERA_FACING_ID id) {
        cameraFacingId = id;
        return this;
    }

    public CameraStreamingSetting setResetTouchFocusDelayInMs(int delayMs) {
        resetTouchFocusDelayInMs = delayMs;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeLevel(PREVIEW_SIZE_LEVEL level) {
        previewSizeLevel = level;
        return this;
    }

    public CameraStreamingSetting setCameraPrvSizeRatio(PREVIEW_SIZE_RATIO ratio) {
        previewSizeRatio = ratio;
        return this;
    }

    public CameraStreamingSetting setBuiltInFaceBeautyEnabled(boolean enabled) {
        builtInFaceBeautyEnabled = enabled;
        return this;
    }

    public CameraStreamingSetting setFaceBeautySetting(FaceBeautySetting setting) {
        faceBeautySetting = setting;
        return this;
    }

    public CameraStreamingSetting setVideoFilter(VIDEO_FILTER_TYPE filter) {
        videoFilter = filter;
        return this;
    }

    public FaceBeautySetting getFaceBeautySetting() {
        return faceBeautySetting;
    }
}
