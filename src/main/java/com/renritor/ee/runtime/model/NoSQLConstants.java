/*
 * Shared constants: a pattern that recognises statement text and the keywords a dialect registers.
 */
package com.renritor.ee.runtime.model;

import java.util.regex.Pattern;

public class NoSQLConstants {
    /**
     * Expects optional leading spaces, a verb in any letter case, then one or more characters;
     * DOTALL lets those characters cross newlines.
     */
    public static final Pattern SQL_PATTERN = Pattern.compile(
        "\\s*(?:select|update|delete|insert).+",
        Pattern.DOTALL | Pattern.CASE_INSENSITIVE
    );
    public static final String[] NOSQL_DIALECT_KEYWORDS = {
        "SELECT",
        "INSERT",
        "UPDATE",
        "DELETE",
        "WHERE",
        "SET",
        "FROM",
        "INTO",
        "ORDER",
        "VALUES",
        "AND",
        "OR",
        "BY"
    };
}
