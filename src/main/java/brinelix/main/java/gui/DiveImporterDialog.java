/*
 * Shows a tree of folders and dives and imports the dives the user picks. Selecting a node also
 * selects its descendants, and the import button is enabled only while the selected paths contain
 * a Dive. Pressing the button hides this dialog and runs importDive for each chosen dive in a
 * SwingWorker with a progress dialog, on a single-thread executor. The dive log is reloaded only
 * when the run was not canceled.
 */
package brinelix.main.java.gui;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingWorker;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import brinelix.main.java.core.Cylinder;
import brinelix.main.java.core.Device;
import brinelix.main.java.core.Dive;
import brinelix.main.java.core.Diver;
import brinelix.main.java.core.Gas;
import brinelix.main.java.core.Person;
import brinelix.main.java.core.Site;
import brinelix.main.java.core.User;
import brinelix.main.java.core.Utility;
import brinelix.main.java.core.exceptions.ApplicationException;
import brinelix.main.java.core.exceptions.ApplicationExceptionHandler;

/**
 * Class which handles user interactions when importing dives.
 *
 */
public class DiveImporterDialog extends SelectorDialog {

	/** serialVersionUID */
	private static final long serialVersionUID = -119335377758949786L;
	
	/*
	 * Implements a folder or directory selectable by a tree.
	 *
	 */
	public static final class Folder extends DefaultMutableTreeNode {
		
		private static final long serialVersionUID = -1183137314357060903L;
		
		private final Integer id;
		private final String name;
		
		public Folder(final Integer id, final String name) {
			this.id = id;
			this.name = name;
		}
		
		public Integer getId() {
			return id;
		}

		/**
		 * JTree's default renderer labels nodes with toString, so the tree shows the folder name
		 * and not the id.
		 */
		@Override
		public String toString() {
			return name;
		}
	}
	
	/*
	 * A variable holding the number of displayed decimals for numbers.
	 */
	private static final int NUMBER_DISPLAY_PRECISION = UserSettings
			.getInt(UserSettings.Key.DISPLAY_PRECISION);
	
	private static final ImageIcon BANNER_GRAPHICS = new ImageIcon(Utility.getApplicationResource(
			DiveImporterDialog.class, "images/data_transfer.png"));
	
	/**
	 * This is set once by the constructor and used by importDive to register and store each dive.
	 */
	private User user;
	private final JTree tree;
	
	public DiveImporterDialog(final Component parent, final User user, final Folder root,
			final boolean hasRootVisible, final boolean expandAll) {
		
		super(parent, ApplicationMessageHandler.getWindowTitleString("DiveImporterDialog.0"),
				BANNER_GRAPHICS);
		this.user = user;
		
		tree = new JTree(root);
		
		final JButton btnImport = new JButton(ApplicationMessageHandler.getStringText(
				"DiveImporterDialog.0"));
		
		btnImport.addActionListener(new ActionListenerAdapter(getDialogParent()) {
			
			@Override
			public void doAction(final ActionEvent e) {
				final Set<Dive> dives = getSelectedDives();
				final int numDivesSelected = dives.size();
				
				if (!dives.isEmpty()) {
					// A new executor for each press runs the import off the event thread; shutdown
					// right after submitting lets its thread end once the task finishes.
					final ExecutorService executor = Executors.newSingleThreadExecutor();
					
					executor.execute(new Runnable() {

						@Override
						public void run() {
							
							final ProgressBarDialog<Void, Void> progressBar = new ProgressBarDialog<Void, Void>(
									DiveImporterDialog.this, new SwingWorker<Void, Void>() {

										@Override
										protected Void doInBackground() throws Exception {
											// Counting from 1 makes the last dive report 100. With
											// 4 dives the shares 1/4 through 4/4 give 25, 50, 75
											// and 100, which keeps setProgress within 0 to 100.
											int progressCounter = 1;
											
											for (final Dive dive : dives) {
												// This is checked before each dive, so a cancel
												// stops the loop between imports, and dives already
												// imported stay stored.
												if (isCancelled()) {
													return null;
												}
												
												importDive(dive);
												
												// Update progress bar
												final float division = (float) progressCounter++ / numDivesSelected;

												setProgress((int) Utility.round(division * 100.0, NUMBER_DISPLAY_PRECISION));
											}
											
											return null;
										}
										
									}, ApplicationMessageHandler.getStringText("DiveImporterDialog.1"), false,
									true) {

								/** serialVersionUID */
								private static final long serialVersionUID = 6932083855581204213L;
								
								@Override
								protected void cancel() {
									// Do nothing
								}
							};
							
							try {
								DiveImporterDialog.this.setVisible(false);
								progressBar.setVisible(true);
								
								try {
									progressBar.execute();
									if (!progressBar.wasCanceled()) {
										Main.reloadDivelog();
										Main.refreshWindow();
									}
								} catch (final CancellationException e) {
									
									// A cancel by the user returns from execute() instead, so this
									// cancellation was not asked for.
									if (!progressBar.wasCanceled()) {
										// Forward exceptions when the calculation task is cancelled, which
										// is a sign of a bug
										throw new ApplicationException(
												6,
												ApplicationException.SeverityLevel.ERROR, e);
									}
									
								} finally {
									progressBar.setVisible(false);
								}
							} 
							catch (final ApplicationException ex) {
								ApplicationExceptionHandler.handleException(
										DiveImporterDialog.this, ex, false);
							} 
							catch (final Exception ex) {
								ApplicationExceptionHandler.handleException(
										DiveImporterDialog.this, ex, false);
							}
							finally {
								// The progress dialog is disposed in every case, including after
								// an exception that was handled above.
								progressBar.dispose();
							}
						}
					});
					
					executor.shutdown();
				}
			}
		});
		
		// Import button is enabled when dives are selected from the tree structure
		tree.addTreeSelectionListener(new TreeSelectionListener() {

			@Override
			public void valueChanged(final TreeSelectionEvent e) {
				// Whether the event's lead path was added or removed is applied to all its
				// descendants, and then the button state is recomputed from the full selection.
				selectAllChildren((DefaultMutableTreeNode) e.getPath().getLastPathComponent(), e.isAddedPath());
				btnImport.setEnabled(!getSelectedDives().isEmpty());
			}
		});
		
		if (expandAll) {
			expandAll(new TreePath(tree.getModel().getRoot()));
		}
		
		tree.setRootVisible(hasRootVisible);
		
		// Disable import button initially
		btnImport.setEnabled(false);
		
		setSelectorComponent(new JScrollPane(tree));
		addBottomRightComponent(btnImport);
		
		pack();
	}
	
