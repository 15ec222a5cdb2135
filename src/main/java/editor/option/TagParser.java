package editor.option;

import java.util.Properties;

import y.util.D;

/**
 * 
 * TagParser has static functions to read <tagName> ... </tagName> sequences
 * from a TokenReader.
 * Example1: 
 *      <properties .. > readTagProperties reads all contained properties.
 * Example2: 
 *      <html  > readTagText reads all text in between the surrounding tags, they will be returned as String
 * Example3: 
 *      <html > 
 *       <img 
 *            src="foo.bmp" width="100" height="100" > 
 *       </img> 
 *       <img 
 *            src="foo2.bmp" width="100" height="100"
 *            tooltip="bar"
 *            > 
 *       </img> 
 *      </html> 
 *  readNextTag reads any of the contained "<img ..> </img>" tags as properties.
 * 
 */
class TagParser {

    private static int logLevel = 5;

    /**
     * Searches the tag tagName and reads its key value pairs.
     * @param tr From which the tag is read
     * @param tagName the name of the tag to search
     * @return the properties of the tag, or null if the tag was not found.
     */
    public static Properties readTagProperties(TokenReader tr, String tagName) {
        D.bug(logLevel, "Search tag.. " + tagName);
        String s = "";
        // Finds a "<" and takes the next token as the tag name, repeating until it matches or
        // input runs out. If nextToken throws, s keeps its previous token.
        while (tr.hasMoreTokens() && !s.equals(tagName)) {
            D.bug(logLevel, "Search <.. ");
            while (tr.hasMoreTokens() && !s.equals("<")) {
                try {
                    s = tr.nextToken();
                } catch (Exception e) {
                }
            }
            try {
                s = tr.nextToken();
            } catch (Exception e) {
            }
        }
        // Names are compared exactly, so the match is case-sensitive.
        if (!s.equals(tagName)) {
            D.bug(logLevel, "Tag not found !");
            return null;
        }
        D.bug(logLevel, "Tag found, search key value pairs.. " + tagName);
        if (s.equals(tagName)) {
            Properties p = new Properties();
            readProperties(tr, p);
            return p;
        }
        return null;
    }
    
    /**
     * Like readTagProperties but returns the text read before the tag as String.
     * @param tr From which the tag is read
     * @param tagName the name of the tag to search
     * @return the text read before the tag, or null if the tag was not found.
     */
    public static String readTagText(TokenReader tr, String tagName) {
        StringBuffer text = new StringBuffer();
        D.bug(logLevel, "Search tag.. " + tagName);
        String s = "";
        while (tr.hasMoreTokens() && !s.equals(tagName)) {
            D.bug(logLevel, "Search <.. ");
            while (tr.hasMoreTokens() && !s.equals("<")) {
                try {
                    s = tr.nextToken();
                } catch (Exception e) {
                }
                // The text is every token before the tag except "<". For "a <b> c <html", it is "a
                // b> c ".
                if (!s.equals("<")) {
                    text.append(s);
                }
            }
            try {
                s = tr.nextToken();
            } catch (Exception e) {
            }
            if (!s.equals(tagName)) {
                text.append(s);
            }
        }
        if (!s.equals(tagName)) {
            D.bug(logLevel, "Tag not found !");
            return null;
        }
        D.bug(logLevel, "Tag found, search key value pairs.. " + tagName);
        if (s.equals(tagName)) {
        	String key = "";
        	Properties p = new Properties();
        	// Consumes quoted key/value pairs until a ">" comes before an opening quote; only the
        	// text is returned.
        	while (key != null) {
	        	key = readQuotedValue(tr);
	        	if (key == null) {
	        		return text.toString(); 
	        	}
        		while (tr.hasMoreTokens() && !s.equals("=")) {
	                try {
	                    s = tr.nextToken();
	                } catch (Exception e) {
	                }
	        	}
	            String value = readQuotedValue(tr);
	            if (value == null) {
	            	return text.toString();
	            }
	        	p.setProperty(key, value);
        	}
        }
        return text.toString();
    }

    /**
     * can be called repeatedly to read in a number of tagNames tags.
     * @param tr From which the tags are read
     * @param p The properties are read into p
     * @return null if no more open tags were found, else the tagName of the opened tag.
     */
    public static String readNextTag(TokenReader tr, Properties p) {
        String tagName = "";
        D.bug(logLevel, "Search tag.. ");
        String s = "";
        D.bug(logLevel, "Search <.. ");
        while (tr.hasMoreTokens() && !s.equals("<")) {
            try {
                s = tr.nextToken();
            } catch (Exception e) {
            }
        }
        // Returns null when no "<" is found or "<" is the last token.
        if (!tr.hasMoreTokens()) {
            return null;
        }
        try {
            tagName = tr.nextToken();
        } catch (Exception e) {
        }
        D.bug(logLevel, "Tag " + tagName + " found, search key value pairs.. " + tagName);
        // Adds to the caller's p without clearing it, so reusing p merges keys across tags.
        readProperties(tr, p);
        return tagName;
    }

    private static void readProperties(TokenReader tr, Properties p) {
        while (tr.hasMoreTokens()) {
            String key;
            String s = "\n";
            // Starting at "\n" forces at least one read; whitespace tokens are skipped to reach
            // the key.
            while (tr.hasMoreTokens() &&
                    (s.equals("\t") || s.equals("\n") || s.equals("\r") || s.equals(" ") || s.equals("\f"))) {
                try {
                    s = tr.nextToken();
                    D.bug(logLevel, "Examin token " + s);
                } catch (Exception e) {
                }
            }
            if (s.equals(">")) {
                return;
            }
            // The key is the single unquoted token after the whitespace.
            key = s;
            D.bug(logLevel, "Found name: " + key);
            if (!tr.hasMoreTokens()) {
                return;
            }
            // Tokens between the key and "=" are dropped; reaching ">" first ends the tag without
            // storing the key.
            while (tr.hasMoreTokens() && !s.equals("=") && !s.equals(">")) {
                try {
                    s = tr.nextToken();
                } catch (Exception e) {
                }
            }
            if (s.equals(">")) {
                return;
            }
            String value = readQuotedValue(tr);
            if (value == null) {
                return;
            }
            p.setProperty(key, value);
        }
    }

    /**
     * 
     * @param tr From which the value is read
     * @return the value in ", or null
     */
    private static String readQuotedValue(TokenReader tr) {
        String s = "";
        String value = "";
        // A ">" before the opening quote means there is no value, so null is returned.
        while (tr.hasMoreTokens() && !s.equals("\"")) {
            try {
                s = tr.nextToken();
            } catch (Exception ecs) {
            }
            if (s.equals(">")) {
                return null;
            }
        }
        String token = "";
        // Joins every token up to the closing quote, so spaces, "<" and "=" stay in the value.
        // Without a closing quote, reading runs to the end of input.
        while (tr.hasMoreTokens() && !token.equals("\"")) {
            try {
                token = tr.nextToken();
            } catch (Exception ess) {
            }
            if (!token.equals("\"")) {
                value = (value + token);
            }
        }
        return value;
    }
}
