package robot;

import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;

/**
 * Special class for directly dispatching keyboard events to the robot that is displayed.
 * 
 * This class directly implements {@link KeyEventDispatcher}
 */
public final class RobotKeyDispatcher implements KeyEventDispatcher
{
  /** The robot to be operated on */
  private RobotImpl robot;

  public RobotKeyDispatcher(RobotImpl robot)
  {
     this.robot = robot;
  }

  /**
   * Standard implementation of {@link KeyEventDispatcher},
   * when a Key pressed event occurs, make a direct method call on the actual robot to be manipulated.
   * 
   *@param ev key event passed in to the dispatcher, keycode contains the key that was pressed
   */
  @Override
  public final boolean dispatchKeyEvent(KeyEvent ev)
  {
    // Only key presses act. Releases and typed events are ignored.
    if( ev.getID() == KeyEvent.KEY_PRESSED )
    {
      switch(ev.getKeyCode())
      {
        // Arrow keys move the arm: left and right change the width, up and down change the depth.
        case KeyEvent.VK_LEFT:
          robot.contract();
          break;
        case KeyEvent.VK_RIGHT:
          robot.extend();
          break;

        case KeyEvent.VK_UP:
          robot.raise();
          break;
        case KeyEvent.VK_DOWN:
          robot.lower();
          break;

        case KeyEvent.VK_PAGE_UP:
        case KeyEvent.VK_OPEN_BRACKET:
          robot.up();
          break;
        case KeyEvent.VK_PAGE_DOWN:
        case KeyEvent.VK_CLOSE_BRACKET:
          robot.down();
          break;

        case KeyEvent.VK_P:
        case KeyEvent.VK_HOME:
          robot.pick();
          break;

        case KeyEvent.VK_D:
        case KeyEvent.VK_END:
          robot.drop();
          break;

        // The keypad + and - step the speed by 1; * and / step it by 5.
        case KeyEvent.VK_ADD:
          robot.speedUp(1);
          break;
        case KeyEvent.VK_SUBTRACT:
          robot.slowDown(1);
          break;
        case KeyEvent.VK_MULTIPLY:
          robot.speedUp(5);
          break;
        case KeyEvent.VK_DIVIDE:
          robot.slowDown(5);
          break;
      }
    }

    // Returning false lets the event continue to normal delivery, so focused components still
    // receive it.
    return false;
  }
}
