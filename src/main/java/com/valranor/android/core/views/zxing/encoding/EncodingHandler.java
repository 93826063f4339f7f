/*
 * Turns a string into a square QR code bitmap. ZXing encodes the content as UTF-8 into a bit
 * matrix, and every set module becomes an opaque black pixel in an ARGB_8888 bitmap while unset
 * modules stay transparent.
 */
package com.valranor.android.core.views.zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Hashtable;

public final class EncodingHandler {

    private static final int BLACK = 0xff000000;

    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param widthPix  图片宽度
     * @return          生成指定内容的二维码bitmap
     */
    public static Bitmap createQRCode(String content, int widthPix) throws WriterException {
        Hashtable<EncodeHintType, String> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // Both target dimensions are widthPix, but the bitmap below is sized from the matrix the
        // writer returns rather than from widthPix.
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE, widthPix, widthPix, hints);
        int matrixWidth = matrix.getWidth();
        int matrixHeight = matrix.getHeight();
        // The array starts all zero, which is fully transparent, so only set modules need writing.
        // Indexing is row-major: row 2, column 3 of a 100-wide matrix lands at 203.
        int[] pixes = new int[matrixWidth * matrixHeight];
        for (int row = 0; row < matrixHeight; row++) {
            for (int column = 0; column < matrixWidth; column++) {
                if (matrix.get(column, row))
                {
                    pixes[row * matrixWidth + column] = BLACK;
                }
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixes, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
    }
}
