package jp.garbevo.jflib.learning;

/**
 * Drawing-skill data of one fragment. No skill data is recorded yet, so shapes hold none.
 */
public final class DrawingData {

    /**
     * No factory exists, so no instance can be made.
     */
    private DrawingData() {
    }
}
