/*
 * Holds three five-element int arrays as interface fields, which are implicitly public, static and
 * final references.
 */
package unnamed;

public interface PaletteConstants {
    int[] paletteDark = new int[]{
        7500402, 12040119, 14211288, 4079166, 5792879
    };
    
    int[] paletteLight = new int[]{
        1077504, 4821802, 16777215, 14810512, 12710306
    };
    
    int[] paletteWarm = new int[]{
        7565568, 12827409, 16777215, 16769446, 14211468
    };
}
