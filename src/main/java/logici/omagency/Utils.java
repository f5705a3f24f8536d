/*
 * Builds one ESC/POS raster-image command for the printer from an Android Bitmap: an eight-byte
 * header followed by one bit for each pixel, row by row.
 */
package logici.omagency;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class Utils {

    /**
     * Turns the bitmap into an ESC/POS raster image (GS v 0): one bit a pixel, dark pixels set,
     * rows padded to whole bytes.
     */
    public static byte[] decodeBitmap(Bitmap bmp) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();
        // Rounds the width up to whole bytes; a 100-pixel row needs (100+7)/8 = 13 bytes, and the
        // last 4 bits of each row stay clear.
        int bytesPerRow = (width + 7) / 8;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x1D);
        out.write(0x76);
        out.write(0x30);
        out.write(0);
        // Sizes are written low byte first; a height of 300 writes 44, then 1.
        out.write(bytesPerRow % 256);
        out.write(bytesPerRow / 256);
        out.write(height % 256);
        out.write(height / 256);
        for (int y = 0; y < height; y++) {
            for (int b = 0; b < bytesPerRow; b++) {
                int slice = 0;
                for (int bit = 0; bit < 8; bit++) {
                    int x = b * 8 + bit;
                    if (x < width) {
                        int pixel = bmp.getPixel(x, y);
                        // Weighted grey in 0..255; pure red gives 255*299/1000 = 76, which is
                        // below 128 and so prints dark.
                        int grey = (Color.red(pixel) * 299 + Color.green(pixel) * 587 + Color.blue(pixel) * 114) / 1000;
                        if (grey < 128) {
                            // The leftmost pixel of each group of eight goes into the high bit.
                            slice |= 0x80 >> bit;
                        }
                    }
                }
                out.write(slice);
            }
        }
        return out.toByteArray();
    }
}
