/*
 * Checks that OperationStack keeps a time with each undo or redo entry and carries that time along
 * when an entry moves between the two stacks. An entry that is undone and then redone keeps the
 * time it was first pushed with. Popping an undo entry takes its time with it, and clear empties
 * both stacks and the undo times.
 */
package com.miritix.camera.android.edit.sticker.function;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class OperationStackTest {

    @Test
    public void entriesKeepTheirTimeBetweenUndoAndRedo() {
        OperationStack<String> stack = new OperationStack<>();
        stack.pushUndo("a");
        stack.pushUndo("b");
        long timeOfB = stack.peekUndoTime();

        // Moving b from undo to redo takes b's time along. Only a's time stays on the undo side.
        stack.pushRedo(stack.popUndo());
        assertEquals("b", stack.getRedoStack().peek());
        assertEquals(timeOfB, stack.peekRedoTime());
        assertEquals(1, stack.getUndoTimestamps().size());

        // Moving b back restores its original time on top of the undo side and leaves redo empty.
        stack.pushUndo(stack.popRedo());
        assertEquals(timeOfB, stack.peekUndoTime());
        assertTrue(stack.getRedoStack().isEmpty());
    }

    @Test
    public void droppedEntryLeavesNoTimeForTheNextOne() {
        OperationStack<String> stack = new OperationStack<>();
        stack.pushUndo("a");
        long timeOfA = stack.peekUndoTime();
        stack.popUndo();
        stack.pushUndo("c");
        // After a was popped, c gets a time of its own that is later than a's, rather than
        // inheriting a's time.
        assertNotEquals(timeOfA, stack.peekUndoTime());
        assertTrue(stack.peekUndoTime() > timeOfA);

        stack.pushRedo("d");
        stack.clear();
        assertTrue(stack.getUndoStack().isEmpty() && stack.getRedoStack().isEmpty() && stack.getUndoTimestamps().isEmpty());
    }
}
