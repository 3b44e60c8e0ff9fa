package robot;

import static java.awt.event.KeyEvent.*;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Constructor;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * Runs the program as main joins it, with the real window, RobotImpl and RobotControl, and drives it as a user does.
 *
 * Every test starts and ends with the arm where the run of bars 357 and blocks 1231 leaves it: height 13, width 10,
 * depth 5, its bottom on the stack of 7 in column 10. Runs that end the JVM are made in a child JVM, whose entry point
 * is this class's main.
 */
class RobotImplTest
{
  /** Standard error of the run, up to the end of main */
  private static String report;
  /** Milliseconds from the window's opening to the end of main */
  private static long   runMillis;
  /** The robot window */
  private static JFrame frame;
  /** The robot that main built */
  private static RobotImpl robot;
  /** Output of each child run, by its arguments */
  private static final Map<String, String> children = new HashMap<>();

  /**
   * Runs main on bars 357 and blocks 1231, slowing the robot to its lowest speed and then speeding it to its highest.
   */
  @BeforeAll
  static void run() throws Exception
  {
    ByteArrayOutputStream err = new ByteArrayOutputStream();
    System.setErr(new PrintStream(err, true));
    Thread main = new Thread(() -> RobotImpl.main(new String[] {"357", "1231"}));
    main.start();
    find();
    long start = System.nanoTime();
    click("Slow Down", 10);
    click("Speed Up", 10);
    main.join(60000);
    runMillis = (System.nanoTime() - start) / 1000000;
    report = err.toString();
  }

  /** The blocks end on column 10 in the ordered sequence, with no errors, and standard error says so. */
  @Test
  void stacksTheBlocksInOrder()
  {
    assertTrue(report.contains("[1, 2, 3, 1] - completed Dest column.\n"), report);
    assertTrue(report.contains("[1, 2, 3, 1] - expected for ordered solution. - ACHIEVED!\n"), report);
    assertTrue(report.matches("(?s).*\nController successfully exited after \\d+ moves with 0 errors.\n"), report);
  }

  /** The completed column is compared with both solutions, and only once. */
  @Test
  void reportsTheCompletedColumnOnce() throws Exception
  {
    assertEquals(1, report.split("completed Dest column").length - 1, report);
    assertTrue(report.contains("[1, 1, 2, 3] - expected for sorted solution. - \n"), report);
    assertFalse(report.contains("Sorted blocks and ordered blocks are the same"), report);
    // a single block is both sorted and ordered
    assertTrue(child("Dismiss All Errors", "1", "1").contains("ACHIEVED!\nSorted blocks and ordered blocks are the same\n"));
  }

  /** A non-integer or out-of-range command line ends the program with one dialog, before the window opens. */
  @Test
  void badArgumentsEndTheProgram() throws Exception
  {
    assertEquals("exit 1\nArgument error: [Argmuents can only be bar and block heights arrays, \n, Program will now exit.] null\n", child("OK", "45z"));
    assertEquals("exit 1\nError in call to init(): [Illegal Bar Height 0, Min is 1, Max is 7, Illegal Bar Height 8, Min is 1, Max is 7, \n, "
        + "Illegal Block Height 0, Min is 1, Max is 3, Illegal Block Height 4, Min is 1, Max is 3, Sum of block heights exceeds maximimum 12, \n, \n, "
        + "Program will now exit.] null\n", child("OK", "08", "04333"));
    assertTrue(child("OK", "1", "33").startsWith("exit 1\nError in call to init(): [More size 3 blocks than bars, \n, \n, Program"));
  }

  /** Illegal moves are refused and leave the arm where it was. */
  @Test
  void refusesIllegalMoves() throws Exception
  {
    refused("Robot width cannot be greater than 10", robot::extend);
    refused("Obstacle found", robot::lower);
    refused("Tried to pick from dest column", robot::pick);
    refused("Robot height cannot be greater than 13", robot::up);
    refused("Obstacle hit with arm 3", robot::down);
    allowed(robot::contract, 4);
    allowed(robot::lower, 1);
    // the bar of 7 in column 5 stands in the way of the hanging part, now 6 high
    refused("Collision occurred", robot::contract);
    refused("No block to drop", robot::drop);
    allowed(robot::raise, 1);
    // the horizontal arm would come down onto the bar of 7
    allowed(robot::down, 5);
    refused("Obstacle hit with arm 2", robot::down);
    allowed(robot::up, 5);
    allowed(robot::contract, 2);
    refused("No block to pick in column 4", robot::pick);
    allowed(robot::contract, 3);
    refused("Tried to pick from empty column 1", robot::pick);
    refused("Robot width cannot be less than 1", robot::contract);
    allowed(robot::raise, 5);
    refused("Robot depth cannot be less than 0", robot::raise);
    allowed(robot::lower, 5);
    allowed(robot::extend, 9);

    // a robot that init has just set up, not yet painted, sees the stacks of 3 in column 1 and 2 in column 2
    Constructor<RobotImpl> constructor = RobotImpl.class.getDeclaredConstructor();
    constructor.setAccessible(true);
    RobotImpl unpainted = constructor.newInstance();
    unpainted.init(new int[] {1}, new int[] {1, 1, 1, 2}, 3, 2, 0);
    refused("Collision occurred", unpainted::contract);
    refused("Obstacle found", unpainted::lower);
  }

