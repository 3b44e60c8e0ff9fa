package robot;

import control.Control;
import control.RobotControl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

/**
 * This class implements the functionality of the stacking robot that you will control.
 *
 * The implementation performs validation of the requests made by calling the Robot interface methods and reports an
 * error if a request cannot be honored.
 *
 * A constructor cannot be called by a client since the constructor is private. Instead, the main program constructs
 * the robot and its window, connects a {@link Control} object to it and requests that the robot solve the stacking
 * problem specified in the command line arguments (or via the default values).
 *
 * Note that the number of moves indicated at the end of the program is just for reference.
 */
public class RobotImpl extends JPanel implements ActionListener, Robot
{
  /** Initialization flag */
  private boolean          initialized     = false;

  /** Array of source bar heights from init() call */
  private int              barHeights[];
  /** Array of block heights from init() call, also holds the destination column as blocks are dropped */
  private int              blockHeights[];

  /** Size 1 source blocks, extracted from blockHeights in init() */
  private int              sourceOneBlocks[];
  /** Size 2 source blocks, extracted from blockHeights in init() */
  private int              sourceTwoBlocks[];
  /** Size 3 flags on source bars, extracted from blockHeights in init() - bars without a block are zero entries */
  private int              tallBarFlags[];

  /** Height of the robot arm, initially passed in via init() */
  private int              armHeight       = 2;
  /** Width of the robot arm, initially passed in via init() */
  private int              armWidth        = 1;
  /** Depth of the robot arm, initially passed in via init() */
  private int              armDepth        = 0;
  /** Initial state of the robot, not holding a block */
  private boolean          holding         = false;

  /** Number of blocks in the destination column stack */
  private int              destCount;
  /** Number of blocks in first source column */
  private int              sourceOneCount;
  /** Number of blocks in second source column */
  private int              sourceTwoCount;

  /** Total height of the blocks in the destination column */
  private int              destHeightSum;
  /** Total height of the blocks in the first source column */
  private int              sourceOneHeightSum;
  /** Total height of the blocks in the second source column */
  private int              sourceTwoHeightSum;

  /** Speed index - determines duration between each move - initial speed is 5 */
  private int              speedIndex      = 5;
  /** Total number of moves, shown on the display */
  private int              moveCount       =  0;
  /** Height of the block held by the robot - 0 if holding is false */
  private int              heldHeight      =  0;
  /** Total number of errors, initially 0 */
  private int              errorCount      =  0;
  /** Flag to disable error message dialog, set via the dismiss all errors dialog button */
  private boolean          dismissAllErrors= false;
  /** Flag to indicate if the destination column has been reported to the console */
  private boolean          destReported    = false;

  /** This array is a sorted version of the blockHeights array, for reference at the end of execution */
  private int              sortedSolution[];
  /** This array indicates the order that the blocks should have appeared, for reference at the end of execution */
  private int              orderedSolution[];

  /** Main window of the application */
  private static JFrame    frame;

  /** Keyboard dispatcher driving the robot, removed while an error dialog is shown */
  private KeyEventDispatcher keyDispatcher;

