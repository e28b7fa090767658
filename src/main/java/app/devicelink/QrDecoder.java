package app.devicelink;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Map;

/** Reads a QR code's text from a camera frame's luminance (Y) plane, with ZXing. */
public final class QrDecoder {
    public QRCodeReader reader;
    public Map hints;

    /** The text of a QR code in the width x height frame, or null when none is found. */
    public String decode(byte[] luminance, int width, int height) {
        BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(
                new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false)));
        try {
            return reader.decode(bitmap, hints).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }
}
