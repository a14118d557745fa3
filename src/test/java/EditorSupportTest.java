/*
 * Checks the static page-marker helpers on short HTML strings. The tests cover reading and
 * replacing a section by its label, stamping the date section, and dropping and re-adding the
 * editor banner. They also check that markers count only in the right part of the page, and that a
 * '>' inside a quoted label does not end a comment. Expected results are built from the input with
 * string replaces, so getting the input back unchanged means nothing matched.
 */
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EditorSupportTest {
    /**
     * One labelled section and one date section, each closed by the tail marker; the label is
     * quoted because it holds a space.
     */
    private static final String PAGE = "<HTML><BODY>"
	+ "<!-- com.mstay.jep.head label=\"Two words\" -->text<!-- com.mstay.jep.tail -->"
	+ "<!-- com.mstay.jep.date -->then<!-- com.mstay.jep.tail -->"
	+ "</BODY></HTML>";
    private static final String BANNER_START = "<!-- com.mstay.justedit.start -->";

    @Test
    void sectionsAreFoundByTheirLabel() {
	assertEquals("text", EditorSupport.getLabelSection(PAGE, "Two words"));
	// Label lookup ignores case, since "two words" finds "Two words", and only the text between
	// head and tail is replaced.
	assertEquals(PAGE.replace(">text<", ">new<"),
		     EditorSupport.editLabelSection(PAGE, "two words", "new"));
	// A label that is only a prefix of the stored one does not match: get gives the empty string
	// and edit gives the page back unchanged.
	assertEquals("", EditorSupport.getLabelSection(PAGE, "Two"));
	assertEquals(PAGE, EditorSupport.editLabelSection(PAGE, "Two", "new"));
    }

    @Test
    void stampDateReplacesTheDateSection() {
	String stamped = EditorSupport.stampDate(PAGE);
	// The stamp has the shape day name, month, two-digit day, time, zone and four-digit year, and
	// sits between the date and tail markers.
	assertTrue(stamped.matches(".*<!-- com.mstay.jep.date -->\\w{3} \\w{3} \\d\\d \\d\\d:\\d\\d:\\d\\d .+ \\d{4}<!-- com.mstay.jep.tail -->.*"), stamped);
	// Putting "then" back yields the original page, so the stamp changed nothing outside the date
	// section.
	assertEquals(PAGE, stamped.replaceFirst("date -->[^<]*", "date -->then"));
    }

    @Test
    void theBannerIsDroppedAndPutBackOnceBeforeTheBodyEnd() {
	String saved = EditorSupport.insertBanner(PAGE);
	assertTrue(saved.matches(".*tail -->" + BANNER_START + ".*<!-- com.mstay.justedit.end --></BODY></HTML>"), saved);
	assertEquals(PAGE, EditorSupport.removeEditorSection(saved));
	// Removing and then inserting gives the same text, so saving a page twice never stacks
	// banners.
	assertEquals(saved, EditorSupport.insertBanner(EditorSupport.removeEditorSection(saved)));
    }

    @Test
    void markersCountOnlyInsideHtml() {
	// The sections come before <HTML>, and the banner pair sits between <HTML> and <BODY>; none of
	// them is read, stamped or removed.
	String outside = "<!-- com.mstay.jep.head label=A -->a<!-- com.mstay.jep.tail -->"
	    + "<!-- com.mstay.jep.date -->then<!-- com.mstay.jep.tail --><HTML>"
	    + BANNER_START + "<!-- com.mstay.justedit.end --><BODY></BODY></HTML>";
	assertEquals("", EditorSupport.getLabelSection(outside, "A"));
	assertEquals(outside, EditorSupport.stampDate(outside));
	assertEquals(outside, EditorSupport.removeEditorSection(outside));
	// A </BODY> that comes before <HTML> is not used as the insertion point.
	assertEquals("</BODY><HTML></HTML>", EditorSupport.insertBanner("</BODY><HTML></HTML>"));
    }

    @Test
    void aGreaterThanInsideACommentDoesNotEndIt() {
	String page = "<HTML><!-- com.mstay.jep.head label=\"a > b\" -->text<!-- com.mstay.jep.tail --></HTML>";
	assertEquals("text", EditorSupport.getLabelSection(page, "a > b"));
    }
}
