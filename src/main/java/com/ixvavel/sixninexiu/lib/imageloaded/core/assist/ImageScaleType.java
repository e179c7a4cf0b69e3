package com.ixvavel.sixninexiu.lib.imageloaded.core.assist;

/**
 * 图片解码时的缩放方式（与 Universal Image Loader 的同名取值一一对应）。
 */
public enum ImageScaleType {
    NONE,
    NONE_SAFE,
    IN_SAMPLE_POWER_OF_2,
    /** 按整数倍缩小到不小于目标 View 的尺寸 */
    IN_SAMPLE_INT,
    EXACTLY,
    EXACTLY_STRETCHED;

    public com.nostra13.universalimageloader.core.assist.ImageScaleType toUil() {
        return com.nostra13.universalimageloader.core.assist.ImageScaleType.valueOf(name());
    }
}
