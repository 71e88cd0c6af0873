package brinelix.main.java.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.border.EmptyBorder;

import brinelix.main.java.core.Device;
import brinelix.main.java.core.DeviceConnector;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.User;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;
import brinelix.main.java.gui.DiveImporterDialog.Folder;

/**
 * A dialog allowing the user to select a device to download dives from
 * into the program.
 * <br><br>
 * For more information on dive downloaders, see
 * {@link brinelix.main.java.gui.DiveImporterDialog}.
 * <br><br>
 *
 */
public abstract class DiveDownloaderDialog extends ModalJDialog {
	/**
	 * The serialization class ID.
	 */
	private static final long serialVersionUID = -8253957102568101057L;

	/**
	 * This link allows one to switch between the dive downloader dialogs
	 * used to import dives into the program's database.  Activating it
	 * disposes of this dialog and shows the dialog built by
	 * {@link DiveDownloaderDialog#buildDerivedDialog()}.
	 *
	 */
	protected final class DialogSwitcherLink extends ActionLink {
		/**
		 * The serialization class ID.
		 */
		private static final long serialVersionUID = 1774203662217776307L;
		
		/**
		 * Initialize the dialog link using the specified label and tooltip
		 * @param text The label
		 * @param tooltip The tooltip
		 */
		protected DialogSwitcherLink(final String text, final String tooltip) {
			super(text, tooltip, Color.RED);
		}
		
		/**
		 * @see brinelix.main.java.gui.ActionLink#doAction()
		 */
		@Override
		protected void doAction() throws ApplicationException {
			// The new dialog is built before this one is disposed, so if building it fails this
			// dialog stays open.
			DiveDownloaderDialog derived = buildDerivedDialog();
			DiveDownloaderDialog.this.dispose();
			derived.setVisible(true);
		}
	}
	
	/**
	 * The content pane of the window
	 */
	private final JPanel contentPane = new JPanel();
	
	/**
	 * The download button
	 */
	private final JButton btnDownload = new JButton(ApplicationMessageHandler.
			getStringText("DiveDownloaderDialog.8"));
	
	/**
	 * The main panel
	 */
	private final JPanel mainPanel = new JPanel();
	
	/**
	 * The bottom button panel
	 */
	private final JPanel buttonPanel = new JPanel();
	
	/**
	 * The current user object
	 */
	private final User user;
	
	/**
	 * Create the dialog
	 * @param parent The parent window
	 * @param user The current user
	 */
	public DiveDownloaderDialog(final Component parent, final User user) {
		// The wait cursor is reset in the finally block, so it always gets cleared even if
		// building the dialog throws.
		super(parent, ApplicationMessageHandler.getWindowTitleString("DiveDownloaderDialog.0"));
		try {
			Main.showWaitCursor(true);
			this.user = user;
			setContentPane(contentPane);
			getContentPane().setLayout(new BorderLayout(0, 0));
			contentPane.setBorder(new EmptyBorder(5,5,0,5));
			buttonPanel.setBorder(new EmptyBorder(5,0,5,0));
			buttonPanel.setLayout(new BorderLayout(5, 0));
			contentPane.add(mainPanel, BorderLayout.WEST);
			mainPanel.setBorder(new EmptyBorder(0,0,0,0));
			
			btnDownload.addActionListener(new ActionListenerAdapter(parent) {
				/**
				 * @see brinelix.main.java.gui.ActionListenerAdapter#doAction
				 * (java.awt.event.ActionEvent)
				 */
				@Override
				public void doAction(ActionEvent event) {
						// The download runs on its own thread, so the action listener returns
						// without waiting for the device.
						ExecutorService executor = Executors.newSingleThreadExecutor();
						executor.execute(new Runnable() {
							/**
							 * @see java.lang.Runnable#run()
							 */
							public void run() {
								try {
									// The port and device are read once, before the worker starts,
									// so it works with fixed values.
									final String selectedPort = getSelectedDevicePort();
									final Device selectedDevice = getSelectedDevice();
									// The worker fills this set in place; it is read only after
									// execute returns.
									final SortedSet<Dive> deviceDives = new TreeSet<Dive>();
									final ProgressBarDialog<Device,Void> progressBar = new ProgressBarDialog<Device,Void>(
											DiveDownloaderDialog.this, //$NON-NLS-1$
											new SwingWorker<Device,Void>() {
												protected Device doInBackground() throws Exception {
													return DeviceConnector.checkedLoadUserDivesFromDevice(
															selectedPort, 
															selectedDevice.getVendorName(),
															selectedDevice.getModelName(),
															deviceDives);
												}
											},
											ApplicationMessageHandler.getStringText("DiveDownloaderDialog.9"), //$NON-NLS-1$
										true, true) {
											private static final long serialVersionUID = -2888055765732988173L;

											@Override
											protected void cancel() {
												// On cancel, the device download itself is
												// interrupted in addition to the worker.
												DeviceConnector.interruptDeviceDownload();
											}
									};
									try {
										// This dialog is hidden during the download and is not
										// shown again on any path here.
										DiveDownloaderDialog.this.setVisible(false);
										progressBar.setVisible(true);
										try {
											// execute returns the device the dives were actually
											// read from, and that device names the root folder.
											Device connectedDevice = progressBar.execute();
											// A cancel by the user returns no device and ends here.
											if ( progressBar.wasCanceled() ) {
												return;
											}
											final Folder root = loadDivesIntoDirectoryStructure(connectedDevice, deviceDives);
											DiveImporterDialog diveSelector = new DiveImporterDialog(
													DiveDownloaderDialog.this, 
													user, root, true, true);
											diveSelector.setVisible(true);
										} catch ( CancellationException e ) {
											// A cancellation the user did not ask for is reported
											// as application error 6; a cancel by the user returns
											// from execute() above instead.
											if ( !progressBar.wasCanceled() ) {
												throw new ApplicationException(6,
														ApplicationException.SeverityLevel.ERROR, e);
											}
										} finally {
											// The progress dialog is hidden before it is disposed,
											// on both the success path and the failure path.
											progressBar.setVisible(false);
										}
									} finally {
										progressBar.dispose();
									}
								} catch ( ApplicationException e ) {
									// Every failure is passed to the exception handler instead of
									// escaping the executor thread, where it would be lost.
									ApplicationExceptionHandler.handleException(DiveDownloaderDialog.this, e, false); //$NON-NLS-1$
								} catch ( Exception e ) {
									ApplicationExceptionHandler.handleException(DiveDownloaderDialog.this, e, false); //$NON-NLS-1$
								}
							}
						});
						// shutdown lets the single queued task finish and then ends the thread, so
						// each click starts and releases one thread.
						executor.shutdown();
				}
			});
			
			contentPane.add(buttonPanel, BorderLayout.SOUTH);
			pack();
		} finally {
			Main.showWaitCursor(false);
		}
	}
	
