/*
 * Hosts a tracker application's panel inside a frame whose content is a GridLayout panel. A
 * container listener on that panel shows the frame when a component is added and closes it when
 * one is removed. Closing the window asks the tracker to stop the named application instead of
 * disposing the frame directly. Opening the window calls the native always-on-top method when that
 * option was requested.
 */
package smx.tracker;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.ImageProducer;

import javax.swing.JFrame;
import javax.swing.JPanel;

class  TrackerAppFrame extends JFrame {

  JPanel appPanel = new JPanel();
  GridLayout grid1 = new GridLayout();

  private AddRemoveListener acl;
  private Tracker trk;
  private String appName;
  private boolean alwaysOnTop;

  /**
   * Native method; if no library provides it, the call raises UnsatisfiedLinkError, which
   * this_windowOpened catches.
   */
  public native void windowAlwaysOnTop(String name, boolean onTop);


  /**
   * Any failure, such as a missing resource or content that is not an ImageProducer, is printed
   * and the default icon stays.
   */
  private void setAppIcon(){
    try {
      setIconImage(
        createImage((ImageProducer) getClass().getResource("/smx/tracker/appsicon.gif").getContent()));
    }
    catch(Exception e) {
      PrintException.print(e);
    }
  }

  /**
   * The size is clamped to the screen before centering. A 1920x1080 screen with an 800x600 frame
   * gives (560, 240).
   */
  private void centerFrame(){
    //center the frame
    Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
    Dimension thisSize = getSize();
    if(thisSize.height > d.height)
      thisSize.height = d.height;
    if(thisSize.width > d.width)
      thisSize.width = d.width;
    int x = (d.width - thisSize.width) / 2;
    int y = (d.height - thisSize.height) / 2;
    if(x < 0)
      x = 0;
    if(y < 0)
      y = 0;
    setLocation(x, y);
  }

  TrackerAppFrame(String name, Tracker trk, boolean alwaysOnTop){
    super(name);
    appName = name;
    this.alwaysOnTop = alwaysOnTop;
    try {
      configureFrame();
    }
    catch(Exception e) {
      PrintException.print(e);
    }
    acl = new AddRemoveListener();
    appPanel.addContainerListener(acl);
    setAppIcon();
    this.trk = trk;
    // pack sizes the frame; it stays hidden until a component is added to appPanel.
    pack();
  }

  JPanel getAppPanel(){
    return appPanel;
  }

  /**
   * Packs and centers before showing so the frame appears at its final size and place. Any
   * TrackerApp child that is not visible keeps the whole frame hidden.
   */
  private void updateVisibility(){
    pack();
    centerFrame();
    Component[] acs = appPanel.getComponents();
    for(int i =0;i < acs.length;++i){
      if(acs[i] instanceof TrackerApp && acs[i].isVisible() == false){
        setVisible(false);
        return;
      }
    }
    setVisible(true);
  }

  /**
   * Removing any component from appPanel ends the frame. The listener is detached before dispose.
   */
  void appRemoved(){
      appPanel.removeContainerListener(acl);
      setVisible(false);
      dispose();
  }

  private class AddRemoveListener implements ContainerListener {

    public void componentAdded(ContainerEvent cEvt) {
      updateVisibility();
    }

    public void componentRemoved(ContainerEvent cEvt) {
     appRemoved();
    }
  }

  private void configureFrame() throws Exception {
    // The window-close button does not close the frame here; windowClosing asks trk to stop the
    // application, and a TrackerException from that call is ignored.
    setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
    setResizable(true);
    this.addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        TrackerAppFrame.this.this_windowClosing(e);
      }
      public void windowOpened(WindowEvent e) {
        TrackerAppFrame.this.this_windowOpened(e);
      }
    });
    appPanel.setLayout(grid1);
    getContentPane().add(appPanel);
  }

  void this_windowClosing(WindowEvent e) {
    try{trk.stopApplication(appName);}
    catch(TrackerException ex){}
  }
  void this_windowOpened(WindowEvent e) {
    try{
      if(alwaysOnTop)
        windowAlwaysOnTop(appName,true);
    } catch(UnsatisfiedLinkError ex){}
  }
}