  /**
   * Initialization, called once at the start of execution by Control objects
   * 
   * Calling it more than once is an error. All initial values must be validated, and an error reported if they are
   * invalid.
   */
  public void init(int barHeights[], int blockHeights[], int armHeight, int armWidth, int armDepth)
  {
    // A second call is rejected, so the block arrays and counts are set up only once.
    if( initialized )
      fatalError("Robot.init() cannot be called more than once", "Multiple Inits");

    // fatalError exits the program, so nothing below ever sees a null array.
    if( barHeights == null || blockHeights == null )
      fatalError("The call to Robot.init() must supply bar and block height arrays", "Invalid call to Robot.init()");

    // The arm values are stored before validation because validateParameters reads the fields, not
    // these arguments.
    this.armHeight       = armHeight;
    this.armWidth        = armWidth;
    this.armDepth        = armDepth;

    // keep at most the first seven bar heights
    this.barHeights      = Arrays.copyOf(barHeights, Math.min(7, barHeights.length));
    // size 3 blocks sit on top of the bars and add to their effective height
    this.tallBarFlags    = new int[this.barHeights.length];
    // This is a private copy because drop() overwrites it from the front as the destination
    // column. The caller's array stays as it was.
    this.blockHeights    = Arrays.copyOf(blockHeights, blockHeights.length);
    // temporarily holds the number of blocks, used to size the source arrays
    this.destCount       = this.blockHeights.length;

    // Both arrays are sized to the total block count, so they fit even if every block has the same
    // size.
    this.sourceOneBlocks = new int[this.destCount];
    this.sourceTwoBlocks = new int[this.destCount];

    // This exits on any invalid value. The sorting below therefore sees only heights 1 to 3, and
    // never more size 3 blocks than bars.
    validateParameters();

    // Size 3 blocks are placed on bars from the leftmost. For example, two 3s on three bars give
    // flags {1,1,0}.
    int threeCount = 0;
    for( int h : blockHeights )
    {
      switch(h)
      {
        case 1:
          sourceOneBlocks[sourceOneCount++] = h;
          break;
        case 2:
          sourceTwoBlocks[sourceTwoCount++] = h;
          break;
        case 3:
          tallBarFlags[threeCount++] = 1;
          break;
      }
    }

    // Sorted reference. For example, blocks {3,1,2,1} give [1,1,2,3].
    sortedSolution = blockHeights.clone();
    Arrays.sort(sortedSolution);

    orderedSolution = new int[blockHeights.length];
    // Round-robin reference, one 1, one 2, one 3 per pass; the same blocks give [1,2,3,1]. The
    // post-decrements let exhausted counters go negative harmlessly. The counts add up to the
    // array length, so every pass places at least one block and the loop ends.
    for( int idx = 0, ones = sourceOneCount, twos = sourceTwoCount, threes = threeCount; idx < orderedSolution.length;  )
    {
      if( ones-- > 0 )
        orderedSolution[idx++] = 1;
      if( twos-- > 0 )
        orderedSolution[idx++] = 2;
      if( threes-- > 0 )
        orderedSolution[idx++] = 3;
    }

    // The destination starts empty. From here on, blockHeights is reused from index 0 as the
    // destination column.
    destCount   = 0;
    initialized = true;

    // bring the window to the front
    frame.setVisible(true);
    // Turning always-on-top on and then off raises the window without keeping it above other
    // windows.
    frame.setAlwaysOnTop(true);
    frame.setAlwaysOnTop(false);
    frame.repaint();
  }

  /**
   * Gathers up all errors in the parameters and, if any are found, displays all the errors and exits.
   */
  private void validateParameters()
  {
    // Every problem is collected so that one dialog lists them all.
    List<String> reasons = new ArrayList<String>();

    if( barHeights.length == 0 )
      reasons.add("The barHeights array cannot be empty");

    for( int bar:barHeights )
      if( bar <= 0 || bar > 7 )
        reasons.add(String.format("Illegal Bar Height %d, Min is %d, Max is %d", bar, 1, 7));

    // A blank entry separates the bar errors from the block errors in the dialog.
    if( ! reasons.isEmpty() )
      reasons.add("\n");

    if( blockHeights.length == 0 )
      reasons.add("The blockHeights array cannot be empty");

    int totalBlockHeight = 0, total3 = 0;
    for( int bh:blockHeights )
    {
      totalBlockHeight += bh;
      if( bh == 3 )
        ++total3;

      if( bh <= 0 || bh > 3 )
        reasons.add(String.format("Illegal Block Height %d, Min is %d, Max is %d", bh, 1, 3));
    }

    // Block heights may total at most 12. The size 3 count is checked only when the total is
    // within that limit.
    if( totalBlockHeight > 12 )
      reasons.add(String.format("Sum of block heights exceeds maximimum %d", 12));
    else if( total3 > barHeights.length ) 
      reasons.add("More size 3 blocks than bars");

    if( ! reasons.isEmpty() )
      reasons.add("\n");

    // Allowed ranges: height 2 to 13, width 1 to 10, depth 0 to 12.
    if( armHeight < 2 || armHeight > 13 )
      reasons.add(String.format("Illegal arm height of %d, Min is %d, Max is %d", armHeight, 2, 13));
    if( armWidth <= 0 || armWidth > 10 )
      reasons.add(String.format("Illegal arm width of %d, Min is %d, Max is %d", armWidth, 1, 10));
    if( armDepth < 0 || armDepth > 12 )
      reasons.add(String.format("Illegal arm depth of %d, Min is %d, Max is %d", armDepth, 0, 12));
    // The depth must stay strictly below the height.
    if( armDepth >= armHeight )
      reasons.add(String.format("Arm depth, %d, must be less than height, %d", armDepth, armHeight));

    // Any collected reason ends the program with status 1.
    if( ! reasons.isEmpty() )
      showFatalError(reasons.toArray(), "Error in call to init()");
  }

