/*
 * Callback that receives each DiagnosticEvent through diagnosticReported.
 */
package smx.tracker.event;

public interface DiagnosticListener extends java.util.EventListener
{
    public void diagnosticReported(DiagnosticEvent e);
}
