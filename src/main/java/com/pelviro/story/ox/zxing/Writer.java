/*
 * Declares one operation: encode contents into a BitMatrix of the given format and size, tuned by
 * hints.
 */
package com.pelviro.story.ox.zxing;

import com.pelviro.story.ox.zxing.common.BitMatrix;

import java.util.Map;

public interface Writer {

    BitMatrix encode(String contents,
                     BarcodeFormat format,
                     int width, int height,
                     Map<EncodeHintType, ?> hints) throws WriterException;

}
