/*
 * Modal dialog that asks for a label and a text, wraps the text in a labelled head/tail marker
 * comment pair and passes the result to the owning editor frame's insertText. The constructor
 * builds and shows the dialog; action handles the two buttons and disposes the dialog either way.
 */
import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;

public class EditDialog extends Dialog {
    private TextEditorFrame owner;
    // Layout
    private TextField labelField;
    private TextField textField;
    private Button cancelButton;
    private Button okButton;

    /**
     * Builds a two-row grid (caption right-aligned in column 0, field left-aligned beside it)
     * above a right-aligned Cancel/OK row; because the dialog is modal, show() at the end blocks
     * until it is disposed.
     */
    public EditDialog(TextEditorFrame parent) {
	super(parent, true);
	owner = parent;
	setResizable(false);

	Container c0 = new Panel();
	add("Center", c0);

	GridBagLayout gbl0 = new GridBagLayout();
	c0.setLayout(gbl0);
	GridBagConstraints gbc1 = new GridBagConstraints();

	Container c1 = new Panel();
	gbc1.insets = new Insets(10, 20, 10, 20);
	gbl0.setConstraints(c1, gbc1);
	c0.add(c1);

	GridBagLayout gbl1 = new GridBagLayout();
	c1.setLayout(gbl1);
	GridBagConstraints gbc2 = new GridBagConstraints();
	GridBagConstraints gbc3 = new GridBagConstraints();
	gbc2.gridx = 0; gbc2.gridy = 0; gbc2.insets.right = 5;
	gbc2.anchor = GridBagConstraints.EAST;
	gbc3.gridy = 0;
	gbc3.anchor = GridBagConstraints.WEST;

	Label label = new Label("Label:", Label.RIGHT);
	gbl1.setConstraints(label, gbc2);
	c1.add(label);

	labelField = new TextField(32);
	gbl1.setConstraints(labelField, gbc3);
	c1.add(labelField);
	gbc2.gridy += 1; gbc3.gridy += 1;

	label = new Label("Text:", Label.RIGHT);
	gbl1.setConstraints(label, gbc2);
	c1.add(label);

	textField = new TextField(50);
	gbl1.setConstraints(textField, gbc3);
	c1.add(textField);

	c1 = new Panel();
	add("South", c1);
	c1.setLayout(new FlowLayout(FlowLayout.RIGHT));

	cancelButton = new Button("Cancel");
	c1.add(cancelButton);
	okButton = new Button("OK");
	c1.add(okButton);

	pack();
	show();
    }

    public boolean handleEvent(Event event) {
	switch (event.id) {
	// Only a close request aimed at this dialog disposes it; every other event falls through to
	// the default handling.
	case Event.WINDOW_DESTROY:
	    if (event.target == this) {
		dispose();
		return true;
	    }
	    break;
	}
	return super.handleEvent(event);
    }

    public boolean action(Event evt, Object arg) {
	if (evt.target == cancelButton) {
	    dispose();
	    return true;
	}
	else if (evt.target == okButton) {
	    String label = labelField.getText();
	    String text = textField.getText();
	    // An empty label inserts nothing, but the dialog still closes below.
	    if (label.length() != 0) {
		// Quoting a label that has spaces lets HtmlTokenizer.readValue read it back whole, e.g. my
		// note becomes "my note" instead of stopping after my.
		if (label.indexOf(' ') != -1) {
		    label = '"' + label + '"';
		}
		String s = new StringBuffer()
		    .append("<!-- com.mstay.jep.head label=")
		    .append(label)
		    .append(" -->")
		    .append(text)
		    .append("<!-- com.mstay.jep.tail -->")
		    .toString();
		owner.insertText(s);
	    }
	    dispose();
	    return true;
	}
	return false;
    }
}
