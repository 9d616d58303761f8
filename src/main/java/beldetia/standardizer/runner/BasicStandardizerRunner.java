package beldetia.standardizer.runner;

import beldetia.license.LicenseThread;
import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.actions.InvalidStandardizerAction;
import beldetia.standardizer.actions.StereoCleanAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;

/**
 * A runner class to run standardizer process.
 */
@PublicAPI
public class BasicStandardizerRunner implements StandardizerActionRunner {
	protected Molecule molecule;
	private StandardizerConfiguration configuration;
	/**
	 * Starts as canceled, so isRunning() is false until a run begins.
	 */
	private volatile boolean canceled = true;
	/** index of the current standardization action */
	private volatile int index = 0;
	private PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);
	private List<StandardizerAction> appliedActions = new ArrayList<StandardizerAction>();
	/**
	 * Kept only so the next standardize() can join it before starting another run.
	 */
	protected Thread backgroundThread = null;
	/** target group names*/
	private String[] groupNames;
	private List<Changes> changeList;
	private boolean ignoreConfigurationErrors = false;

	/**
	 * Creates an runner with the given standardizer configuration reader.
	 * 
	 * @param configurationReader
	 *            StandardizerConfigurationReader that specifies the steps
	 */
	public BasicStandardizerRunner(StandardizerConfigurationReader configurationReader) {
		super();
		setConfigurationReader(configurationReader);
	}

	/**
	 * Creates an runner with the given standardizer actions.
	 * 
	 * @param configuration
	 *            the standardizer configuration
	 */
	public BasicStandardizerRunner(StandardizerConfiguration configuration) {
		super();
		setConfiguration(configuration);
	}

	/** the strategy of actual standardization*/
	private Runnable strategy = initializeStrategy();
	private List<StandardizerAction> cachedActions; // cache here as this can change runtime
	
	private Runnable initializeStrategy() {
		return new Runnable() {

			@Override
			public void run() {
				try {
					standardize(getMolecule());
				} catch (RuntimeException e) {
					// an exception ends the run too
					setCanceled(true);
					// Old and new values differ, so listeners are always notified. The event is
					// fired on the thread that runs the strategy.
					getChangeSupport().firePropertyChange("running", true, false);
					// Under standardizeAndWait() the caller receives this exception. Under
					// standardize() it ends the background thread instead.
					throw e;
				}
			}

			private void standardize(Molecule mol) {
				// Re-read on every run, so configuration or group changes made between runs take
				// effect. The progress getters read this same list.
				cachedActions = configuration.getActions(groupNames);
				appliedActions.clear();
				List<MolAtom> changedAtoms = new ArrayList<MolAtom>(); // for intermediate cleanup

				// A cancel() issued before this point is overwritten and does not stop this run.
				setCanceled(false);
				setIndex(0);
				// A fresh list for each run. Earlier returned lists are not changed, and
				// getChanges() sees this one fill up during a background run.
				changeList = new ArrayList<Changes>();
				// Stops when canceled or past the last action. An empty action list runs no step
				// but still fires the end event.
				while (isRunning()) {
					StandardizerAction action = cachedActions.get(getIndex());
					if (action.isActive()) {
						if (action instanceof InvalidStandardizerAction) {
							// When errors are ignored, an invalid action is skipped without a
							// message.
							if (!ignoreConfigurationErrors)
								throw new IllegalArgumentException(((InvalidStandardizerAction)action).getErrorMessage());
						}
						else if (!action.isValid()) {
							if (!ignoreConfigurationErrors)
								throw new IllegalArgumentException("The action "
										+ (action.getID() == null ? "at index " + (getIndex() + 1) : action.getID())
										+ " has invalid parameters!");
						}
						else {
							// The invariant is compared after the step, so a change the action did
							// not report still counts it as applied.
							long invariant = mol.getGrinvCC();
							Changes changes = action.standardize(mol);
							
							// StereoCleanAction is never counted as applied and its changes are
							// never recorded. A null result counts only if the invariant changed.
							if ((action instanceof StereoCleanAction) || changes == null) {
								if (!(action instanceof StereoCleanAction) && invariant != mol.getGrinvCC()) {
									appliedActions.add(action);
								}
							} else {
								if (changes.isModified() || invariant != mol.getGrinvCC()) {
									appliedActions.add(action);
								}
								changedAtoms.addAll(changes.getCleanRelevantAtoms());
								changeList.add(changes);
							}
						}
					}
					// Advances for inactive and skipped actions too, so getCurrent() always moves
					// forward.
					setIndex(getIndex() + 1);
				}

				getChangeSupport().firePropertyChange("running", true, false);
			}
		};
	}

	@Override
	public void setConfigurationReader(StandardizerConfigurationReader configurationReader) {
		this.setConfiguration(configurationReader.getConfiguration());
	}

	/**
	 * Sets the molecule to standardize.
	 * 
	 * @param molecule
	 *            the molecule to standardize
	 */
	@Override
	public void setMolecule(Molecule molecule) {
		this.molecule = molecule;
	}

	/**
	 * Launches standardization in a background thread. Waits for the
	 * previously launched background standardization to finish first; if
	 * interrupted while waiting, launches none and keeps the interrupt.
	 */
	@Override
	public void standardize() throws IllegalArgumentException {
		// Waits for the previous background run so two runs never share the fields at once.
		if (backgroundThread != null) {
			try {
				backgroundThread.join();
			} catch (InterruptedException e) {
				// keep the interrupt; no new run while the previous one may still go on
				Thread.currentThread().interrupt();
				return;
			}
		}
		backgroundThread = new LicenseThread(getStrategy());
		backgroundThread.start();
	}

	/**
	 * Runs the standardization and blocks the caller thread until it finishes.
	 * 
	 * @throws IllegalArgumentException
	 *             if an active action is invalid and configuration errors
	 *             are not ignored
	 * @return list of changes caused during running the standardizer actions
	 */
	@Override
	public List<Changes> standardizeAndWait() throws IllegalArgumentException {
		// Runs on the caller thread and does not join a run started by standardize().
		getStrategy().run();
		return changeList;
	}

	/**
	 * Cancels the currently running process.
	 */
	@Override
	public void cancel() {
		setCanceled(true);
	}

	/**
	 * Returns the index of the current standardization action.
	 * 
	 * @return the index of the current standardization action
	 */
	@Override
	public int getCurrent() {
		return getIndex();
	}
	
	/**
	 * Returns the name of the current standardization action.
	 * @return the name of the current action.
	 */
	@Override
	public String getCurrentActionName() {
		// Valid only while running. After a completed run the index equals the list size.
		return cachedActions.get(getIndex()).getDescriptor().getName();
	}

	/**
	 * Returns the number of standardization steps.
	 * 
	 * @return the number of standardization steps
	 */
	@Override
	public int getProgessLength() {
		return cachedActions.size();
	}

	/**
	 * Indicates if the standardization is running.
	 * 
	 * @return <code>true</code> if the standardization is running, otherwise
	 *         <code>false</code>
	 */
	@Override
	public boolean isRunning() {
		return !isCanceled() && getIndex() < cachedActions.size();
	}

	/**
	 * Adds the specified <code>PropertyChangeListener</code> to the listener
	 * list.
	 * 
	 * @param changeListener
	 *            the <code>PropertyChangeListener</code> to be added
	 */
	@Override
	public void addPropertyChangeListener(PropertyChangeListener changeListener) {
		getChangeSupport().addPropertyChangeListener(changeListener);
	}

	/**
	 * Adds a <code>PropertyChangeListener</code> for a specific property. The
	 * listener will be invoked only when a call on firePropertyChange
	 * specifies.
	 * 
	 * @param propertyName
	 *            name of the property to listen
	 * @param listener
	 *            PropertyChangeListener to be added
	 */
	@Override
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		getChangeSupport().addPropertyChangeListener(propertyName, listener);
	}


	/**
	 * Returns the strategy to carry out the standardization.
	 * 
	 * @return the strategy to carry out the standardization
	 */
	protected Runnable getStrategy() {
		return strategy;
	}

	/**
	 * Sets whether the current process should be canceled.
	 * 
	 * @param canceled
	 *            sets true if the current process should be canceled
	 */
	protected void setCanceled(boolean canceled) {
		this.canceled = canceled;
	}

	/**
	 * Indicates if the current process is canceled.
	 * 
	 * @return <code>true</code> if the current process is canceled, otherwise
	 *         <code>false</code>
	 */
	protected boolean isCanceled() {
		return canceled;
	}

	/**
	 * Sets the current standardization index.
	 * 
	 * @param index
	 *            the current standardization index
	 */
	protected void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Returns the index of the current standardization step.
	 * 
	 * @return the index of the current standardization step
	 */
	protected int getIndex() {
		return index;
	}

	/**
	 * Sets the configuration of the current runner to the given one.
	 * 
	 * @param configuration the new configuration
	 */
	@Override
	public void setConfiguration(StandardizerConfiguration configuration) {
		this.configuration = configuration;
		// Filters with the current group names, which are null until a target group is set.
		cachedActions = configuration.getActions(groupNames);
	}

	/**
	 * Returns the molecule of this runner.
	 * 
	 * @return the molecule
	 */
	public Molecule getMolecule() {
		return this.molecule;
	}

	/**
	 * Sets the change support object for this instance of StandardizerRunner
	 * 
	 * @param changeSupport
	 *            the new changeSupport object
	 */
	protected void setChangeSupport(PropertyChangeSupport changeSupport) {
		this.changeSupport = changeSupport;
	}

	protected PropertyChangeSupport getChangeSupport() {
		return changeSupport;
	}

	@Override
	public StandardizerConfiguration getConfiguration() {
		return configuration;
	}
	
	/* (non-Javadoc)
	 * @see beldetia.standardizer.runner.StandardizerActionRunner#getAppliedActions()
	 */
	@Override
	public List<StandardizerAction> getAppliedActions() {
		// A copy, so callers cannot alter the runner's record.
		return new ArrayList<StandardizerAction>(appliedActions);
	}
	
	/**
	 * Sets the targeted action group of this runner
	 * @param groupName the name of the targeted group
	 */
	@Override
	public void setTargetGroup(String groupName) {
		groupNames = new String[]{groupName};
		cachedActions = configuration.getActions(groupNames);
	}

	@Override
	public void setTargetGroups(String... groupNames) {
		this.groupNames = groupNames;
		cachedActions = configuration.getActions(groupNames);
	}

	public String[] getTargetGroups() {
		return groupNames;
	}
	
	/**
	 * Returns a deep clone of this runner (with cloned configuration). 
	 * @throws CloneNotSupportedException
	 */
	@Override
	public BasicStandardizerRunner clone() throws CloneNotSupportedException {
		BasicStandardizerRunner clone = (BasicStandardizerRunner)super.clone();
		
		// The strategy is an inner object bound to its creating instance. Without a new one the
		// clone would run on the original's fields.
		clone.strategy = clone.initializeStrategy();
		clone.setConfiguration(configuration.cloneConfiguration());
		clone.changeSupport = new PropertyChangeSupport(clone);
		clone.appliedActions = new ArrayList<StandardizerAction>();
		// The clone shares the group name array. Its molecule, change list and background thread
		// also still refer to the original's objects.
		clone.setTargetGroups(groupNames);
		clone.setIgnoreConfigurationErrors(ignoreConfigurationErrors);
		return clone;
	}

	@Override
	public void setLicenseEnvironment(String env) {
		if (configuration != null) {
			// Uses every action, not only the targeted groups.
			for (StandardizerAction action : configuration.getActions()) {
				action.setLicenseEnvironment(env);
			}
		}
	}

	@Override
	public List<Changes> getChanges() {
		return changeList;
	}
	
	/* Normally a configuration error causes runtime error.
	 * If this property is true, the configuration error will be caught and the action will be skipped. */
	@Override
	public void setIgnoreConfigurationErrors(boolean ignore) {
		ignoreConfigurationErrors = ignore;
	}
}
