/*
 * Checks that a History of size 2 runs three logging commands, lets undo reach back only two of
 * them, and has redo replay the latest undone command.
 */
package jp.garbevo.jflib;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class HistoryTest {

    @Test
    public void undoAndRedoRunInStackOrderWithinTheSize() {
        List<String> log = new ArrayList<String>();
        // With room for two commands, "a" falls out once "c" is executed.
        History history = History.create(2);
        for(String name : new String[] {"a", "b", "c"}) {
            history.execute(new Command() {
                @Override
                public void execute() {
                    log.add("+" + name);
                }

                @Override
                public void unexecute() {
                    log.add("-" + name);
                }
            });
        }
        for(int i = 0; i < 3; i++) {
            history.undo();
        }
        history.redo();
        // The third undo finds nothing left, so no "-a" appears.
        assertEquals(List.of("+a", "+b", "+c", "-c", "-b", "+b"), log);
    }
}