  /** Entry point for Java application */
  public static void main(String argumentArray[])
  {
    // The robot is built before parsing so that fatalError can report argument errors.
    RobotImpl robot = new RobotImpl();

    // makes sure all arguments are integers, for example 45z would be caught
    // the ranges of the digits are checked by validateParameters()
    try
    {
      // This only confirms that each argument parses as an integer. The digits are read one by one
      // below.
      for( String arg:argumentArray )
        Integer.parseInt(arg);
    }
    catch(NumberFormatException nfe)
    {
      robot.fatalError("Argmuents can only be bar and block heights arrays", "Argument error");
    }

    // the first argument is the array of integers specifying the source columns heights
    if( argumentArray.length > 0 )
    {
      // Each character is one bar height, so "357" gives {3,5,7}. Extra bars pass here; init keeps
      // the first seven.
      robot.barHeights = new int[argumentArray[0].length()];
      for( int i = 0; i < argumentArray[0].length(); ++i )
        robot.barHeights[i] = argumentArray[0].charAt(i) - '0';
    }
    else
      robot.barHeights = new int[] {7, 7, 7, 7, 7, 7};

    // if provided, the second argument is the array of block heights
    if( argumentArray.length >= 2 )
    {
      robot.blockHeights = new int[argumentArray[1].length()];
      for( int i = 0; i < argumentArray[1].length(); ++i )
        robot.blockHeights[i] = argumentArray[1].charAt(i) - '0';
    }
    else
      robot.blockHeights = new int[] {3, 3, 3, 3};

    // The command line is checked before the window exists, so bad input never shows the frame.
    robot.validateParameters();

    // The frame is built here but becomes visible only in init().
    frame = new JFrame("Robot");
    frame.getContentPane().setLayout(new BorderLayout());
    JButton speedUpButton = new JButton("Speed Up");
    speedUpButton.addActionListener(robot);
    frame.getContentPane().add(speedUpButton, BorderLayout.NORTH);
    JButton slowDownButton = new JButton("Slow Down");
    slowDownButton.addActionListener(robot);
    frame.getContentPane().add(slowDownButton, BorderLayout.SOUTH);
    frame.getContentPane().add(robot, BorderLayout.CENTER);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    frame.setSize(660, 560);
    frame.setResizable(false);

    // keyboard shortcuts drive the robot directly, the dispatcher is removed while an error dialog is shown
    KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(robot.keyDispatcher = new RobotKeyDispatcher(robot));

    new RobotControl().control(robot, robot.barHeights, robot.blockHeights);

    // Reached only after the controller returns.
    System.err.printf("Controller successfully exited after %d moves with %d errors.\n", robot.moveCount, robot.errorCount);
    // Speed index 0 fixes the pause at the first table entry and makes speedUp and slowDown do
    // nothing.
    robot.speedIndex = 0;
    // Prints the progress message, or the full comparison if the last drop has not already
    // reported it.
    robot.checkDestColumn();
  }

  /**
   * Private, so only main creates the robot.
   */
  private RobotImpl()
  { /* empty */ }

