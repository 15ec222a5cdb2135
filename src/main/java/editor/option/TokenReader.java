/*
 * Tokenizes tag text, returning quotes, '=', '<', '>' and whitespace as tokens.
 */
package editor.option;

import java.util.StringTokenizer;

class TokenReader extends StringTokenizer {
    public TokenReader(String text) {
        super(text, "\t\n\r\f\"=<> ", true);
    }
}