  /** The robot comes down over an empty column to height 2 and no lower. */
  @Test
  void downStopsAtHeightTwo() throws Exception
  {
    allowed(robot::contract, 9);
    allowed(robot::raise, 5);
    allowed(robot::down, 11);
    refused("Robot height must be greater than 2", robot::down);
    // at height 2 the arm can be lowered once
    allowed(robot::lower, 1);
    refused("Robot depth must be less than its height", robot::lower);
    allowed(robot::raise, 1);
    allowed(robot::up, 11);
    allowed(robot::lower, 5);
    allowed(robot::extend, 9);
  }

  /** The dialog counts the errors and offers Continue, Dismiss All Errors and Exit. */
  @Test
  void errorDialogContinuesDismissesOrExits() throws Exception
  {
    Matcher counts = Pattern.compile("Error count: (\\d+)").matcher(move(robot::drop, "Continue") + move(robot::drop, "Continue"));
    assertTrue(counts.find());
    int first = Integer.parseInt(counts.group(1));
    assertTrue(counts.find());
    assertEquals(first + 1, Integer.parseInt(counts.group(1)));

    // after Dismiss All Errors the second refused pick is only printed, both picks counted as moves
    String dismissed = child("Dismiss All Errors", "1", "1");
    Matcher moves = Pattern.compile("after (\\d+) moves with 0 errors").matcher(dismissed);
    assertTrue(moves.find(), dismissed);
    assertTrue(dismissed.startsWith("exit 0\n"), dismissed);
    assertTrue(dismissed.contains("Error in call to pick(): [Tried to pick from dest column, Error count: 1] [Continue, Dismiss All Errors, Exit]\n"), dismissed);
    assertTrue(dismissed.contains("Move #" + (Integer.parseInt(moves.group(1)) + 2) + " Error #2 - Error in call to pick() - Tried to pick from dest column\n"), dismissed);

    String exited = child("Exit", "1", "1");
    assertTrue(exited.startsWith("exit 1\n") && exited.contains("Error in call to pick(): [Tried to pick from dest column, Error count: 1]"), exited);
    assertFalse(exited.contains("Error #2"), exited);
  }

  /** Key presses drive the robot; key releases do nothing. */
  @Test
  void keysMoveTheRobot() throws Exception
  {
    refused("Robot width cannot be greater than 10", key(KEY_PRESSED, VK_RIGHT));
    allowed(key(KEY_RELEASED, VK_RIGHT), 1);
    // the arm can go right again only because Left moved it
    allowed(key(KEY_PRESSED, VK_LEFT), 1);
    allowed(key(KEY_PRESSED, VK_RIGHT), 1);
    refused("Obstacle found", key(KEY_PRESSED, VK_DOWN));
    allowed(key(KEY_PRESSED, VK_UP), 1);
    allowed(key(KEY_PRESSED, VK_DOWN), 1);
    for( int code : new int[] {VK_PAGE_UP, VK_OPEN_BRACKET} )
      refused("Robot height cannot be greater than 13", key(KEY_PRESSED, code));
    for( int code : new int[] {VK_PAGE_DOWN, VK_CLOSE_BRACKET} )
      refused("Obstacle hit with arm 3", key(KEY_PRESSED, code));
    for( int code : new int[] {VK_P, VK_HOME} )
      refused("Tried to pick from dest column", key(KEY_PRESSED, code));
    for( int code : new int[] {VK_D, VK_END} )
      refused("No block to drop", key(KEY_PRESSED, code));
  }

  /** The speed changes within 1 to 10 while the controller runs, and stays at its final value once it has returned. */
  @Test
  void speedChangesOnlyWhileTheControllerRuns() throws Throwable
  {
    // run() took the speed down to 1, where a move takes 720 ms, then up to 10; a Slow Down past 1 would have left it
    // at 0, where a move takes 30 ms and Speed Up does nothing
    Matcher moves = Pattern.compile("after (\\d+) moves").matcher(report);
    assertTrue(moves.find(), report);
    assertTrue(runMillis < 30 * Integer.parseInt(moves.group(1)), runMillis + " ms");

    click("Speed Up", 10);
    key(KEY_PRESSED, VK_MULTIPLY).execute();
    key(KEY_PRESSED, VK_ADD).execute();
    long start = System.nanoTime();
    allowed(robot::contract, 2);
    allowed(robot::extend, 2);
    assertTrue(System.nanoTime() - start >= 4 * 30000000L);
  }