  /**
   * Removes a block from the column under the arm and stores the block in the arm.
   *
   * The move is only legal if the arm is directly above the block you are trying to pick up and the arm is not holding
   * a block at the time.
   */
  @Override
  public void pick()
  {
    // Every call counts as a move, even one that is rejected.
    ++moveCount;

    if( holding )
      reportError("Must drop before picking again", "Error in call to pick()");
    else if( armWidth == 1 || armWidth == 2 )
    {
      // In columns 1 and 2 the column number equals the size of the blocks held there.
      int      sourceCol      = armWidth;
      int      sourceColBlocks[] = (sourceCol == 1) ? sourceOneBlocks : sourceTwoBlocks;
      int      colCount          = (sourceCol == 1) ? sourceOneCount  : sourceTwoCount;

      int      stackHeight       = 0;

      // The stack height is the entry count times the block size. For example, three blocks in
      // column 2 are 6 high.
      for(int idx = colCount - 1; idx >= 0; --idx)
        if( sourceColBlocks[idx] != 0 )
          stackHeight += sourceCol;

      // A pick needs the bottom of the hanging arm, armHeight - armDepth - 1, to equal the stack
      // top. For a stack 6 high at height 9, that means depth 2.
      if( stackHeight == 0 )
        reportError(String.format("Tried to pick from empty column %d", armWidth), "Error in call to pick()");
      else if( armHeight - armDepth - 1 == stackHeight )
      {
        holding      = true;
        heldHeight   = armWidth;
        // Only the count changes here. The column's height sum is recomputed in drawStacks when
        // the panel repaints.
        if( armWidth == 1 )
          --sourceOneCount;
        else
          --sourceTwoCount;
        frame.repaint();
      }
      else
        reportError(String.format("Arm not directly above block in column %d", armWidth), "Error in call to pick()");
    }
    else if( armWidth >= 3 && armWidth <= 9 )
    {
      // Columns 3 to 9 map to bar index width - 3. A column past the last bar, or a bar whose
      // block is gone, has nothing to pick. The arm bottom must sit on bar plus 3; for bar 4,
      // height 10 needs depth 2.
      if( armWidth - 3 >= tallBarFlags.length || tallBarFlags[armWidth - 3] <= 0 )
        reportError(String.format("No block to pick in column %d", armWidth), "Error in call to pick()");
      else if( armDepth != armHeight - 1 - (barHeights[armWidth - 3] + 3) )
        reportError(String.format("Arm not directly above block in column %d", armWidth), "Error in call to pick()");
      else
      {
        holding = true;
        // Clearing the flag removes the block's 3 from the bar's height in isPathClear and from
        // the drawing.
        tallBarFlags[armWidth - 3] = 0;
        heldHeight          = 3;
        frame.repaint();
      }
    }
    else if( armWidth == 10 )
      reportError("Tried to pick from dest column", "Error in call to pick()");

    // The pause follows every call, legal or not.
    pauseBetweenMoves();
  }

  /**
   * Adds the block currently in the arm to the top of the tower on the right.
   *
   * The move is only legal if the arm is currently holding a block and the block being dropped is directly on top of
   * the tower on the right.
   */
  @Override
  public void drop()
  {
    ++moveCount;

    if( ! holding )
      reportError("No block to drop", "Error in call to drop()");
    else if( armWidth == 10 ) {

      // The held block's bottom must be one above the destination top. Example: destination 4
      // high, holding 2, height 9: depth 2 gives 9-2-2 = 5.
      if( armHeight - armDepth - heldHeight == Arrays.stream(blockHeights, 0, destCount).sum() + 1)
      {
        // Entries from destCount upward still hold the values given to init().
        blockHeights[destCount++] = heldHeight;
        destHeightSum      += heldHeight;
        holding       = false;
        // The final drop triggers the completed-column report at once.
        if( destCount == blockHeights.length )
          checkDestColumn();
        frame.repaint();
      }
      else
        reportError("Blocks must be dropped directly on TOP of dest stack", "Error in call to drop()");
    }
    else
      reportError("Blocks can only be dropped on top of col 10", "Error in call to drop()");

    pauseBetweenMoves();
  }

  /**
   * Reports the state of the destination column on standard error, only once. If not all blocks have been dropped, a
   * progress message is written. Otherwise the completed column is compared with the sorted and ordered solutions.
   */
  private void checkDestColumn()
  {
    // The completed column is reported only once.
    if( destReported )
      return;

    // The progress branch leaves destReported unset, so a later call can still report completion.
    // For example, 3 of 4 prints 75.00.
    if( destCount < blockHeights.length )
    {
      System.err.printf("Dest column is incomplete. %d of %d (%.2f) blocks moved to Dest\n", destCount, blockHeights.length, 100.0 * destCount / blockHeights.length);
      return;
    }

    if( destCount == blockHeights.length )
    {
      System.err.printf("Dest column has been filled after %d moves with %d errors.\n", moveCount, errorCount);
    }
    else
    {
      fatalError("Too many blocks in Dest", "Unlikely error");
      return;
    }

    // The completed column is compared with both reference arrays.
    boolean sortedTest = Arrays.equals(blockHeights, sortedSolution), orderedTest = Arrays.equals(blockHeights, orderedSolution);

    System.err.printf("%s - completed Dest column.\n", Arrays.toString(blockHeights));
    System.err.printf("%s - expected for sorted solution. - %s\n", Arrays.toString(sortedSolution), sortedTest ? "ACHIEVED!" : "");
    System.err.printf("%s - expected for ordered solution. - %s\n", Arrays.toString(orderedSolution), orderedTest ? "ACHIEVED!" : "");

    // This happens, for example, when every block has the same size.
    if(Arrays.equals(sortedSolution, orderedSolution) )
       System.err.printf("Sorted blocks and ordered blocks are the same\n");

    destReported = true;
  }

