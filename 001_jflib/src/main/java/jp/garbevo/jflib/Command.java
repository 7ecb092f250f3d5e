package jp.garbevo.jflib;

/**
 * An undoable edit kept by History.
 */
public interface Command {

    void execute();

    /**
     * Must restore the state from before execute so that undo and redo can alternate.
     */
    void unexecute();
}
