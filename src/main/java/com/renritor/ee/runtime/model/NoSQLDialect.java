/*
 * Base SQL dialect for stores without subqueries or multi-row inserts: the constructor registers
 * the shared keywords, and the overrides report lower-case unquoted identifiers and non-standard
 * SQL.
 */
package com.renritor.ee.runtime.model;

import java.util.Arrays;

import org.jkiss.code.NotNull;
import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;

public abstract class NoSQLDialect extends BasicSQLDialect {
    public NoSQLDialect() {
        // Registered at construction, so every subclass instance gets these as plain keywords.
        this.addKeywords(Arrays.asList(NoSQLConstants.NOSQL_DIALECT_KEYWORDS), DBPKeywordType.KEYWORD);
    }

    @NotNull
    public DBPIdentifierCase storesUnquotedCase() {
        return DBPIdentifierCase.LOWER;
    }

    public boolean supportsSubqueries() {
        return false;
    }

    @NotNull
    public MultiValueInsertMode getMultiValueInsertMode() {
        return MultiValueInsertMode.NOT_SUPPORTED;
    }

    public int getCatalogUsage() {
        // Every bit below the sign bit is set.
        return Integer.MAX_VALUE;
    }

    protected boolean isStandardSQL() {
        return false;
    }
}
