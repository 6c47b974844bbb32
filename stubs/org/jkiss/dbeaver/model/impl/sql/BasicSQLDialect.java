/* Stand-in for the host application's API: only what the plug-in calls, written from its callers. */
package org.jkiss.dbeaver.model.impl.sql;

import java.util.Collection;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jkiss.dbeaver.model.DBPKeywordType;

public class BasicSQLDialect {

    public enum MultiValueInsertMode {
        NOT_SUPPORTED
    }

    private final Map<String, DBPKeywordType> keywords = new HashMap<>();

    public void addKeywords(Collection<String> words, DBPKeywordType type) {
        for (String word : words) {
            keywords.put(word.toUpperCase(Locale.ENGLISH), type);
        }
    }

    /**
     * The type of the word whatever its case, null when it is no keyword.
     */
    public DBPKeywordType getKeywordType(String word) {
        return keywords.get(word.toUpperCase(Locale.ENGLISH));
    }
}
