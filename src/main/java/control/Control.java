package control;

import robot.Robot;

/**
 * A controller that solves the stacking problem with the robot it is handed.
 */
public interface Control
{
  /**
   * Initializes the robot and moves every block onto column 10.
   *
   * @param robot the robot to operate
   * @param barHeights heights of the bars, one per column from column 3
   * @param blockHeights heights of the blocks to stack
   */
  void control(Robot robot, int barHeights[], int blockHeights[]);
}
