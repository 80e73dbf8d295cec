/*
 * Checks how SqlScriptLoader.readStatements splits a UTF-8 script. Lines starting with "--" or
 * "##" and blank lines are skipped. The remaining lines are trimmed and joined with single spaces,
 * and a statement ends at a line whose text ends with ';'. A trailing statement without ';' is
 * dropped, and a script with no complete statement gives null rather than an empty list.
 */
package com.privirio.wink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

public class SqlScriptLoaderTest {

    /**
     * Encodes the script as UTF-8 bytes, so readStatements reads it from a stream as it would from
     * a file.
     */
    private static List<String> split(String script) throws Exception {
        return SqlScriptLoader.readStatements(new ByteArrayInputStream(script.getBytes(StandardCharsets.UTF_8)));
    }

    @Test
    public void splitsAtLinesEndingWithSemicolonSkippingWholeLineComments() throws Exception {
        List<String> statements = split("-- comment\n"
                + "CREATE TABLE t (\n"
                + "    a TEXT,\n"
                + "\n"
                + "## also a comment\n"
                + "    b INTEGER);\n"
                + "INSERT INTO t VALUES ('x;y', 1);\n"
                + "SELECT 1");
        // The indented lines are joined as "( a TEXT, b INTEGER);". The ';' inside 'x;y' does not
        // split, because only a ';' at the end of a line ends a statement. "SELECT 1" has no ';'
        // and is left out.
        assertEquals(Arrays.asList(
                "CREATE TABLE t ( a TEXT, b INTEGER);",
                "INSERT INTO t VALUES ('x;y', 1);"), statements);
    }

    @Test
    public void scriptWithoutCompleteStatementGivesNull() throws Exception {
        // Only a comment and an unterminated line remain, so the result is null and not an empty
        // list.
        assertNull(split("-- only\nSELECT 1\n"));
    }
}
