/*
 * Holds one slot's animation player, solved flag and x, y position.
 */
package unnamed;

public class PuzzleSlot {

    public AnimationPlayer data = new AnimationPlayer();
    public boolean solved;
    public int x;
    public int y;
}
