/*
 * Wraps an optional byte buffer as content bound to an execution context, and shows the buffer's
 * remaining bytes as UTF-8 text.
 */
package com.renritor.ee.model.content;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.jkiss.code.NotNull;
import org.jkiss.code.Nullable;
import org.jkiss.dbeaver.model.data.DBDContent;
import org.jkiss.dbeaver.model.data.DBDDisplayFormat;
import org.jkiss.dbeaver.model.exec.DBCExecutionContext;

/**
 * Binary content held in a byte buffer.
 */
public class DBContentByteBuffer implements DBDContent {

    private final DBCExecutionContext executionContext;
    @Nullable
    private final ByteBuffer data;

    public DBContentByteBuffer(@NotNull DBCExecutionContext executionContext) {
        this(executionContext, null);
    }

    public DBContentByteBuffer(@NotNull DBCExecutionContext executionContext, @Nullable ByteBuffer data) {
        this.executionContext = executionContext;
        this.data = data;
    }

    @Nullable
    public ByteBuffer getData() {
        return data;
    }

    /**
     * The bytes as UTF-8 text; null when there is no data.
     */
    @Nullable
    @Override
    public String getDisplayString(DBDDisplayFormat format) {
        // An empty buffer, or one already read to its limit, also gives null.
        if (data == null || !data.hasRemaining()) {
            return null;
        }
        // Decoding a duplicate leaves the buffer's own position where it was, so the text can be
        // produced again; for example, the bytes of "hi" display as hi.
        return StandardCharsets.UTF_8.decode(data.duplicate()).toString();
    }

}
