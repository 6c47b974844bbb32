/*
 * Checks the fixed rules of NoSQLDialect through an empty anonymous subclass. Each of its 13
 * keywords, lowercased, must be a KEYWORD, unquoted names are stored in lower case, and subqueries
 * and multi-value inserts are unsupported. SQL_PATTERN must match SQL with leading spaces or line
 * breaks but not a call such as db.c.find().
 */
package com.renritor.ee.runtime.model;

import org.jkiss.dbeaver.model.DBPIdentifierCase;
import org.jkiss.dbeaver.model.DBPKeywordType;
import org.jkiss.dbeaver.model.impl.sql.BasicSQLDialect;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class NoSQLDialectTest {

    @Test
    void dialectRulesAndSqlPattern() {
        // The empty body makes an anonymous subclass, so the test can create an instance even if
        // the class is abstract.
        NoSQLDialect dialect = new NoSQLDialect() { };
        assertEquals(13, NoSQLConstants.NOSQL_DIALECT_KEYWORDS.length);
        for (String word : NoSQLConstants.NOSQL_DIALECT_KEYWORDS) {
            assertEquals(DBPKeywordType.KEYWORD, dialect.getKeywordType(word.toLowerCase()));
        }
        assertEquals(DBPIdentifierCase.LOWER, dialect.storesUnquotedCase());
        assertFalse(dialect.supportsSubqueries());
        assertEquals(BasicSQLDialect.MultiValueInsertMode.NOT_SUPPORTED, dialect.getMultiValueInsertMode());

        assertTrue(NoSQLConstants.SQL_PATTERN.matcher("  select * from c").matches());
        assertTrue(NoSQLConstants.SQL_PATTERN.matcher("UPDATE c\nSET x = 1\nWHERE y = 2").matches());
        assertFalse(NoSQLConstants.SQL_PATTERN.matcher("db.c.find()").matches());
    }
}
