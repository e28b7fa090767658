package app.welralio.ui;

import androidx.core.graphics.ColorUtils;

/** Colour helpers: alpha, mixing, letter-avatar colours and text that reads on a colour. */
public final class ContrastColors {
    /** Avatar fills, picked by the hash of the name. */
    private static final int[] AVATAR_COLORS = {
        0xFF6546C5, 0xFF2E7D6B, 0xFFB3541E, 0xFF1F6FB2, 0xFF8E3B8A, 0xFF5B6B1F, 0xFFA33A4A, 0xFF3F51B5
    };

    private ContrastColors() {
    }

    /** The colour with its alpha set to the given value (0 to 255). */
    public static int withAlpha(int color, int alpha) {
        return ColorUtils.setAlphaComponent(color, alpha);
    }

    public static int setAlphaComponent(int color, int alpha) {
        return withAlpha(color, alpha);
    }

    /** The mix of the two colours, ratio 0 giving the first and 1 the second. */
    public static int blendColors(int color1, int color2, float ratio) {
        return ColorUtils.blendARGB(color1, color2, ratio);
    }

    /** The same fill for the same name, every time. */
    public static int avatarColor(String name) {
        int hash = name == null ? 0 : name.hashCode();
        return AVATAR_COLORS[Math.floorMod(hash, AVATAR_COLORS.length)];
    }

    /** Black or white, whichever reads better on the colour. */
    public static int contrastingColor(int color) {
        return ColorUtils.calculateLuminance(color | 0xFF000000) > 0.5 ? 0xFF000000 : 0xFFFFFFFF;
    }
}
