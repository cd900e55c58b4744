package unnamed;

public class GlyphCodes {

    // private-use characters U+E400 to U+E405
    public static final int[] GLYPHS = {58368, 58369, 58370, 58371, 58372, 58373};
}
