/*
 * Holds the app's colour constants and accessors that choose between a dark value and a light
 * alternative. The static fields are parsed once and then stay fixed. The accessors go through
 * pick, which reads the volatile paletteEnabled flag on every call, so flipping the flag changes
 * what later calls return without rebuilding anything. The remaining methods and fields forward to
 * those accessors or copy the constants under other names, so several names lead to one colour,
 * and some flag-aware method names match fixed field names.
 */
package app.welralio.ui;

import android.graphics.Color;

public abstract class Palette {
    /**
     * black and white have field initializers that run, in textual order, before the static block.
     * That block reads white for onPrimary and black for onBackground.
     */
    public static final int black = Color.parseColor("#16161C");
    public static final int white = Color.parseColor("#FFFFFF");
    public static final int[] gradientColors;
    public static final int[] surfaceGradient;
    public static final int[] primaryGradient;
    public static final int surfaceHighest;
    public static final int surfaceHigh;
    public static final int surfaceMid;
    public static final int surfaceDark;
    public static final int surfaceLowest;
    public static final int onSurfaceBright;
    public static final int onSurfaceSoft;
    public static final int onSurfaceMuted;
    public static final int outline;
    public static final int outlineMuted;
    public static final int outlineVariant;
    public static final int primary;
    public static final int primaryLight;
    public static final int primaryLightAlt;
    public static final int primaryDark;
    public static final int primaryContainer;
    public static final int primaryContainerDark;
    public static final int onPrimary;
    public static final int secondary;
    public static final int tertiary;
    public static final int success;
    public static final int error;
    public static final int warning;
    public static final int surfaceVariant;
    public static final int onBackground;
    public static final int link;

    /**
     * When true, each accessor returns its light hex value; when false, it returns the dark
     * constant. Being volatile, a write from one thread is seen by the next read on any other.
     */
    public static volatile boolean paletteEnabled = false;

    static {
        surfaceDark = Color.parseColor("#0D0E12");
        int surfaceDarkEnd = surfaceDark;
        // Both stops hold the same colour, so a gradient built from this array is uniform;
        // surfaceGradient below follows the same pattern.
        gradientColors = new int[]{surfaceDark, surfaceDarkEnd};
        surfaceMid = Color.parseColor("#191A22");
        int surfaceMidEnd = surfaceMid;
        surfaceGradient = new int[]{surfaceMid, surfaceMidEnd};
        primary = Color.parseColor("#491CFF");
        primaryDark = Color.parseColor("#3614BD");
        int primaryStart = Color.parseColor("#491CFF");
        int primaryEnd = Color.parseColor("#491CFF");
        // The three stops all parse from the same hex value. primary must be assigned above, since
        // the array copies its current value.
        primaryGradient = new int[]{primaryStart, primary, primaryEnd};
        surfaceHigh = Color.parseColor("#20212C");
        surfaceHighest = Color.parseColor("#22232E");
        surfaceLowest = Color.parseColor("#131314");
        onSurfaceBright = Color.parseColor("#F5F5F7");
        onSurfaceMuted = Color.parseColor("#AAAAB8");
        onSurfaceSoft = Color.parseColor("#9999AA");
        outline = Color.parseColor("#757587");
        outlineMuted = Color.parseColor("#8E918F");
        outlineVariant = Color.parseColor("#30313F");
        primaryContainer = Color.parseColor("#2C234B");
        primaryContainerDark = Color.parseColor("#2C234B");
        // onPrimary and onBackground copy white and black, which are already set by their field
        // initializers.
        onPrimary = white;
        secondary = Color.parseColor("#B8A4FF");
        tertiary = Color.parseColor("#B8A4FF");
        success = Color.parseColor("#9CE5C6");
        error = Color.parseColor("#FFAFB6");
        warning = Color.parseColor("#F3CB92");
        surfaceVariant = Color.parseColor("#20212C");
        onBackground = black;
        link = Color.parseColor("#2AABEE");
        primaryLight = Color.parseColor("#B8A4FF");
        primaryLightAlt = Color.parseColor("#B8A4FF");
    }

    /**
     * Returns color unchanged when the flag is off; otherwise it parses lightColor, which must be
     * a format Color.parseColor accepts or it throws IllegalArgumentException. For example,
     * backgroundText() gives onSurfaceBright normally and the parsed "#211E2B" when enabled.
     */
    public static int pick(int color, String lightColor) {
        return paletteEnabled ? Color.parseColor(lightColor) : color;
    }