  /**
   * Display a serious error which prevents further execution of the application, then exit
   *
   * @param lines an array of Objects which JOptionPane.showMessageDialog() accepts, a String can be a single element
   * @param title header to display for the dialog
   */
  private static void showFatalError(Object lines[], String title)
  {
    // The copy is two entries longer to hold the spacer and the exit notice.
    Object messages[] = Arrays.copyOf(lines, lines.length + 2);
    messages[lines.length] = "\n";
    messages[lines.length + 1] = "Program will now exit.";

    JOptionPane.showMessageDialog(null, messages, title, JOptionPane.ERROR_MESSAGE);
    // The program exits with status 1 after the dialog closes.
    System.exit(1);
  }

  /**
   * Helper method when a short message is sufficient to describe the serious problem
   *
   * @param line the reason for the error
   * @param title header to display for the dialog
   */
  private void fatalError(String line, String title)
  {
    showFatalError(new Object[] {line}, title);
  }

  /**
   * When an error occurs, a dialog is sent alerting the user of an illegal move, with three options
   *   1. Continue - dismisses the dialog and resumes program execution, any further illegal moves will resend the dialog
   *   2. Dismiss All Errors - disables the dialog, only error messages are written to stderr
   *   3. Exit - immediately exits the program and no further processing occurs
   *
   * @param message reason for the error, may be paragraph length
   * @param title header to display for the dialog
   */
  private void reportError(String message, String title)
  {
    // Errors are counted whether or not a dialog is shown.
    ++errorCount;
    frame.repaint();

    // if the dismiss all errors button has been clicked, then no more dialogs are displayed, the error is reported on stderr
    if( dismissAllErrors )
    {
      System.err.printf("Move #%d Error #%d - %s - %s\n", moveCount, errorCount, title, message);
      return;
    }

    // The dispatcher is removed while the modal dialog is open, so key presses cannot issue more
    // moves. It is re-added afterwards.
    KeyboardFocusManager.getCurrentKeyboardFocusManager().removeKeyEventDispatcher(keyDispatcher);

    Object[] options = {"Continue", "Dismiss All Errors", "Exit"};
    // Options return 0, 1 or 2. Closing the dialog returns -1, which is treated like Continue.
    switch( JOptionPane.showOptionDialog(null, new String[]{message, String.format("Error count: %d", errorCount)}, title, JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.ERROR_MESSAGE, null, options, options[0]) )
    {
      case 1:
        dismissAllErrors = true;
        break;
      case 2:
        System.exit(1);
        break;
    }

   KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(keyDispatcher);
 }

  /**
   * Number of 5 millisecond sleeps after every move, indexed by speedIndex
   */
  private static final int ACCELERATION_TABLE[] = {6, 144, 89, 55, 34, 21, 13, 8, 5, 3, 2};

  /**
   * Helper method used to delay after each move, for a time chosen by speedIndex, so that the production of the moves
   * may be observed.
   */
  private void pauseBetweenMoves()
  {
    // Index 1 is the slowest and 10 the fastest. The default 5 gives 21 sleeps, about 105 ms.
    // Index 0 is used only after the controller returns.
    int delay = ACCELERATION_TABLE[speedIndex];

    // The do-while sleeps at least once. Interrupts are ignored and the count carries on.
    do
      try
      {
        Thread.sleep(5);
      }
      catch(InterruptedException ie)
      { /* empty */ }
    while( --delay > 0 );
  }

  /**
   * Requests that the robot increase its speed. Has no effect once the speed index is 0.
   *
   * @param count increases by the requested count, upper bound is 10
   */
  public final void speedUp(int count)
  {
    // Keeps the index within 1 to 10. Index 0 is final.
    while( speedIndex != 0 && speedIndex < 10 && count-- > 0)
      ++speedIndex;
  }

  /**
   * Requests that the robot slow down. Has no effect once the speed index is 0.
   *
   * @param count decreases by the requested count, lower bound is 1
   */
  public final void slowDown(int count)
  {
    // The lower bound is 1, because 0 stops the loop entirely.
    while( speedIndex != 0 && speedIndex > 1 && count-- > 0)
      --speedIndex;
  }

