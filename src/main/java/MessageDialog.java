import java.awt.Button;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Event;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.util.StringTokenizer;

public class MessageDialog extends Dialog {
  private Button okButton;
  
  public MessageDialog (Frame frame, String message) {
    super (frame, true);
    setResizable (false);
    
    // Layout controls grid layout panel for message lines.
    Container midPanel = new Panel();
    add ("Center", midPanel);
    GridBagLayout midGrid = new GridBagLayout();
    midPanel.setLayout (midGrid);
    GridBagConstraints midGridPos = new GridBagConstraints();
    
    // Place message lines in midPanel.
    midGridPos.gridx = 0;
    midGridPos.gridy = 0;
    midGridPos.insets = new Insets (10, 20, 0, 20);  // Top margin.
    midGridPos.anchor = GridBagConstraints.WEST;
    StringTokenizer messageTokens = new StringTokenizer (message, "\n");
    while (messageTokens.hasMoreTokens()) {
      String messageLine = messageTokens.nextToken();
      Label statusLabel = new Label (messageLine, Label.LEFT);
      midGrid.setConstraints (statusLabel, midGridPos);
      midPanel.add (statusLabel);
      midGridPos.gridy++;
      midGridPos.insets.top = 0;
    }
    
    // Place OK button in the south position of the frame.
    Panel buttonFlow = new Panel();
    add ("South", buttonFlow);
    buttonFlow.setLayout (new FlowLayout (FlowLayout.RIGHT));
    okButton = new Button ("OK");
    buttonFlow.add (okButton);
    
    // Measure the new dialog and display it.
    pack();
    show();
  }
  
  public boolean handleEvent (Event e) {
    switch (e.id) {
    case Event.WINDOW_DESTROY:
      if (e.target == this) {
        dispose();
        return true;
      }
      break;
    }
    // Not handled here, so do default processing.
    return super.handleEvent (e);
  }
  
  public boolean action (Event e, Object arg) {
    // User pressed OK button.
    if (e.target == okButton) {
      dispose();
      return true;
    }
    return false;
  }
}
