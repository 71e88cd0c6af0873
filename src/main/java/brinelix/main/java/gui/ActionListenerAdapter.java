package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;

/**
 * The {@code ActionListenerAdapter} class is a simple {@code ActionListener} which performs a given action and
 * reports any exception raised by it to the user.
 *
 */
public abstract class ActionListenerAdapter
    implements ActionListener{

    /** Component containing this {@code ActionListenerAdapter}. ** */
    final Component parent;

    /**
     * Creates a new action listener associated to a parent component.
     *
     * @param comp the component associated to this {@code ActionListenerAdapter} (may be {@code null});
     */
    public ActionListenerAdapter(Component comp){
        // A null parent is accepted and passed on to the exception handler as is.
        parent = comp;
    }

    /**
     * Called to perform the given action.
     *
     * @param e the action event to be served;
     */
    @Override
    public void actionPerformed(ActionEvent e){
        // The ApplicationException branch must come before the Exception branch, as Java rejects a
        // subclass caught after its superclass.
        try{
            this.doAction(e);
        }catch (ApplicationException ex){
            ApplicationExceptionHandler.handleException(parent, ex, false);
        }catch (Exception ex){
            // Unchecked exceptions from the action are also reported instead of reaching the event
            // dispatch thread.
            ApplicationExceptionHandler.handleException(parent, ex, false);
        }catch (ExceptionInInitializerError ex){
            // A failed static initialiser is an Error, not an Exception, so it needs its own
            // branch; its cause is reported with no parent component.
            ApplicationExceptionHandler.handleException(null, ex.getCause(), false);
        }
    }

    /**
     * Called to perform the given action.
     * <p>{@code ApplicationException} may be thrown.</p>
     *
     * @param e the action event to be served;
     *
     * @throws ApplicationException if an unforeseen event occurs during the action;
     */
    protected abstract void doAction(ActionEvent e)
        throws ApplicationException;

}
