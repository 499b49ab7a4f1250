/*
 * Checks that ThrowableInfo copies a throwable's message, class name, cause, suppressed list and
 * stack frames into its own objects. It also checks that the copy stops at any throwable already
 * copied, so a cause cycle or a repeated suppressed entry cannot recurse forever.
 */
package app.errors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class ThrowableInfoTest {

    @Test
    public void copiesTheThrowableTreeAndCutsCycles() {
        IllegalStateException top = new IllegalStateException("top");
        RuntimeException cause = new RuntimeException("cause");
        top.initCause(cause);
        // This makes top and cause point at each other; the copied cause's cause must therefore
        // come out null.
        cause.initCause(top);
        top.addSuppressed(new IllegalArgumentException("suppressed"));
        // cause is already copied as the cause, so it is dropped from the suppressed list and only
        // one entry is left.
        top.addSuppressed(cause);

        ThrowableInfo info = new ThrowableInfo(top);

        assertEquals("top", info.getMessage());
        assertEquals(IllegalStateException.class.getName(), info.getClassName());
        assertEquals("cause", info.getCause().getMessage());
        assertNull(info.getCause().getCause());
        assertEquals(1, info.getSuppressed().length);
        assertEquals("suppressed", info.getSuppressed()[0].getMessage());
        StackTraceElement element = top.getStackTrace()[0];
        StackFrame frame = info.getStackTrace()[0];
        assertEquals(top.getStackTrace().length, info.getStackTrace().length);
        assertEquals(element.getClassName(), frame.getClassName());
        // The first frame is this test method, where top was created.
        assertEquals("copiesTheThrowableTreeAndCutsCycles", frame.getMethodName());
        assertEquals(element.getFileName(), frame.getFileName());
        assertEquals(element.getLineNumber(), frame.getLineNumber());
    }
}
