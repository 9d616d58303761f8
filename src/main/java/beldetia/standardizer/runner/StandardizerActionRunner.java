package beldetia.standardizer.runner;

import beldetia.standardizer.Changes;
import beldetia.standardizer.StandardizerAction;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.beans.PropertyChangeListener;
import java.util.List;

/**
 * Interface for operations to associate molecule standardization. An
 * instance of this interface represents a specific configuration of the
 * standardization, which can consist multiple layers (groups of steps), each
 * containing one or more {@link beldetia.struc.Molecule} standardization actions.
 * <p>
 * 	Using case:
 * <pre>
 * <code>StandardizerActionRunner runner = new BasicStandardizerRunner( // use a concrete runner implementation
 * 		configurationReader); // use a configuration reader to locate configuration
 * 
 * runner.setTargetGroup(groupName); // target a subset of the actions
 * 
 * runner.setMolecule(molecule); // now explicitely set a molecule
 * runner.standardize(); // run the actions over the molecule</code>
 * </pre>
 * <p>
 * Using a {@link BasicStandardizerRunner} configuration needs to be explicitly set.
 */
@PublicAPI
public interface StandardizerActionRunner extends Cloneable {
	
	/**
	 * Sets the StandardizerConfigurationReader for this instance of
	 * StandardizerRunner.
	 * 
	 * @param configurationReader
	 *            new StandardizerConfigurationReader
	 */
	public void setConfigurationReader(StandardizerConfigurationReader configurationReader);

	/**
	 * Launches standardization in a background thread. The method may be called
	 * different threads sequentially (running one at a time).
	 * 
	 * @throws IllegalArgumentException
	 *             if an inner standardizer action throwed exception
	 */
	public void standardize() throws IllegalArgumentException;
	
	/**
	 * Runs the standardization and blocks the caller thread until it finishes.
	 * 
	 * @throws IllegalArgumentException
	 *             if an inner standardizer action throwed exception
	 * @return the change caused by the standardizer actions
	 */
	public List<Changes> standardizeAndWait() throws IllegalArgumentException;
	
	/**
	 * Cancels the currently running process.
	 */
	public void cancel();

	/**
	 * Indicates if the standardization is running.
	 * 
	 * @return <code>true</code> if the standardization is running, otherwise
	 *         <code>false</code>
	 */
	public boolean isRunning();

	/**
	 * Returns the index of the current standardization action.
	 * 
	 * @return the index of the current standardization action
	 */
	public int getCurrent();

	/**
	 * Returns the name of the current standardization action.
	 * 
	 * @return the name of the current action.
	 */
	public String getCurrentActionName();
	
	/**
	 * Returns the number of standardization steps.
	 * 
	 * @return the number of standardization steps
	 */
	public int getProgessLength();

	/**
	 * Returns the changes caused by the last standardization run.
	 * @return a list of changes caused by the last standardization run
	 */
	public List<Changes> getChanges();
	
	/**
	 * Sets the molecule the actions should be performed on.
	 * 
	 * @param molecule
	 *            input molecule of the actions
	 */
	public void setMolecule(Molecule molecule);

	/**
	 * Adds the specified <code>PropertyChangeListener</code> to the listener
	 * list.
	 * 
	 * @param changeListener
	 *            the <code>PropertyChangeListener</code> to be added
	 */
	public void addPropertyChangeListener(PropertyChangeListener changeListener);

	/**
	 * Adds a <code>PropertyChangeListener</code> for a specific property. The
	 * listener will be invoked only when a call on firePropertyChange
	 * specifies.
	 * 
	 * @param propertyName
	 *            name of the property to listen
	 * @param changeListener
	 *            PropertyChangeListener to be added
	 */
	public void addPropertyChangeListener(String propertyName, PropertyChangeListener changeListener);

	/**
	 * Gets the StandardizerConfiguration.
	 * 
	 * @return the StandardizerConfiguration
	 */
	public StandardizerConfiguration getConfiguration();

	/**
	 * Sets the configuration of the current runner to the given one.
	 * 
	 * @param configuration the new configuration
	 */
	public void setConfiguration(StandardizerConfiguration configuration);
	
	/**
	 * Gets the list of currently executed standardizer actions. Only those actions are returned
	 * that altered the molecule at least once.
	 *  
	 * @return the list of applied actions
	 */
	public List<StandardizerAction> getAppliedActions();

	/**
	 * 
	 * Sets a target by the given group name.
	 * @param targetGroup the name of the target group
	 */
	public void setTargetGroup(String targetGroup);
	
	/**
	 * Sets the targeter action's groupnames. The actual runner will look for actions 
	 * that have appropriate group names. Passing more than one parameter will result 
	 * in buiding multiple targets.
	 * 
	 * @param groupNames the targeted group
	 */
	public void setTargetGroups(String... groupNames);
	
	/**
	 * Set the license environment for actions.
	 * @param licFile the license environment to set on the actions
	 */
	public void setLicenseEnvironment(String licFile);

	/**
	 * Set the ignoreConfigurationErrors state to the new value.
	 * Normally a configuration error causes runtime error.
     * If this property is true, the configuration error will be caught and the action will be skipped.
	 * @param ignore True will ignore errors
	 */
	public void setIgnoreConfigurationErrors(boolean ignore);
}
