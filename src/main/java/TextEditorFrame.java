/*
 * Shows a page, or one labelled section of it, in a monospaced text area for editing, loading the
 * text on a background thread. With fieldName null the whole page (minus its editor section) is
 * edited and an Add button is offered; otherwise only the section named fieldName is edited. run
 * enables editing, Save and Add only if the text area kept all of the text, and it always enables
 * Cancel. Save merges the text back, stamps the date, uploads with an optional banner and closes.
 * Add opens an EditDialog on this frame, and insertText puts text in place of the current
 * selection.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Container;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;

public class TextEditorFrame extends Frame implements Runnable {
  // Set ENABLED to false to leave out the Add button.
  private static final boolean ENABLED = true;
  /**
   * Background download thread; null when none is running.
   */
  private Thread worker;
  private TextArea editor;
  /**
   * The full page is kept here, so saving a single section can rebuild the whole page around it.
   */
  private String content;
  private String host;
  private String user;
  private String password;
  private String path;
  /**
   * Null means whole-page mode, which is also the only mode that creates addButton.
   */
  private String fieldName;
  private boolean addBanner;
  
  private Button smallFontButton;
  private Button largeFontButton;
  private Button addButton;
  private Button cancelButton;
  private Button saveButton;
  
  public TextEditorFrame
    (boolean addBanner, String host, String user,
    String password, String path, String fieldName) {
    super (path);
    this.addBanner = addBanner;
    this.host = host;
    this.user = user;
    this.password = password;
    this.path = path;
    this.fieldName = fieldName;
    this.resize (600, 300);
    this.setLayout (new BorderLayout());
    
    editor = new TextArea();
    this.add ("Center", editor);
    editor.setFont (new Font ("Courier", Font.PLAIN, 12));
    // Stays read-only until the downloaded text has loaded in full.
    editor.setEditable (false);
    
    // Status and button panel in the south position of the frame.
    Container buttons = new Panel();
    this.add ("South", buttons);
    buttons.setLayout (new BorderLayout());
    Container toolFlow = new Panel();
    buttons.add ("West", toolFlow);
    toolFlow.setLayout (new FlowLayout (FlowLayout.LEFT));
    smallFontButton = new Button ("10");
    toolFlow.add (smallFontButton);
    largeFontButton = new Button ("12");
    toolFlow.add (largeFontButton);
    if (ENABLED && fieldName == null) {
      addButton = new Button ("Add");
      toolFlow.add (addButton);
    }
    Container statusBox = new Panel();
    buttons.add ("Center", statusBox);
    statusBox.add (new Label ("JustEdit"));
    Container buttonFlow = new Panel();
    buttons.add ("East", buttonFlow);
    buttonFlow.setLayout (new FlowLayout (FlowLayout.RIGHT));
    cancelButton = new Button ("Cancel");
    buttonFlow.add (cancelButton);
    saveButton = new Button ("Save");
    buttonFlow.add (saveButton);
    
    this.show();
    // The same condition as the button's creation; otherwise addButton is null.
    if (ENABLED && fieldName == null) addButton.disable();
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
      String editcontent;
      if (fieldName != null)
          editcontent = EditorSupport.editLabelSection (content, fieldName, null);
      else editcontent = content;
      editor.setText (editcontent);
      // Matching lengths show the text area kept all of the text. For example, if 80000 characters
      // are set but only 32767 are kept, the text is cleared, a message is shown and Save stays
      // disabled, so a cut-short page is never uploaded.
      if (editor.getText().length() == editcontent.length()) {
        editor.setEditable (true);
        if (ENABLED && fieldName == null) addButton.enable();
        saveButton.enable();
      }
      else {
        editor.setText ("");
        new MessageDialog (this,
          "The JVM (browser) you're using\n" +
          "cannot edit this much text at once."
        );
      }
    }
    // Cancel is enabled in every outcome so that the window can always be closed.
    cancelButton.enable();
    worker = null;
  }
  
  public boolean handleEvent (Event e) {
    switch (e.id) {
    case Event.WINDOW_DESTROY:
      if (e.target == this) {
        // A download still in progress is stopped before disposing.
        if (worker != null) {
          worker.stop();
          worker = null;
        }
        this.dispose();
        return true;
      }
    }
    return super.handleEvent (e);  // Do default processing.
  }
  
  // Handle action events.
  public boolean action (Event e, Object arg) {
    // User pressed Font button.
    if (e.target == smallFontButton) {
      editor.setFont (new Font ("Courier", Font.PLAIN, 10));
      return true;
    }
    if (e.target == largeFontButton) {
      editor.setFont (new Font ("Courier", Font.PLAIN, 12));
      return true;
    }
    
    // User pressed Add button, present only when editing the whole text.
    if (ENABLED && e.target == addButton) {
      new EditDialog (this);
      return true;
    }
    
    // User pressed Cancel button.
    if (e.target == cancelButton) {
      if (worker != null) {
        worker.stop();
        worker = null;
      }
      this.dispose();
      return true;
    }
    
    // User pressed Save button. Construct and send a replacement text.
    if (e.target == saveButton) {
      // Editing and both buttons are locked while the upload runs.
      editor.setEditable (false);
      cancelButton.disable();
      saveButton.disable();
      String editcontent = editor.getText();
      if (fieldName != null) {
        // In section mode the edited text replaces only that labelled section of the full page; in
        // whole mode it becomes the page.
        content = EditorSupport.editLabelSection (content, fieldName, editcontent);
      }
      else content = editcontent;
      content = EditorSupport.stampDate (content);
      // The banner is added only to the uploaded copy.
      if (addBanner)
          EditorSupport.uploadPage (this, host, user, password, path, EditorSupport.insertBanner (content));
      else EditorSupport.uploadPage (this, host, user, password, path, content);
      this.dispose();
      return true;
    }
    return false;
  }
  
  /**
   * Replaces the selected range (or inserts at the caret when start equals end) and then selects
   * the new text. For example, replacing a selection from 5 to 8 with "hello" leaves 5 to 10
   * selected.
   */
  public void insertText (String text) {
    int start = editor.getSelectionStart();
    int end = editor.getSelectionEnd();
    editor.replaceText (text, start, end);
    editor.select (start, start + text.length());
  }
}
