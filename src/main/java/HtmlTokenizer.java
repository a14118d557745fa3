public class HtmlTokenizer {
    private String text;
    private int length;
    private int position;

    public HtmlTokenizer(String s) {
	text = s;
	length = text.length();
	position = 0;
    }

    public int getPosition() {
	return position;
    }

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

    public HtmlTokenizer2 readTag() {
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
	return new HtmlTokenizer2(sb.toString());
    }
}
