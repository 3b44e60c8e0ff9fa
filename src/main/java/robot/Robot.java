package robot;

/**
 * The stacking robot as a {@link control.Control} object sees it: one initialization, then single moves.
 *
 * Every move is validated by the implementation, which reports an error if the move cannot be honored.
 */
public interface Robot
{
  /**
   * Initialization, called once at the start of execution
   *
   * @param barHeights heights of the bars in columns 3 to 9, each 1 to 7
   * @param blockHeights heights of the blocks to stack on column 10, each 1 to 3
   * @param height initial height of the robot, 2 to 13
   * @param width initial width of the arm, 1 to 10
   * @param depth initial depth of the arm, 0 to 12 and less than the height
   */
  void init(int barHeights[], int blockHeights[], int height, int width, int depth);

  /**
   * Picks up the block directly under the arm.
   */
  void pick();

  /**
   * Drops the held block on top of the stack in column 10.
   */
  void drop();

  /**
   * Increases the width of the arm by one column.
   */
  void extend();

  /**
   * Decreases the width of the arm by one column.
   */
  void contract();

  /**
   * Increases the depth of the arm by one.
   */
  void lower();

  /**
   * Decreases the depth of the arm by one.
   */
  void raise();
}