  /**
   * Increases the height of the robot by one, up to 13.
   */
  public void up()
  {
    ++moveCount;

    // Matches the maximum height accepted by validateParameters.
    if( armHeight >= 13 )
      reportError("Robot height cannot be greater than 13", "Error in call to up()");
    else
    {
      ++armHeight;
      frame.repaint();
    }

    pauseBetweenMoves();
  }

  /**
   * Decreases the height of the robot by one.
   *
   * The move is not allowed if the robot is too short, or if the hanging part of the arm (with any held block) or the
   * horizontal arm would hit a bar or a block.
   */
  public void down()
  {
    boolean illegal = false;

    ++moveCount;

    // The lowest point of the hanging part, including any held block.
    int height = armHeight - armDepth;
    if( holding )
      height -= heldHeight;
    if( armHeight <= 2 )
    {
      reportError(String.format("Robot height must be greater than %d", 2), "Error in call to down()");
      illegal = true;
    }
    else
    {
      // Lowering the robot moves that lowest point down one, so the column under it must stay
      // below height - 1.
      if( ! isPathClear(armWidth, height - 1) )
      {
        reportError("Obstacle hit with arm 3", "Error in call to down()");
        illegal = true;
      }

      // The horizontal arm at row armHeight - 1 must clear every column it spans before the
      // hanging part.
      for(int idx = 1; idx < armWidth && !illegal; ++idx)
      {
        if( ! isPathClear(idx, armHeight - 1) )
        {
          reportError("Obstacle hit with arm 2", "Error in call to down()");
          illegal    = true;
        }
      }
    }

    if( ! illegal )
    {
      --armHeight;
      frame.repaint();
    }

    pauseBetweenMoves();
  }

  /**
   * Decreases the width by 1.
   *
   * The move is not allowed at width 1, or if the hanging part of the arm (with any held block) would hit the column
   * it moves over.
   */
  public void contract()
  {
    ++moveCount;

    // Moving sideways keeps the lowest point at the same level, so the next column is tested at
    // height, not height - 1.
    int height = armHeight - armDepth;
    if( holding )
      height -= heldHeight;

    if( armWidth <= 1 )
      reportError(String.format("Robot width cannot be less than %d", 1), "Error in call to contract()");
    else if( ! isPathClear(armWidth - 1, height) )
      reportError("Collision occurred", "Error in call to contract()");
    else
    {
      --armWidth;
      frame.repaint();
    }

    pauseBetweenMoves();
  }

  /**
   * Increases the width by 1
   * 
   * The move is not allowed at width 10, or if the hanging part of the arm (with any held block) would hit the column
   * it moves over.
   */
  public void extend()
  {
    ++moveCount;

    int height = armHeight - armDepth;
    if( holding )
      height -= heldHeight;
    if( armWidth >= 10 )
      reportError(String.format("Robot width cannot be greater than %d", 10), "Error in call to extend()");
    else if( ! isPathClear(armWidth + 1, height) )
      reportError("Collision occured", "Error in call to extend()");
    else
    {
      ++armWidth;
      frame.repaint();
    }

    pauseBetweenMoves();
  }

  /**
   * Helper method to test move legality
   * 
   * @param column 1 - 10
   * @param lowestHeight lowest height that the arm would reach
   * @return flag indicating the stack in the column is lower than the specified height
   */
  private boolean isPathClear(int column, int lowestHeight)
  {
    int height = 0;

    // Columns 3 to 9 past the last bar count as empty. A bar carrying its size 3 block counts 3
    // more, so bar 5 gives 8.
    if( column > 2 && column < 10 && column - 3 < barHeights.length )
      height = barHeights[column - 3] + tallBarFlags[column - 3] * 3;
    else if( column == 10 )
      height = destHeightSum;
    else if( column == 1 )
      height = sourceOneCount;
    else if( column == 2 )
      height = sourceTwoCount * 2;

    // The stack must be strictly lower than the height passed in.
    return height < lowestHeight;
  }

  /**
   * Increases the depth by lowering the arm
   *
   * The move is only allowed if the path under the arm is clear
   */
  public void lower()
  {
    ++moveCount;

    int height = armHeight - armDepth;
    if( holding )
      height -= heldHeight;

    // The depth may grow at most to armHeight - 1.
    if( armDepth < armHeight - 1 )
    {
      if( ! isPathClear(armWidth, height - 1) )
        reportError("Obstacle found", "Error in call to lower()");
      else
      {
        ++armDepth;
        frame.repaint();
      }
    }
    else
     reportError("Robot depth must be less than its height", "Error in call to lower()");

    pauseBetweenMoves();
  }

