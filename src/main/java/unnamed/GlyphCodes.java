package unnamed;

/**
 * Shared constant table; the class defines no methods or state.
 */
public class GlyphCodes {

    // image entries of the six trading cards
    public static final int[] GLYPHS = {58368, 58369, 58370, 58371, 58372, 58373};
}