    public static int backgroundText() {
        return pick(onSurfaceBright, "#211E2B");
    }
    public static int surfaceInverse() {
        // The dark value is parsed on every call here, whereas the other accessors reuse a
        // constant.
        return pick(Color.parseColor("#D1D1DE"), "#4A4358");
    }
    public static int surfaceVariantText() {
        return pick(surfaceHigh, "#E2DFE9");
    }
    public static int onSurfaceText() {
        return pick(surfaceMid, "#F0EFF3");
    }
    public static int onSurfaceVariantDark() {
        return pick(surfaceDark, "#E6E5EA");
    }

    public static int outlineText() {
        return pick(outline, "#746A85");
    }
    public static int outlineVariantText() {
        return pick(outlineVariant, "#D2CEDC");
    }

    public static int mutedText() {
        return pick(onSurfaceSoft, "#4A4358");
    }
    public static int subtleText() {
        return pick(onSurfaceMuted, "#4A4358");
    }

    public static int primaryText() {
        return pick(primary, "#6546C5");
    }
    public static int secondaryText() {
        return pick(primaryLight, "#573583");
    }
    public static int tertiaryText() {
        return pick(secondary, "#573583");
    }
    public static int tertiaryContainerText() {
        return pick(tertiary, "#573583");
    }
    public static int onPrimaryContainer() {
        return pick(primaryContainer, "#DBD4E9");
    }

    public static int successText() {
        return pick(success, "#225540");
    }
    public static int errorText() {
        return pick(error, "#882C40");
    }
    public static int warningText() {
        return pick(warning, "#6B4618");
    }

    // The region globe's names (RegionMapView.kt) for the colours above.
    public static int background() { return onSurfaceVariantDark(); }
    public static int surface() { return surfaceVariantText(); }
    public static int selectedSurface() { return onPrimaryContainer(); }
    public static int onSurface() { return backgroundText(); }
    public static int muted() { return mutedText(); }
    public static int accent() { return tertiaryText(); }
    /**
     * outline() is a method and outline is a field; Java keeps methods and fields in separate
     * namespaces, so both names coexist.
     */
    public static int outline() { return outlineText(); }
    public static int success() { return successText(); }
    public static int error() { return errorText(); }
    public static int warning() { return warningText(); }
    // The dark scheme's fixed colours (the guide's preview of the dark appearance).
    public static final int darkBackground = surfaceDark;
    public static final int darkSurface = surfaceMid;
    public static final int darkText = onSurfaceBright;
    public static final int darkMutedText = onSurfaceSoft;
    /**
     * These fixed copies keep their dark values whatever paletteEnabled says, unlike the accessors
     * above.
     */
    public static final int darkAccent = primary;
    public static final int darkSelectedTab = primaryLight;
    /** The dark scheme's body panels. */
    public static final int body = surfaceHigh;

    // The same colours under the names other callers use.
    public static int getBackgroundText() { return backgroundText(); }
    public static int getSurfaceVariantText() { return surfaceVariantText(); }
    public static int getOnSurfaceText() { return onSurfaceText(); }
    public static int getOutlineVariantText() { return outlineVariantText(); }
    /**
     * Returns the flag-aware outlineVariantText(), not the fixed outlineVariant field.
     */
    public static int getOutlineVariant() { return outlineVariantText(); }
    public static int getMutedText() { return mutedText(); }
    public static int getSubtleText() { return subtleText(); }
    public static int getPrimaryText() { return primaryText(); }
    public static int getOnPrimaryContainer() { return onPrimaryContainer(); }
    public static int getErrorText() { return errorText(); }
    /**
     * surfaceHigh() is the flag-aware surfaceVariantText(), while the field surfaceHigh stays the
     * fixed dark constant.
     */
    public static int surfaceHigh() { return surfaceVariantText(); }
    public static int headingText() { return backgroundText(); }
    public static int titleText() { return backgroundText(); }
    /**
     * Follows backgroundText, not primaryText.
     */
    public static int primaryTextColor() { return backgroundText(); }
    public static int bodyText() { return subtleText(); }
    public static int secondaryTextColor() { return mutedText(); }
    public static int captionText() { return mutedText(); }
    public static int cardColor() { return surfaceVariantText(); }
    public static int dividerColor() { return outlineVariantText(); }
    public static int borderColor() { return outlineText(); }
}