  /**
   * Decreases the depth by raising the arm
   */
  public void raise()
  {
    ++moveCount;
    if( armDepth <= 0 )
      reportError(String.format("Robot depth cannot be less than %d", 0), "Error in call to raise()");
    else
    {
      --armDepth;
      frame.repaint();
    }

    pauseBetweenMoves();
  }

  // ============ graphics display ==========================

  /**
   * Paints the current state of the robot, the bars and the block stacks.
   * 
   * @param g graphics context
   */
  @Override
  public void paintComponent(Graphics g) 
  {
    // The arrays are null before init(), so nothing is drawn.
    if( ! initialized )
      return;

    super.paintComponent(g);

    g.drawString("The Robot Control Assignment", 200, 20);
    // Scale: one height unit is 30 px, the ground is at y=420, and column c starts at x = 50 +
    // 50c.
    g.drawLine(0, 420, 660, 420);

    // These marks under columns 1 and 2 use the colours of their blocks: yellow for size 1, red
    // for size 2.
    g.setColor(Color.yellow);
    g.drawLine(100, 421, 149, 421);
    g.setColor(Color.red);
    g.drawLine(150, 421, 200, 421);

    g.setColor(Color.black);

    for(int i = 0; i < barHeights.length; ++i ) 
    {
      int h = barHeights[i];
      int s3 = tallBarFlags[i] * 3;

      if( h > 0 )
      {
        g.setColor(Color.cyan);
        g.fillRect(200 + (i * 50) + 1, 420 - h * 30, 48, h * 30);

        g.setColor(Color.black);
        g.drawRect(200 + (i * 50) + 1, 420 - h * 30, 48, h * 30);
        g.drawString("Bar", 215 + (i * 50), 435 - h * 30);
        g.drawString("Ht=" + h, 212 + (i * 50), 445 - h * 30);
      }

      if( s3 > 0 )
      {
        g.setColor(Color.blue);
        g.fillRoundRect(200 + (i * 50) + 1, 420 - (h + s3) * 30, 48, s3 * 30, 10, 10);

        g.setColor(Color.black);
        g.drawRoundRect(200 + (i * 50) + 1, 420 - (h + s3) * 30, 48, s3 * 30, 10, 10);
        g.drawString(Integer.toString(s3), 222 + (i * 50), 420 - (h + s3) * 30 + (s3 * 15));
      }
    }

    // draw the robot
    g.setColor(Color.pink);
    g.fillRect(50, 420 - armHeight * 30, 50, armHeight * 30);
    g.setColor(Color.black);
    g.drawRect(50 + 2, 420 - armHeight * 30 + 2, 46, armHeight * 30 - 4);
    g.drawString("h=" + armHeight, 60, 420 - 15 * armHeight - 10);

    g.setColor(Color.pink);
    g.fillRect(100, 420 - armHeight * 30, armWidth * 50, 30);

    g.setColor(Color.black);
    g.drawString("w=" + armWidth, 100 + armWidth * 25 - 8, 420 - armHeight * 30 + 18);
    g.drawRect(100 + 2, 420 - armHeight * 30 + 2, armWidth * 50 - 4, 26);

    // draw arm depth if it's below the arm
    if( armDepth > 0 )
    {
      g.setColor(Color.pink);
      g.fillRect(50 + armWidth * 50, 420 - armHeight * 30 + 30, 50, armDepth * 30);

      g.setColor(Color.black);
      g.drawRect(50 + armWidth * 50 + 2, 420 - armHeight * 30 + 30 + 2, 46, armDepth * 30 - 4);
      g.drawString("d=" + armDepth, 60 + armWidth * 50, 420 - armHeight * 30 + 30 + armDepth * 15 + 10);
    }

    // draw the held block with a gripper if it's holding
    if( holding )
    {
      int h30 = heldHeight * 30;

      if( heldHeight == 2 )
        g.setColor(Color.red);
      else if( heldHeight == 1 )
        g.setColor(Color.yellow);
      else
        g.setColor(Color.blue);

      g.fillRoundRect(50 + armWidth * 50 + 1, 420 - armHeight * 30 + armDepth * 30 + 30, 48, h30, 10, 10);
      g.setColor(Color.GRAY);
      g.fillRect(50 + armWidth * 50, 420 - armHeight * 30 + armDepth * 30 + 30 - 6, 4, 12);
      g.fillRect(50 + armWidth * 50 + 50 - 4, 420 - armHeight * 30 + armDepth * 30 + 30 - 6, 4, 12);

      g.setColor(Color.black);
      g.drawRoundRect(50 + armWidth * 50 + 1, 420 - armHeight * 30 + armDepth * 30 + 30, 48, h30, 10, 10);
      g.drawString(Integer.toString(heldHeight), 72 + armWidth * 50, 420 - armHeight * 30 + armDepth * 30 + 30 + heldHeight * 15);
    }

    drawStacks(g);

    g.setColor(Color.black);
    g.drawString("Source", 105, 444);
    g.drawString("Size 1", 108, 455);
    g.drawString("Source", 155, 444);
    g.drawString("Size 2", 158, 455);

    g.drawString("Dest", 565, 448);

    g.drawString("Column", 50, 433);
    for( int i = 1; i <= 10; ++i )
      g.drawString(Integer.toString(i), 72 + i * 50, 433);

    g.drawString(String.format("Total Robot Moves = %d", moveCount), 280, 448);
  }

