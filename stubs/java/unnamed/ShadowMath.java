// Stand-in for the design library's shadow padding math (renamed internals, not public there).
package unnamed;

public final class ShadowMath {
    /** 1 - cos(45 degrees): how far a rounded corner leaves the edge of its box. */
    private static final double CORNER_FACTOR = 1 - Math.cos(Math.toRadians(45));
    /** Shadows fall downwards, so they need more room below and above than at the sides. */
    private static final float VERTICAL_FACTOR = 1.5f;

    private ShadowMath() {
    }

    public static float calculateHorizontalPadding(float shadowSize, float cornerRadius, boolean addPaddingForCorners) {
        return addPaddingForCorners ? (float) (shadowSize + CORNER_FACTOR * cornerRadius) : shadowSize;
    }

    public static float calculateVerticalPadding(float shadowSize, float cornerRadius, boolean addPaddingForCorners) {
        float padding = shadowSize * VERTICAL_FACTOR;
        return addPaddingForCorners ? (float) (padding + CORNER_FACTOR * cornerRadius) : padding;
    }
}
