/*
 * Entity subclass that starts with all four resources at zero.
 */
package become.game.medievalconquest.entities;

public class Player extends Entity {

    public Player() {
        gold = 0;
        food = 0;
        wood = 0;
        stone = 0;
    }
}