  /**
   * Helper method to draw the stacks of blocks, also recomputes the source column height sums
   *
   * @param g graphics context
   */
  private void drawStacks(Graphics g)
  {
    // The destination column is drawn from blockHeights, up to destCount.
    for(int yPos = 420, idx = 0; idx < destCount; ++idx)
    {
      yPos -= blockHeights[idx] * 30;

      if( blockHeights[idx] == 2 )
        g.setColor(Color.red);
      else if( blockHeights[idx] == 1 )
        g.setColor(Color.yellow);
      else
        g.setColor(Color.blue);

      g.fillRoundRect(600 - 49, yPos, 48, blockHeights[idx] * 30, 10, 10);
      g.setColor(Color.black);
      g.drawRoundRect(600 - 49, yPos, 48, blockHeights[idx] * 30, 10, 10);
      g.drawString(Integer.toString(blockHeights[idx]), 572, yPos + blockHeights[idx] * 15);
    }

    // draw source one
    sourceOneHeightSum = 0;
    // These sums are only ever set here. isPathClear reads the counts, which each pick keeps
    // current.
    for(int yPos = 420, idx = 0; idx < sourceOneCount; ++idx)
    {
      yPos -= sourceOneBlocks[idx] * 30;
      sourceOneHeightSum += sourceOneBlocks[idx];

      if( sourceOneBlocks[idx] == 2 )
        g.setColor(Color.red);
      else if( sourceOneBlocks[idx] == 1 )
        g.setColor(Color.yellow);
      else
        g.setColor(Color.blue);

      g.fillRoundRect(102 - 1, yPos, 48, sourceOneBlocks[idx] * 30, 10, 10);
      g.setColor(Color.black);
      g.drawRoundRect(102 - 1, yPos, 48, sourceOneBlocks[idx] * 30, 10, 10);
      g.drawString(Integer.toString(sourceOneBlocks[idx]), 122, yPos + sourceOneBlocks[idx] * 15);
    }

    // draw source two
    sourceTwoHeightSum =  0;
    for(int yPos = 420, idx = 0; idx < sourceTwoCount; ++idx)
    {
      yPos -= sourceTwoBlocks[idx] * 30;
      sourceTwoHeightSum += sourceTwoBlocks[idx];

      if( sourceTwoBlocks[idx] == 2 )
        g.setColor(Color.red);
      else if( sourceTwoBlocks[idx] == 1 )
        g.setColor(Color.yellow);
      else
        g.setColor(Color.blue);

      g.fillRoundRect(152 - 1, yPos, 48, sourceTwoBlocks[idx] * 30, 10, 10);
      g.setColor(Color.black);
      g.drawRoundRect(152 - 1, yPos, 48, sourceTwoBlocks[idx] * 30, 10, 10);
      g.drawString(Integer.toString(sourceTwoBlocks[idx]), 172, yPos + sourceTwoBlocks[idx] * 15);
    }
  }

  /*  
   * Interface method required by the implemented ActionListener interface, used to detect when the speed up button
   * or the slow down buttons have been pressed, requesting that the movement speed of the robot be changed.
   *
   * @see speedUp(), slowDown()
   */
  @Override
  public void actionPerformed(ActionEvent ev)
  {
    // Any command other than "Speed Up" slows the robot down.
    if( ev.getActionCommand().equals("Speed Up") )
      speedUp(1);
    else
      slowDown(1);
  }
}
