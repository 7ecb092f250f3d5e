package jp.garbevo.skit;

/**
 * A 6-DOF input device with buttons, such as the Magellan space mouse.
 */
public interface DeviceInterface
{
  void update();

  /**
   * The length of the array pushesButton returns.
   */
  int getButtonsNum();

  /** The pressed state of each button, one entry per button. */
  boolean[] pushesButton();

  float[] getPosition();

  float[] getOrientation();
}
