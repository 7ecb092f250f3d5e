/*
 * Bounded undo/redo history of Command objects. execute runs a command and records it on the undo
 * stack, dropping the oldest entry once the limit is reached and clearing the redo stack; undo and
 * redo each move one command between the two stacks, calling unexecute or execute on it.
 */
package jp.garbevo.jflib;

import java.util.ArrayDeque;

/**
 * Undo-Redoの履歴のためのクラス．
 */
public class History {

    public static History create(final int _historySize) {
        // A size of 0 is accepted and makes execute run commands without recording them.
        if (_historySize < 0) {
            throw new IllegalArgumentException("_historySize must not less than 0.");
        }

        return new History(_historySize);
    }

    public void execute(final Command _command) {
        _command.execute();

        if (m_size == 0) {
            return;
        }

        // push adds at the head, so removeLast discards the oldest command. Example with size 2:
        // after executing A, B, C only C and B remain.
        if (m_undoStack.size() == m_size) {
            m_undoStack.removeLast();
        }

        m_undoStack.push(_command);
        // A newly executed command invalidates anything undone earlier.
        m_redoStack.clear();
    }

    public void undo() {
        if (!m_undoStack.isEmpty()) {
            final Command command = m_undoStack.pop();
            command.unexecute();
            m_redoStack.push(command);
        }
    }

    public void redo() {
        if (!m_redoStack.isEmpty()) {
            final Command command = m_redoStack.pop();
            command.execute();
            m_undoStack.push(command);
        }
    }

    protected History(final int _historySize) {
        m_size = _historySize;
        m_undoStack = new ArrayDeque<Command>(m_size);
        m_redoStack = new ArrayDeque<Command>(m_size);
    }

    private final ArrayDeque<Command> m_undoStack;
    private final ArrayDeque<Command> m_redoStack;
    private final int m_size;
}
