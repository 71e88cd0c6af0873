package brinelix.main.java.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JLabel;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;

/**
 * The {@code ActionLink} class is used to wrap basic components that implement {@code Hyperlink}-like behavior.
 *
 */
public abstract class ActionLink
    extends JLabel{

    private static final long serialVersionUID = 4983042030629349212L;

    /**
     * Creates the underlying {@code JLabel} structure needed by this class.
     *
     * @param text the text assigned to this action link (must not be {@code null});
     * @param tooltip the tooltip associated to this action link (must not be {@code null});
     * @param textColor the link color assigned to this action link (must not be {@code null});
     *
     * @throws IllegalArgumentException if one or more method parameters are {@code null};
     */
    protected ActionLink(String text, String tooltip, Color textColor){
        // All three are checked before any state is set, so a half-built link never exists.
        if ((text==null)||(tooltip==null)||(textColor==null)){
            throw new IllegalArgumentException();
        }
        setForeground(textColor);
        setText(text);
        setToolTipText(tooltip);
        // The hand cursor and the coloured text are the only visual hints that the label is
        // clickable.
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseListener(){

            // Only clicks trigger the action; the other mouse events are left empty on purpose to
            // satisfy the listener interface.
            @Override
            public void mouseClicked(MouseEvent event){
                // If the mouse button has been clicked, do this link action.
                try{
                    ActionLink.this.doAction();
                }catch (ApplicationException e){
                    // Failures are reported against the link's parent, which is null if the link
                    // is not yet in a container.
                    ApplicationExceptionHandler.handleException(ActionLink.this.getParent(), e, false);
                }
            }

            @Override
            public void mouseEntered(MouseEvent event){}

            @Override
            public void mouseExited(MouseEvent event){}

            @Override
            public void mousePressed(MouseEvent event){}

            @Override
            public void mouseReleased(MouseEvent event){}

        });
    }

    /**
     * Called to perform the action associated to this action link.
     * <p>{@code ApplicationException} may be thrown.</p>
     *
     * @throws ApplicationException if any unforeseen exception occurs during the link action;
     */
    protected abstract void doAction()
        throws ApplicationException;

}
