package beldetia.standardizer;

import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.beans.PropertyChangeListener;

/**
 * An action in standardization procedure. 
 */
@PublicAPI
public interface StandardizerAction {
    
    /**
     * Returns the descriptor of the current action.
     * 
     * @return action descriptor
     */
    public StandardizerActionDescriptor getDescriptor();
    
    /**
     * Executes standardization to the supplied molecule.
     * 
     * @param mol molecule to be processed
     * @return description of made changes
     * 
     * @throws IllegalArgumentException if the molecule can not be processed
     */
    public Changes standardize(Molecule mol) throws IllegalArgumentException;
    
    /**
     * Returns whether current action is valid.
     * 
     * @return validity of current action
     */
    public boolean isValid();
    
    /**
     * Returns whether current action is available.
     * 
     * @return whether the action is available
     */
    public boolean isAvailable();
    
    /**
     * Returns the status of the action: active or not.
     * 
     * @return status of the action
     */
    public boolean isActive();
    
    /**
     * Sets the active status of the current action.
     * 
     * @param active active status
     */
    public void setActive(boolean active);
    
    /**
     * Produces a clone of the current action.
     * 
     * @return a clone of the action
     */
    public StandardizerAction cloneItem();
    
    /**
     * Return the identifier of the action;
     * 
     * @return ID
     */
    public String getID();
    
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
    public void addPropertyChangeListener(String name, PropertyChangeListener listener);
    public void removePropertyChangeListener(String name, PropertyChangeListener listener);
    
    public void setLicenseEnvironment(String env);
    
}
