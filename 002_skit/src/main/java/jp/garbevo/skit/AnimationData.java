package jp.garbevo.skit;

/**
 * An animation driven frame by frame: startAnimation starts it, and each updateScene advances one
 * frame, returning false once the animation is over.
 */
public interface AnimationData
{
  void startAnimation();

  /**
   * Returns false once there is no frame left to show.
   */
  boolean updateScene();
}
