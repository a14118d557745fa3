/**
 * Scans a string in two roles. Over page text, seekTag and readTag pull out tags. Over a tag's
 * inner text, hasMore, readName and readValue split it into a name and its attributes.
 */
public class HtmlTokenizer {
    private String text;
    private int length;  // Cached length of string to scan.
    private int position;  // Current position in string reading.

    public HtmlTokenizer(String s) {
	text = s;
	length = text.length();
	position = 0;
    }

    public int getPosition() {
	return position;
    }

    /**
     * Stops on '<' without consuming it. When no '<' remains, position is left at length.
     */
    public boolean seekTag() {
	while (position < length) {
	    if (text.charAt(position) == '<') {
		break;
	    }
	    position += 1;
	}
	if (position >= length) {
	    return false;
	}
	return true;
    }

    /**
     * Consumes one tag from '<' through its closing '>' and returns the inner text with whitespace
     * folded to spaces: "<a\thref=x>" gives "a href=x". When not at '<', nothing is consumed and
     * the result is empty. A tag with no closing '>' takes the rest of the text.
     */
    public HtmlTokenizer readTag() {
	StringBuffer sb = new StringBuffer(256);
	if (position < length) {
	    if (text.charAt(position) == '<') {
		position += 1;
		while (position < length) {
		    char ch = text.charAt(position);
		    position += 1;
		    if (ch == '>') {
			String s = sb.toString();
			// inside an unterminated comment the '>' is kept as text
			if (! s.startsWith("!--") || s.endsWith("--")) {
			    break;
			}
		    }
		    sb.append(Character.isSpace(ch) ? ' ' : ch);
		}
	    }
	}
	return new HtmlTokenizer(sb.toString());
    }

    public String nextToken() {
	if (text.startsWith ("!--")) {
	    // Special case of SGML comments: the whole text is one token.
	    position = length;
	    return text;
	}
	else {
	    // Default case: parse token delimited by a space.
	    int begin = position;
	    while (position < length && text.charAt(position) != ' ') position++;
	    return text.substring(begin, position);
	}
    }

    /**
     * Call before each readName, or the name comes back empty when spaces remain.
     */
    public boolean hasMore() {
	while (position < length && text.charAt(position) == ' ') position++;
	if (position >= length) return false;
	else return true;
    }

    public String readName() {
	int begin = position;
	while (position < length && " =".indexOf (text.charAt(position)) < 0) position++;
	return text.substring (begin, position);
    }

    /**
     * Returns "" when no '=' follows. A quoted value with no closing quote runs to the end of the
     * text.
     */
    public String readValue() {
	String value = "";
	while (position < length && text.charAt(position) == ' ') position++;
	if (position < length && text.charAt(position) == '=') {
	    // Found equals sign. Skip any subsequent spaces.
	    position++;
	    while (position < length && text.charAt(position) == ' ') position++;
	    if (position < length) {
		if (text.charAt(position) == '"') {
		    // Value is quoted. Scan up to closing double-quote character.
		    position++;
		    int begin = position;
		    while (position < length && text.charAt(position) != '"') position++;
		    value = text.substring (begin, position);
		    if (position < length) position++;
		}
		else {
		    // Value is delimited by spaces.
		    int begin = position;
		    while (position < length && text.charAt(position) != ' ') position++;
		    value = text.substring (begin, position);
		}
	    }
	}
	return value;
    }

    public String toString() {
	return text;
    }
}
