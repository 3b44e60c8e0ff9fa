package control;

import robot.Robot;

/**
 * Controller that stacks every block on column 10 in the order one 1, one 2, one 3 per pass while each lasts.
 *
 * The robot is kept at its full height of 13, so the horizontal arm passes over every stack and only the depth and
 * width change. Before each move sideways the arm is raised just enough to clear every stack on the way.
 */
public class RobotControl implements Control
{
  /** Height of the robot, fixed at the maximum */
  private static final int HEIGHT = 13;

  /** The robot being controlled */
  private Robot robot;
  /** Current width of the arm */
  private int   width  = 1;
  /** Current depth of the arm */
  private int   depth  = 0;
  /** Height of the stack in each column, indexed by column 1 to 10 */
  private int   stacks[] = new int[11];

  /**
   * Initializes the robot and carries the blocks to column 10, computing every move from the given heights.
   *
   * @param robot the robot to operate
   * @param barHeights heights of the bars, one per column from column 3, at most seven are used
   * @param blockHeights heights of the blocks to stack
   */
  @Override
  public void control(Robot robot, int barHeights[], int blockHeights[])
  {
    this.robot = robot;
    robot.init(barHeights, blockHeights, HEIGHT, width, depth);

    int ones = 0, twos = 0, threes = 0;
    for( int h : blockHeights )
      if( h == 1 )
        ++ones;
      else if( h == 2 )
        ++twos;
      else
        ++threes;

    // Size 1 blocks stand in column 1, size 2 in column 2, and each size 3 block on a bar, from the leftmost.
    stacks[1] = ones;
    stacks[2] = twos * 2;
    for( int i = 0; i < Math.min(7, barHeights.length); ++i )
      stacks[i + 3] = barHeights[i] + (i < threes ? 3 : 0);

    // A carried 3 cannot pass a bar of 7 that still holds its 3, so the 3s are taken from the rightmost loaded bar.
    while( ones > 0 || twos > 0 || threes > 0 )
    {
      if( ones-- > 0 )
        carry(1, 1);
      if( twos-- > 0 )
        carry(2, 2);
      if( threes > 0 )
        carry(2 + threes--, 3);
    }
  }

  /**
   * Picks the top block of a column and drops it on column 10.
   *
   * @param column column holding the block
   * @param size height of the block
   */
  private void carry(int column, int size)
  {
    moveTo(column, 0);
    robot.pick();
    stacks[column] -= size;
    moveTo(10, size);
    robot.drop();
    stacks[10] += size;
  }

  /**
   * Raises the arm over every stack between here and the column, moves there and lowers the arm onto its stack.
   *
   * @param column the column to reach
   * @param held height of the held block, 0 if none
   */
  private void moveTo(int column, int held)
  {
    int top = 0;
    for( int c = Math.min(width, column); c <= Math.max(width, column); ++c )
      top = Math.max(top, stacks[c]);

    // The bottom of the hanging part, with any held block, is HEIGHT - 1 - depth - held.
    for( ; depth > HEIGHT - 1 - held - top; --depth )
      robot.raise();
    for( ; width < column; ++width )
      robot.extend();
    for( ; width > column; --width )
      robot.contract();
    for( ; depth < HEIGHT - 1 - held - stacks[column]; ++depth )
      robot.lower();
  }
}
