/*
 * Builds a fixed-size window with one label and text field per FieldSpec, in one or two columns,
 * then fills the fields from a page fetched on a background thread. The run method downloads the
 * page at path through EditorSupport, removes its editor section, and puts each labelled section
 * into the text field at the same index. Cancel and Save stay disabled until run ends, and Save is
 * enabled only when the download returned content. On Save, action writes every field back into
 * content in spec order, stamps the date, uploads the page (with a banner if requested) and closes
 * the window.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.util.Vector;

public class FieldEditorDialog extends Frame implements Runnable {
  private Thread worker;
  private Vector fieldSpecs;
  /**
   * Parallel to fieldSpecs: element i is the text field for spec i, and both run and action pair
   * them by that index.
   */
  private Vector fieldinputs;
  
  private Button cancelButton;
  private Button saveButton;
  
  /**
   * Page text after the editor section is removed. It stays null if the download fails, and then
   * Save is never enabled.
   */
  private String content;
  private String host;
  private String user;
  private String password;
  private String path;
  private boolean addBanner;
  
  public FieldEditorDialog
  (boolean addBanner, String host, String user,
 String password, String path,
 Vector fieldSpecs, int columns) {
    super (path);
    this.addBanner = addBanner;
    this.host = host;
    this.user = user;
    this.password = password;
    this.path = path;
    this.fieldSpecs = fieldSpecs;
    fieldinputs = new Vector();
    setResizable (false);
    setLayout (new BorderLayout());
    
    // Layout controls grid layout panel for field lines.
    Container fieldsNS = new Panel();
    add ("Center", fieldsNS);
    GridBagLayout fieldsNSGrid = new GridBagLayout();
    fieldsNS.setLayout (fieldsNSGrid);
    GridBagConstraints fieldsNSPos = new GridBagConstraints();
    Container fieldsCenter = new Panel();
    // The outer grid centres the inner panel, with a 10-pixel margin above and below and 20 pixels
    // on each side.
    fieldsNSPos.insets = new Insets (10, 20, 10, 20);
    fieldsNSGrid.setConstraints (fieldsCenter, fieldsNSPos);
    fieldsNS.add (fieldsCenter);
    GridBagLayout fieldsGrid = new GridBagLayout();
    fieldsCenter.setLayout (fieldsGrid);
    GridBagConstraints labelBox = new GridBagConstraints();
    GridBagConstraints inputBox = new GridBagConstraints();
    labelBox.gridx = 0;
    labelBox.gridy = 0;
    labelBox.insets.right = 5;
    labelBox.anchor = GridBagConstraints.EAST;
    inputBox.gridy = 0;
    inputBox.anchor = GridBagConstraints.WEST;
    // True once a row's left pair is placed, so the next pair goes to its right. With three specs
    // and two columns, specs 0 and 1 share row 0 and spec 2 starts row 1 at column 0.
    boolean leftColumn = false;
    int len = fieldSpecs.size();
    FieldSpec nextSpec;
    for (int i = 0; i < len; i++) {
      nextSpec = (FieldSpec) fieldSpecs.elementAt(i);
      Label nextLabel = new Label (nextSpec.getName() + ':', Label.RIGHT);
      fieldsGrid.setConstraints (nextLabel, labelBox);
      fieldsCenter.add (nextLabel);
      // inputBox.gridx keeps its default relative value, so each field lands right after its label
      // on the same row.
      TextField input = new TextField (nextSpec.getWidth());
      fieldsGrid.setConstraints (input, inputBox);
      fieldsCenter.add (input);
      fieldinputs.addElement (input);
      // Any value other than 1, including 0, gives the two-column layout.
      if (columns != 1) {
        // Jump to next location with left and right columns.
        if (!leftColumn) {
          // A relative gridx places the next label after the previous input on the same row.
          labelBox.gridx = -1;
          // This 20-pixel gap separates the right pair from the left pair's input.
          labelBox.insets.left = 20;
          leftColumn = true;
        }
        else {
          labelBox.gridx = 0;
          labelBox.gridy++;
          // Left-column labels get no extra left margin.
          labelBox.insets.left = 0;
          inputBox.gridy++;
          leftColumn = false;
        }
      }
      else {
        // Use one column and jump each time to next line.
        labelBox.gridy++;
        inputBox.gridy++;
      }
    }
    
    // Status and button panel in the south position of the frame.
    Panel buttons = new Panel();
    add ("South", buttons);
    buttons.setLayout (new BorderLayout());
    Container statusBox = new Panel();
    buttons.add ("West", statusBox);
    statusBox.setLayout (new FlowLayout (FlowLayout.LEFT));
    statusBox.add (new Label ("JustEdit Plus"));
    Container buttonFlow = new Panel();
    buttons.add ("East", buttonFlow);
    buttonFlow.setLayout (new FlowLayout (FlowLayout.RIGHT));
    cancelButton = new Button ("Cancel");
    buttonFlow.add (cancelButton);
    saveButton = new Button ("Save");
    buttonFlow.add (saveButton);
    
    // Measure new frame then display it.
    pack();
    show();
    // The buttons are disabled only after show and stay so until run finishes, so Save cannot be
    // pressed before the fields hold content.
    cancelButton.disable();
    saveButton.disable();
    if (worker == null) {
      worker = new Thread (this);
      worker.start();
    }
  }
  
  private void startWorker() {
    if (worker == null) {
      worker = new Thread (this);
      worker.start();
    }
  }
  
  private void stopWorker() {
    if (worker != null) {
      worker.stop();
      worker = null;
    }
  }
  
  public void run() {  // Retrieve and display file contents.
    content = EditorSupport.downloadPage (this, host, user, password, path);
    if (content != null) {
      content = EditorSupport.removeEditorSection (content);
      int len = fieldSpecs.size();
      FieldSpec nextSpec;
      for (int i = 0; i < len; i++) {
        nextSpec = (FieldSpec) fieldSpecs.elementAt(i);
        // A null value reads the section, and its result becomes the field text; action passes the
        // typed text to write it back.
        String fieldvalue = EditorSupport.editLabelSection (content, nextSpec.getName(), null);
        TextField nextinput = (TextField) fieldinputs.elementAt(i);
        nextinput.setText (fieldvalue);
      }
      saveButton.enable();
    }
    cancelButton.enable();
    // Cleared when done so that Cancel or closing the window does not stop a thread that has
    // already finished.
    worker = null;
  }
  
  public boolean handleEvent (Event e) {
    switch (e.id) {
    case Event.WINDOW_DESTROY:
      if (e.target == this) {
        // A download still in progress is stopped before the window is disposed.
        if (worker != null) {
          worker.stop();
          worker = null;
        }
        dispose();
        return true;
      }
      break;
    }
    // Not handled here, so do default processing.
    return super.handleEvent (e);
  }
  
  public boolean action (Event e, Object arg) {
    // User pressed Cancel button.
    if (e.target == cancelButton) {
      if (worker != null) {
        worker.stop();
        worker = null;
      }
      dispose();
      return true;
    }
    
    // User pressed Save button. Construct and send a replacement page.
    else if (e.target == saveButton) {
      // Both buttons are disabled while uploading so that a second click cannot start another
      // upload.
      cancelButton.disable();
      saveButton.disable();
      int len = fieldSpecs.size();
      FieldSpec nextSpec;
      for (int i = 0; i < len; i++) {
        nextSpec = (FieldSpec) fieldSpecs.elementAt(i);
        TextField nextinput = (TextField) fieldinputs.elementAt(i);
        // Each call works on the result of the one before, so all field edits build up in content
        // in spec order.
        content = EditorSupport.editLabelSection (content, nextSpec.getName(), nextinput.getText());
      }
      content = EditorSupport.stampDate (content);
      // The banner goes only into the uploaded copy; content itself is not changed.
      if (addBanner)
          EditorSupport.uploadPage (this, host, user, password, path, EditorSupport.insertBanner (content));
      else EditorSupport.uploadPage (this, host, user, password, path, content);
      dispose();
      return true;
    }
    // Returning false passes other action events on.
    return false;
  }
}
