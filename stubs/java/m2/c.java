// Stand-in for R8's name of ZXing's DecodeHintType: hands each constant on to ZXing.
package m2;

import com.google.zxing.DecodeHintType;

public final class c {
    public static final DecodeHintType POSSIBLE_FORMATS = DecodeHintType.POSSIBLE_FORMATS;
    public static final DecodeHintType CHARACTER_SET = DecodeHintType.CHARACTER_SET;

    private c() {
    }
}
