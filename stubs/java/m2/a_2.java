// Stand-in for R8's name of ZXing's BarcodeFormat: hands the constant on to ZXing.
package m2;

import com.google.zxing.BarcodeFormat;

public final class a_2 {
    public static final BarcodeFormat QR_CODE = BarcodeFormat.QR_CODE;

    private a_2() {
    }
}
