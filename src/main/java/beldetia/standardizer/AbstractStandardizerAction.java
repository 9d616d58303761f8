package beldetia.standardizer;

import beldetia.license.Licensable;
import beldetia.license.LicenseHandler;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Base class for standardizer action.
 */
@PublicAPI
public abstract class AbstractStandardizerAction implements StandardizerAction, Licensable, Cloneable, PropertyChangeListener {

    public static final String CONFIG_PATH_KEY = "configPath";
    public static final String ID_KEY = "id";
    public static final String FORMAT_KEY = "format";

    protected PropertyChangeSupport support = new PropertyChangeSupport(this);

    private StandardizerActionDescriptor descriptor;
    private boolean available = true;
    private boolean active = true;
    private boolean valid = true;

    private String licenseEnvironment;

    private static final Logger logger = StandardizerLogger.getLogger();


    protected AbstractStandardizerAction(Map<String, String> params) {
        // Listening to the descriptor lets changes such as setID reach listeners registered on
        // this action.
        this.descriptor = new StandardizerActionDescriptor(this.getClass());
        this.descriptor.addPropertyChangeListener(this);

        // Params may be null. The ID is set only when the key is present.
        if (params != null && params.containsKey(ID_KEY)) {
            setID(params.get(ID_KEY));
        }
    }

    /**
     * Gives back descriptor of the standardizer action
     *
     * @return descriptor instance, no null
     */
    @Override
    public StandardizerActionDescriptor getDescriptor() {
        return this.descriptor;
    }


    /**
     * Return if standardizer action is valid or not.
     *
     * @return true - if the action is valid
     * false - otherwise
     */
    @Override
    public boolean isValid() {
        // An empty descriptor name makes the action invalid whatever the flag says. A null name
        // does not count as empty here.
        return !"".equals(getDescriptor().getName()) && this.valid;
    }

    /**
     * Sets if standardizer action is valid or not.
     *
     * @param valid true - if the action is valid
     *              false - otherwise
     */
    public void setValid(boolean valid) {
        this.valid = valid;
    }


    /**
     * Return if standardizer action can be used. If an action is available it doesn't mean that
     * it makes any changes to the molecule.
     *
     * @return true if the action is available
     */
    @Override
    public boolean isAvailable() {
        return this.available;
    }


    /**
     * The engine of the standardization. Before standardization the license is checked,
     * then the #standardize1:molecule method is called for the molecule components
     * to perform the logic of the standardization steps to be done.
     *
     * @param molecule the molecule to be standardized
     * @return Changes instance of standardization step, no null
     */
    @Override
    public final Changes standardize(Molecule molecule) {
        // A null molecule is rejected before the license check, so a missing molecule is reported
        // as a bad argument and never as a license problem.
        if (molecule == null) {
            logger.log(Level.SEVERE, "Standardizer called with null molecule!");
            throw new IllegalArgumentException("Molecule is null!");
        }
        // The license is checked on every call and per concrete class, with the environment set
        // through setLicenseEnvironment.
        StandardizerLicenseUtil.checkLicense(this.getClass(), this.licenseEnvironment);

        // The aggregate is built from the whole input molecule, so its atom mapping covers the
        // full structure even when only components are passed to standardize1.
        Changes changes = new Changes(molecule, this);

        // The shown getComponents never returns null. Only an override that returns null sends the
        // whole molecule to standardize1 in a single call.
        List<Molecule> molecules = getComponents(molecule);
        if (molecules != null) {
            // if components then standardize them
            for (Molecule m : molecules) {
                // Components arrive parts first and container last, so a reaction or R-group
                // container is standardized after everything inside it.
                Changes result = standardize1(m);
                // Changes does not override equals, so this is an identity test. It keeps the
                // aggregate from being appended to itself.
                if (result != null && !changes.equals(result)) {
                    changes.append(result);
                }
            }
        } else {
            // no components simple call
            Changes result = standardize1(molecule);
            if (result != null && !changes.equals(result)) {
                changes.append(result);
            }
        }

        return changes;
    }


    protected abstract Changes standardize1(Molecule molecule) throws IllegalArgumentException;


    /**
     * Creates a clone instance of this object. Its state is the same as the state of this
     * instance. It this objects is not clonable then gives back null.
     *
     * @return StandardizerAction instance.
     */
    @Override
    public StandardizerAction cloneItem() {
        try {
            // Callers must handle a null result. It happens when the clone call throws
            // CloneNotSupportedException.
            return this.clone();
        } catch (CloneNotSupportedException ex) {
            logger.log(Level.SEVERE, "Standardizer action can not be cloned!" + this.getClass().getName(), ex);
            return null;
        }
    }


