package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.exceptions.ApplicationException;

/**
 * A dialog that displays a title and progress bar.  Used during "long" operations, where the user can either wait till
 * the operation is complete or choose to cancel.
 */
public abstract class ProgressBarDialog<T, V> extends ApplicationJDialog implements PropertyChangeListener
{
	
	/**
	 * 	The fixed width of the dialog, as a fraction of the device's total screen width.
	 */
	private static final float WINDOW_WIDTH_TO_SCREEN_RATIO = 0.20f;
	
	/**
	 * The object for running the longer-running process.
	 */
	private final SwingWorker<T, V> task;
	
	/**
	 * The progress bar revealing the long-running process progress.
	 */
	private final JProgressBar progressBar;
	
	/** Used for keeping track of when a dialog is cancelled by the user. */
	private boolean wasCanceled;
	
	
	/**
	 * Creates a dialog with a given task to run, a title, and whether the progress bar
	 * is indeterminate in its progress.  If the progress bar is indeterminate, the display
	 * is a continuous scroll, rather than a progress bar that fills up to 100% completion.
	 * 
	 * @param parentFrame the parent window for the dialog
	 * @param task
	 * 		the execution thread, normally separate from the repainting thread, to monitor for progress
	 * @param title the dialog's title text
	 * @param isIndeterminate whether the process that is running can be monitored for progress
	 * @param isCancelable is set to true if can be canceled, false otherwise
	 */
	public ProgressBarDialog(Component parentFrame,
							 SwingWorker<T, V> task,
							 String title,
							 boolean isIndeterminate, boolean isCancelable)
	{
		super(parentFrame, title);
		// The content pane is an instance field, so it is already initialised here even though
		// declared at the end of the class; instance initialisers run after the super call.
		setContentPane(contentPane);
		
		// set border at frame level:
		contentPane.setLayout(new BorderLayout(0, 0));
		contentPane.setBorder(new EmptyBorder(5, 5, 0, 5));
		
		this.task = task;
		// Registering before execute() ensures no progress event from the worker is missed.
		this.task.addPropertyChangeListener(this);
		
		getContentPane().setLayout(new BorderLayout(0, 0));
		
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout(0, 0));
		mainPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		
		progressBar = new JProgressBar(0, 100);
		progressBar.setIndeterminate(isIndeterminate);
		// set some progress bar aesthetics:
		if (!isIndeterminate)
		{
			progressBar.setStringPainted(true);
		}
		
		mainPanel.add(progressBar, BorderLayout.CENTER);
		
		wasCanceled = false;
		
		contentPane.add(mainPanel, BorderLayout.CENTER);
		
		// add title above progress bar:
		JLabel lblMessage = new JLabel(title);
		lblMessage.setHorizontalAlignment(SwingConstants.CENTER);
		mainPanel.add(lblMessage, BorderLayout.NORTH);
		
		JPanel buttonPanel = new JPanel();
		buttonPanel.setBorder(new EmptyBorder(0, 0, 0, 0));
		buttonPanel.setLayout(new FlowLayout(FlowLayout.RIGHT, 0, 5));
		contentPane.add(buttonPanel, BorderLayout.SOUTH);
		
		JButton btnCancel = new JButton(ApplicationMessageHandler.getStringText("ProgressBarDialog.0"));
		btnCancel.addActionListener(new ActionListenerAdapter(parentFrame)
		{
			@Override
			public void doAction(ActionEvent event)
			{
				ProgressBarDialog.this.cancel();
				// Set before the task is canceled, so the thread waiting in execute() sees it.
				ProgressBarDialog.this.wasCanceled = true;
				// Passing false lets a running worker finish its current step rather than being
				// interrupted; subclasses react through cancel() and wasCanceled().
				ProgressBarDialog.this.task.cancel(false);
				((JButton) event.getSource()).setEnabled(false);
			}
		});
		// disable cancel button if cancel is not possible:
		btnCancel.setEnabled(isCancelable);
		buttonPanel.add(btnCancel);
		
		sizeAndLocate();
		
	}
	
	/**
	 * Executes the task (SwingWorker) this progress bar is monitoring.
	 * 
	 * @return the reliable results of the task upon completion, or null if the user canceled it
	 * @throws ApplicationException if the worker fails or is interrupted
	 */
	public T execute() throws ApplicationException
	{
		// get() blocks the calling thread until the worker finishes, so progress events reach the
		// bar only if this is not called on the event dispatch thread.
		task.execute();
		try
		{
			return task.get();
		}
		catch (InterruptedException e)
		{
			throw new ApplicationException(6, ApplicationException.SeverityLevel.ERROR, e);
		}
		catch (CancellationException e)
		{
			// A cancel by the user ends quietly; any other cancellation goes on to the caller.
			if (wasCanceled)
				return null;
			throw e;
		}
		catch (ExecutionException e)
		{
			// An ApplicationException thrown inside the worker is rethrown as is, so callers see
			// the original code and severity; any other cause is wrapped.
			Throwable cause = e.getCause();
			if (cause instanceof ApplicationException)
				throw (ApplicationException) cause;
			else
				throw new ApplicationException(6, ApplicationException.SeverityLevel.ERROR, cause);
		}
	}
	
	public void setIndeterminate(boolean isIndeterminate)
	{
		progressBar.setIndeterminate(isIndeterminate);
	}
	
	public boolean wasCanceled()
	{
		return wasCanceled;
	}
	
	/**
	 * This method is called if the user clicked cancel during the operation.
	 */
	protected abstract void cancel();
	
	@Override
	public void propertyChange(PropertyChangeEvent event)
	{
		// display the task's progress in percentage format:
		if ("progress" == event.getPropertyName())
		{
			// SwingWorker limits progress to 0..100, matching the bar's range, so 42 shows as
			// "42%".
			int progress = (Integer) event.getNewValue();
			progressBar.setValue(progress);
			progressBar.setString(new StringBuilder(String.valueOf(progress)).append("%").toString());
		}
	}
	
	// fit the dialog height to its contents and fix its width relative to the screen
	private void sizeAndLocate()
	{
		pack();
		// pack() fixes the height to the contents first; the width is then overridden, for example
		// 20% of a 1920 pixel screen gives 384.
		setSize(Main.getWindowDimensions(WINDOW_WIDTH_TO_SCREEN_RATIO).width, getHeight());
	}
	
	private static final long serialVersionUID = 3714214373470663903L;
	private final JPanel contentPane = new JPanel();
}
