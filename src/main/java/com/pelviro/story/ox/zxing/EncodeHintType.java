/*
 * Lists the keys callers may place in a Writer's hints map when encoding.
 */
package com.pelviro.story.ox.zxing;

public enum EncodeHintType {
    ERROR_CORRECTION, // 纠错级别
    CHARACTER_SET, // 字符集
    @Deprecated
    MIN_SIZE, // 兼容旧使用方式
    @Deprecated
    MAX_SIZE, // 兼容旧使用方式
    MARGIN, // 边距
    QR_VERSION,
    QR_MASK_PATTERN,
    GS1_FORMAT,
}
