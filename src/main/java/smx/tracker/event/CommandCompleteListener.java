/*
 * Callback that receives each CommandCompleteEvent through commandComplete.
 */
package smx.tracker.event;

public interface CommandCompleteListener extends java.util.EventListener
{
    public void commandComplete(CommandCompleteEvent e);
}