    @Override
    public AbstractStandardizerAction clone() throws CloneNotSupportedException {
        AbstractStandardizerAction clone = (AbstractStandardizerAction) super.clone();
        // super.clone copies fields shallowly. Without a new support object, the clone would fire
        // events to the original's listeners.
        clone.support = new PropertyChangeSupport(clone);
        clone.descriptor = descriptor.clone();
        // The cloned descriptor must report to the clone. Otherwise descriptor changes on the
        // clone would be forwarded by the original action.
        clone.descriptor.addPropertyChangeListener(clone);
        clone.active = active;
        clone.available = available;
        clone.valid = valid;
        return clone;
    }

    /**
     * Removes a previously added property change listener.
     *
     * @param propertyName  the specified property name
     * @param listener the property change listener
     */
    @Override
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(propertyName, listener);
    }

    /**
     * Adds a property listener for a specified property. If the
     * specified property is null, no listener will be added.
     *
     * @param propertyName  the specified property name
     * @param listener the property change listener
     */
    @Override
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(propertyName, listener);
    }

    /**
     * Removes a previously added property change listener.
     *
     * @param listener the changed property listener
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        this.support.removePropertyChangeListener(listener);
    }

    /**
     * Adds a property listener. It will be called in case of any
     * property change.
     *
     * @param listener the property change listener
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        this.support.addPropertyChangeListener(listener);
    }


    @Override
    public void setLicenseEnvironment(String env) {
        this.licenseEnvironment = env;
    }

    public boolean isLicensed() {
            // This checks the fixed "Standardizer" name, while standardize checks per class
            // through StandardizerLicenseUtil.
            return LicenseHandler.getInstance().isLicensed("Standardizer", licenseEnvironment);
    }




    /**
     * Returns a string representation of the object.
     *
     * @return string representation of the object.
     */
    @Override
    public String toString() {
        return this.getClass().getSimpleName() + " id=" + getID() + " active=" + this.active + " valid=" + this.valid + " available=" + this.available + " [" + "descriptor=" + getDescriptor().toString() + "]";
    }


    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events from this action's own descriptor are forwarded. They are re-fired with this
        // action as the source.
        if (evt.getSource().equals(this.descriptor)) {
            this.support.firePropertyChange(evt.getPropertyName(), evt.getOldValue(), evt.getNewValue());
        }
    }


    /**
     * Gives back the identifier of this standardizer action instance.
     *
     * @return identifier of the standardizer action
     */
    @Override
    public String getID() {
        return getDescriptor().getId();
    }

    public void setID(String id) {
        getDescriptor().setId(id);
    }


    /**
     * Gives back if the action is active or not. If an action is active then standardization logic
     * is executed when {#link StandardizerAction.standardize} method is called.
     *
     * @return true - if the action is active, false - otherwise
     */
    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * Sets activity status of the standardizer action. If an action is active then standardization logic
     * is executed when {#link StandardizerAction.standardize} method is called.
     *
     * @param active true - if the action is active, false - otherwise
     */
    @Override
    public void setActive(boolean active) {
        this.active = active;
    }


    /**
     * Collects the components of the given molecule. Reactions and R-group molecules
     * are broken into their parts recursively, followed by the container itself;
     * any other molecule is returned as its only component.
     *
     * @param molecule   the given molecule
     * @return  all components of the molecule
     */
    protected List<Molecule> getComponents(Molecule molecule) {
        List<Molecule> result = new ArrayList<Molecule>();
        getComponents(molecule, result);
        return result;
    }

    private void getComponents(Molecule molecule, List<Molecule> result) {
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);

        // The R-group test runs before the reaction test, so a molecule that is an RgMolecule is
        // always expanded as one.
        if (molecule instanceof RgMolecule) {
            getComponents((RgMolecule) molecule, result);
        } else if (rxn != null) {
            getComponents(rxn, result);
        } else {
            result.add(molecule);
        }
    }

    private void getComponents(RxnMolecule molecule, List<Molecule> result) {
        for (int i = 0; i < molecule.getReactantCount(); i++) {
            getComponents(molecule.getReactant(i), result);
        }
        for (int i = 0; i < molecule.getProductCount(); i++) {
            getComponents(molecule.getProduct(i), result);
        }
        for (int i = 0; i < molecule.getAgentCount(); i++) {
            getComponents(molecule.getAgent(i), result);
        }
        // The reaction itself comes last. For reactant R1 and product P1 the list is [R1, P1,
        // reaction].
        result.add(molecule);
    }

    private void getComponents(RgMolecule molecule, List<Molecule> result) {
        // The order is root, then members group by group, then the container. Nested reactions or
        // R-groups are expanded recursively.
        getComponents(molecule.getRoot(), result);
        for (int i = 0; i < molecule.getRgroupCount(); i++) {
            for (int j = 0; j < molecule.getRgroupMemberCount(i); j++) {
                getComponents(molecule.getRgroupMember(i, j), result);
            }
        }
        result.add(molecule);
    }

}
