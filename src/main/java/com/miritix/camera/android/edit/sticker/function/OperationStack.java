/*
 * Four parallel stacks: each push of an entry also pushes a time, and each pop removes both, so an
 * entry and its time stay at the same depth. takeTime reuses the time of the entry popped last
 * when that same object is pushed next. So popUndo then pushRedo (undo) and popRedo then pushUndo
 * (redo) keep the time, and every other push gets System.nanoTime.
 */
package com.miritix.camera.android.edit.sticker.function;

import java.util.Stack;

/**
 * Undo and redo history of one layer. Each entry carries the time it was first recorded, so two
 * histories can be replayed merged in time order; an entry moved between the stacks keeps its time.
 */
public class OperationStack<T> {

    private final Stack<T> undoStack = new Stack<>();
    private final Stack<T> redoStack = new Stack<>();
    private final Stack<Long> undoTimestamps = new Stack<>();
    private final Stack<Long> redoTimestamps = new Stack<>();
    // The entry popped last and its time, kept when that same entry is pushed again.
    private T poppedEntry;
    private long poppedTime;

    public Stack<T> getUndoStack() {
        return undoStack;
    }

    public Stack<T> getRedoStack() {
        return redoStack;
    }

    public Stack<Long> getUndoTimestamps() {
        return undoTimestamps;
    }

    public void pushUndo(T operation) {
        undoStack.push(operation);
        undoTimestamps.push(takeTime(operation));
    }

    public void pushRedo(T operation) {
        redoStack.push(operation);
        redoTimestamps.push(takeTime(operation));
    }

    public T popUndo() {
        // The time is popped first; on an empty stack Stack.pop throws EmptyStackException before
        // either stack changes.
        poppedTime = undoTimestamps.pop();
        return poppedEntry = undoStack.pop();
    }

    public T popRedo() {
        poppedTime = redoTimestamps.pop();
        return poppedEntry = redoStack.pop();
    }

    public long peekUndoTime() {
        return undoTimestamps.peek();
    }

    public long peekRedoTime() {
        return redoTimestamps.peek();
    }

    public void clearRedo() {
        redoStack.clear();
        redoTimestamps.clear();
    }

    public void clear() {
        undoStack.clear();
        undoTimestamps.clear();
        clearRedo();
        // Forgets the popped entry so a later push of it gets a fresh time.
        poppedEntry = null;
    }

    private long takeTime(T operation) {
        // Identity, not equals, decides. Example: pop A at time 5 and push A, which gets 5; push A
        // again and it gets a new time, because poppedEntry was reset.
        long time = operation != null && operation == poppedEntry ? poppedTime : System.nanoTime();
        poppedEntry = null;
        return time;
    }
}
