/*
 * Holds the PostgreSQL keyword table, read once from the "keywords.json" resource into an
 * unmodifiable map keyed by keyword name. The static lookups always go through the single instance
 * built when the class initializes. A missing or unparsable resource throws RuntimeException at
 * that point. A package-private constructor builds a separate table from given JSON, but the
 * static methods never use it.
 */
package com.telletix.dpa.database.postgresql.lexer;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telletix.dpa.database.postgresql.lexer.domain.PgKeyword;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

public final class PgKeywords
{
    private static final String DEFAULT_KEYWORD_FILE = "keywords.json";
    /**
     * Built during class initialization, so a resource failure surfaces the first time any static
     * member is used.
     */
    private static final PgKeywords INSTANCE = new PgKeywords();

    final Map<String, PgKeyword> keywordsMap;

    @SuppressWarnings("OverridableMethodCallInConstructor")
    private PgKeywords()
    {
        keywordsMap = Collections.unmodifiableMap(readAndParseKeywordFile());
    }

    @SuppressWarnings("OverridableMethodCallInConstructor")
    PgKeywords(String json) throws IOException
    {
        keywordsMap = Collections.unmodifiableMap(parseKeywordJSON(json));
    }

    private Map<String, PgKeyword> readAndParseKeywordFile()
    {
        // A relative resource name, so it is resolved against this class's package.
        InputStream is = PgKeywords.class.getResourceAsStream(DEFAULT_KEYWORD_FILE);
        if (is == null) {
            throw new RuntimeException("PostgreSQL keywords file not found");
        }

        try (BufferedReader br = new BufferedReader(new InputStreamReader(is, StandardCharsets.UTF_8))) {
            // Lines are joined again with the platform separator; the JSON content parses the same
            // either way.
            String keywordsJSON = br.lines().collect(Collectors.joining(System.lineSeparator()));
            return parseKeywordJSON(keywordsJSON);
        }
        catch (IOException e) {
            throw new RuntimeException("Failed parsing PostgreSQL keywords file", e);
        }
    }

    private static Map<String, PgKeyword> parseKeywordJSON(String keywordsJSON) throws IOException
    {
        ObjectMapper mapper = new ObjectMapper();
        List<PgKeyword> keywordsList = mapper.readValue(keywordsJSON, new TypeReference<List<PgKeyword>>(){});
        // Keys are names exactly as written in the JSON. Collectors.toMap throws
        // IllegalStateException if two entries share a name.
        return keywordsList.stream().collect(Collectors.toMap(PgKeyword::getName, Function.identity()));
    }

    public static PgKeyword getKeyword(String keyword)
    {
        return INSTANCE.keywordsMap.get(keyword.toUpperCase(Locale.ROOT)); // keywords in .json are upper-case, so always convert the input string
    }

    /**
     * Returns null when the keyword is unknown or when `isCompatible` rejects the given type and
     * version; the scanner support passes "" as the type when it has none.
     */
    public static PgKeyword parse(String keyword, String type, int pgVersion)
    {
        PgKeyword pgKeyword = getKeyword(keyword);
        if (pgKeyword == null || !pgKeyword.isCompatible(type, pgVersion)) {
            return null;
        }

        return pgKeyword;
    }

    /**
     * A view of the unmodifiable map, so callers cannot change the table through it.
     */
    public static Collection<PgKeyword> getAllKeywords()
    {
        return INSTANCE.keywordsMap.values();
    }
}