	/**
	 * Get the serial port used to communicated with the device the user
	 * wishes to download the dives from
	 * @return The desired serial port
	 */
	protected abstract String getSelectedDevicePort();
	
	/**
	 * Get the device the user wishes to download the dives from
	 * @return The device to download the dives from
	 * @throws ApplicationException If a device for downloading could not be retrieved
	 */
	protected abstract Device getSelectedDevice() throws ApplicationException;
	
	/**
	 * Initialize and return the inner dependent dialog requested by
	 * the calling user
	 * @return The appropriate device selector dialog as requested by the user
	 */
	protected abstract DiveDownloaderDialog buildDerivedDialog();
	
	/**
	 * Get the current user to which the dives will be linked to upon importation
	 * @return The user passed into the constructor
	 */
	protected User getUser() {
		return user;
	}
	
	/**
	 * Get the main panel
	 * @return The main panel
	 */
	protected JPanel getMainPanel() {
		return mainPanel;
	}
	
	/**
	 * Add the derived dialog switcher link to the bottom panel
	 * @param link The link to add
	 */
	protected void setDerivedDialogLink(DialogSwitcherLink link) {
		// The download button is added here, so it appears only once a subclass supplies a
		// switcher link.
		buttonPanel.add(link, BorderLayout.WEST);
		buttonPanel.add(btnDownload, BorderLayout.EAST);
		pack();
	}
	/**
	 * Get the download button
	 * @return The download button
	 */
	protected JButton getDownloadButton() {
		return btnDownload;
	}
	
	/**
	 * Load the dives downloaded from the specified <code>parentDevice</code>
	 * into a {@link brinelix.main.java.gui.DiveImporterDialog.Folder}.
	 * <br><br>
	 *
	 * @param parentDevice The parent device from which the dives were downloaded
	 * @param dives The set of dives downloaded from the specified <code>parentDevice</code>
	 * @return The root directory {@link brinelix.main.java.gui.DiveImporterDialog.Folder}
	 */
	private Folder loadDivesIntoDirectoryStructure(final Device parentDevice, SortedSet<Dive> dives) {
		// The device's hash code and its text are used as the root folder's id and label.
		Folder root = new Folder(parentDevice.hashCode(), parentDevice.toString());
		// The dives are added in the sorted order of the SortedSet.
		for ( Dive dive : dives  ) {
			root.add(dive);
		}
		return root;
	}
}