	/*
	 * Selects or deselects all descendant nodes corresponding to the argument parent node.
	 */
	protected void selectAllChildren(final DefaultMutableTreeNode parent, final boolean isAdded) {
		// The recursion is depth first: a child's descendants are handled before the child itself.
		// Each path added or removed here fires the selection listener again for that child.
		final Enumeration<DefaultMutableTreeNode> children = parent.children();
		
		while (children.hasMoreElements()) {
			final DefaultMutableTreeNode child = children.nextElement();
			
			if (!child.isLeaf()) {
				selectAllChildren(child, isAdded);
			}
			
			// Add the child path to the selection or remove it from the selection,
			// unless it is already in the wanted state
			
			final TreePath[] currentSelectionPaths = tree.getSelectionPaths();
			
			// A null selection means nothing is selected. The selection is read again for each
			// child because the earlier steps change it.
			if (currentSelectionPaths != null) {
				final TreePath childPath = new TreePath(child.getPath());
				final boolean hasPath = Arrays.asList(currentSelectionPaths).contains(childPath);
				
				if (isAdded) {
					if (!hasPath) {
						tree.addSelectionPath(childPath);
					}
					
				} else if (hasPath) {
					tree.removeSelectionPath(childPath);
				}
			}
		}
	}
	
	/*
	 * Expands all descendant nodes corresponding to the argument parent node.
	 */
	protected void expandAll(final TreePath path) {
		// Children are expanded before their parent, and leaves are not expanded.
		final DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		
		if (node != null && !node.isLeaf()) {
			final Enumeration<DefaultMutableTreeNode> children = node.children();
			
			while (children.hasMoreElements()) {
				final DefaultMutableTreeNode child = children.nextElement();
				expandAll(new TreePath(child.getPath()));
			}
			
			tree.expandPath(path);
		}
	}
	
	/*
	 * Returns an unordered collection of dives selected in the tree structure.
	 */
	protected Set<Dive> getSelectedDives() {
		final Set<Dive> selectedDives = new HashSet<Dive>();
		
		final TreePath[] currentSelectionPaths = tree.getSelectionPaths();
		
		if (currentSelectionPaths != null) {
			for (final TreePath path : currentSelectionPaths) {
				
				// Every component of each selected path is checked, so a Dive node counts when it
				// or any node below it is selected. The set keeps a dive only once when several
				// paths reach it.
				for (final Object item : path.getPath()) {
					
					if (item instanceof Dive) {
						selectedDives.add((Dive) item);
					}
				}
			}
		}
		
		return selectedDives;
	}
	
	/*
	 * Stores a dive argument along with any associated device, cylinder, gas, site, or
	 * buddy instances (if available).
	 */
	protected void importDive(final Dive dive) throws ApplicationException {
		// The device is registered without a null check, while a missing cylinder, gas, site or
		// buddy is skipped.
		final Device device = dive.getParentDevice();
		final Cylinder cylinder = dive.getCylinder();
		final Gas gas = dive.getGas();
		final Site site = dive.getDiveSite();
		final Person buddy = dive.getBuddy();
		
		if (user.addDevice(device)) {
			user.saveObject(device);
		}
		
		if (cylinder != null && user.addCylinder(cylinder)) {
			user.saveObject(cylinder);
		}
		
		if (gas != null && user.addGas(gas)) {
			user.saveObject(gas);
		}
		
		if (site != null && user.addSite(site)) {
			user.saveObject(site);
		}
		
		// addBuddy takes a Diver, so the buddy must be a Diver or the cast fails.
		if (buddy != null && user.addBuddy((Diver)buddy)) {
			user.saveObject(buddy);
		}
		
		// A dive that addDive rejects is not saved, but the related objects added above stay
		// registered.
		if (user.addDive(dive)) {
			user.saveUserDive(dive);
		}
	}
}
