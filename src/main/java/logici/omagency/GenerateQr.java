/*
 * Encodes a string as a QR code bitmap through ZXing and the journeyapps encoder, and returns null
 * when ZXing cannot encode it.
 */
package logici.omagency;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.journeyapps.barcodescanner.BarcodeEncoder;

public class GenerateQr  {


    public Bitmap Generate(String token)
    {
        MultiFormatWriter multiFormatWriter = new MultiFormatWriter();

        try {

                // The matrix is 350 pixels wide by 250 high, so the bitmap keeps those dimensions.
                BitMatrix bitMatrix = multiFormatWriter.encode(token, BarcodeFormat.QR_CODE, 350, 250);
                BarcodeEncoder barcodeEncoder = new BarcodeEncoder();
                return barcodeEncoder.createBitmap(bitMatrix);


            }

        catch (WriterException e){
                 // Only WriterException is caught, so callers must check for a null bitmap.
                 return null;
            }


        }

        }