  /**
   * Child JVM: runs main with the arguments after the first, answering each dialog with the button named first, then
   * tries two picks over column 10 and exits with status 0.
   *
   * @param args the button, then the program's arguments
   */
  public static void main(String args[]) throws Exception
  {
    move(() -> RobotImpl.main(Arrays.copyOfRange(args, 1, args.length)), args[0]);
    find();
    move(robot::pick, args[0]);
    move(robot::pick, args[0]);
    System.exit(0);
  }

  /**
   * Runs this class's main in a child JVM, once for the same arguments.
   *
   * @param args the child's arguments
   * @return "exit", the exit status and a new line, then what the child wrote
   */
  private static String child(String... args) throws Exception
  {
    String key = String.join(" ", args);
    if( ! children.containsKey(key) )
    {
      File out = File.createTempFile("robot", ".txt");
      out.deleteOnExit();
      List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java", "-cp",
          System.getProperty("java.class.path"), RobotImplTest.class.getName()));
      command.addAll(List.of(args));
      Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(out).start();
      if( ! process.waitFor(60, TimeUnit.SECONDS) )
        process.destroyForcibly().waitFor();
      children.put(key, "exit " + process.exitValue() + "\n" + Files.readString(out.toPath()));
    }
    return children.get(key);
  }

  /** Waits for the robot window to open and finds the robot in it. */
  private static void find() throws InterruptedException
  {
    for( int i = 0; frame == null && i < 1000; ++i, Thread.sleep(10) )
      for( Frame window : Frame.getFrames() )
        if( window.isShowing() && "Robot".equals(window.getTitle()) )
          frame = (JFrame) window;
    for( Component component : frame.getContentPane().getComponents() )
      if( component instanceof RobotImpl )
        robot = (RobotImpl) component;
  }

  /**
   * Clicks a button of the robot window.
   *
   * @param label the button's label
   * @param times how many clicks
   */
  private static void click(String label, int times) throws Exception
  {
    for( Component component : frame.getContentPane().getComponents() )
      if( component instanceof JButton && label.equals(((JButton) component).getText()) )
        for( int i = 0; i < times; ++i )
          SwingUtilities.invokeAndWait(() -> ((JButton) component).doClick(0));
  }

  /**
   * A key event sent to the robot window on the event dispatch thread.
   *
   * @param id KEY_PRESSED or KEY_RELEASED
   * @param code the key
   * @return the action that sends it
   */
  private static Executable key(int id, int code)
  {
    return () -> SwingUtilities.invokeAndWait(() -> frame.dispatchEvent(new KeyEvent(frame, id, 0, 0, code, CHAR_UNDEFINED)));
  }

  /**
   * Makes one move in a thread of its own and answers the dialog that it opens, if any.
   *
   * @param move the move
   * @param button the label of the button to press
   * @return the dialog's title, message and buttons, or null when the move opened no dialog
   */
  private static String move(Executable move, String button) throws Exception
  {
    Thread thread = new Thread(() ->
    {
      try
      {
        move.execute();
      }
      catch( Throwable t )
      {
        throw new RuntimeException(t);
      }
    });
    thread.start();
    for( ; thread.isAlive(); Thread.sleep(5) )
      for( Window window : Window.getWindows() )
        // A dialog that the move's thread shows itself closes for good only once that thread waits in its modal loop;
        // one shown for a key waits on the event dispatch thread, which runs the press from inside that loop.
        if( window instanceof JDialog && window.isShowing() && Arrays.stream(thread.getStackTrace()).anyMatch(frame ->
            frame.getClassName().equals("java.awt.WaitDispatchSupport") || frame.getMethodName().equals("invokeAndWait")) )
        {
          JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
          String text = ((JDialog) window).getTitle() + ": " + Arrays.toString((Object[]) pane.getMessage()) + " " + Arrays.toString(pane.getOptions());
          // printed before the button is pressed, since Exit and fatal errors end the JVM at once
          System.out.println(text);
          // The dialog's show() posts the event that resets the pane's value while it holds the tree lock, so the
          // button, pressed after that, is not undone.
          synchronized( window.getTreeLock() )
          {
            SwingUtilities.invokeLater(() -> pane.setValue(button));
          }
          thread.join(10000);
          return text;
        }
    return null;
  }

  /**
   * Makes a move that must be refused, pressing Continue on its dialog.
   *
   * @param message the reason that the dialog must give
   * @param move the move
   */
  private static void refused(String message, Executable move) throws Exception
  {
    String text = move(move, "Continue");
    assertTrue(text != null && text.contains(message), message + " expected, got " + text);
  }

  /**
   * Makes a legal move, which must open no dialog.
   *
   * @param move the move
   * @param times how many times
   */
  private static void allowed(Executable move, int times) throws Exception
  {
    for( int i = 0; i < times; ++i )
      assertNull(move(move, "Continue"));
  }
}
