package beldetia.standardizer;

import beldetia.calculations.stereo.StereoCorrector;
import beldetia.license.LicenseException;
import beldetia.license.LicenseHandler;
import beldetia.standardizer.configuration.ConfigurationUtility;
import beldetia.standardizer.configuration.StandardizerConfiguration;
import beldetia.standardizer.configuration.reader.StandardizerConfigurationReader;
import beldetia.standardizer.configuration.reader.StandardizerXMLReader;
import beldetia.standardizer.runner.BasicStandardizerRunner;
import beldetia.struc.Molecule;

import com.beldetia.common.annotations.PublicAPI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A class for standardizing molecules.	 
 */
@PublicAPI
public class Standardizer {
	private BasicStandardizerRunner runner;
	private boolean stereoFix = false;
	private String licenseEnvironment = "";
	private List<Changes> changeList;
    public static final String FINAL_CLEAN_ID = "FINAL_CLEAN";
    
    private static final Logger logger = StandardizerLogger.getLogger();

	/**
	 * Creates a new Standardizer.
     * 
	 * @param configuration the configuration of the standardizer in XML format
     * 
	 * @exception IllegalArgumentException if the specified configuration has an
	 *            invalid format
	 */
	public Standardizer(String configuration) throws IllegalArgumentException {
        StandardizerConfigurationReader reader = StandardizerUtil.initializeReader(configuration);
        runner = new BasicStandardizerRunner(reader);
    }

	/**
	 * Creates a new Standardizer.
     * 
	 * @param configuration the configuration of the standardizer in XML format
	 * @param path the (local) path of the configuration file
     * 
	 * @exception IllegalArgumentException if the specified configuration has an
	 *            invalid format
	 */
	public Standardizer(String configuration, String path) throws IllegalArgumentException {
        StandardizerConfigurationReader reader = StandardizerUtil.initializeReader(configuration);
        reader.setPath(path);
        runner = new BasicStandardizerRunner(reader);
	}

	/**
	 * Creates a new Standardizer from an XML file.
     * 
	 * @param file the configuration file in XML format
     * 
	 * @exception IllegalArgumentException if the specified file does not exist
	 *            or contains configuration of invalid format
	 */
	public Standardizer(File file) throws IllegalArgumentException {
        try {
            StandardizerConfigurationReader reader = new StandardizerXMLReader(new FileInputStream(file));
            reader.setPath(file.getAbsoluteFile().getParent());
            runner = new BasicStandardizerRunner(reader);
        } catch (FileNotFoundException e) {
            throw new IllegalArgumentException("Counfiguration file can not be found:\n" + file.getAbsolutePath(), e);
        }
	}

	/**
	 * Creates a new Standardizer from an XML input stream.
     * 
	 * @param stream the resource stream of the configuration file in XML format
     * 
	 * @exception IllegalArgumentException if the specified stream contains
	 *            configuration of invalid format
	 */
	public Standardizer(InputStream stream) throws IllegalArgumentException {
	    runner = new BasicStandardizerRunner(new StandardizerXMLReader(stream));
	}

    /**
     * Creates standardizer object from a given configuration.
     * 
     * @param configuration standardizer configuration
     * @throws IllegalArgumentException if an invalid configuration is passed
     */
    public Standardizer(StandardizerConfiguration configuration) throws IllegalArgumentException {
        this.runner = new BasicStandardizerRunner(configuration);
    }

    /**
     * Copy constructor. Clones standardizers with cloned version of standardizer runner
     * @param standardizer the standardizer to copy
     */
    public Standardizer(Standardizer standardizer) {
        try {
            this.runner = standardizer.runner.clone();
        } catch (CloneNotSupportedException e) {
            logger.log(Level.SEVERE, "Standardizer can not be cloned:" + standardizer.runner.getClass().getName(), e);
        }

        this.stereoFix = standardizer.stereoFix;
        this.licenseEnvironment = standardizer.licenseEnvironment;
    }

	/**
	 * Indicates whether the Standardizer component is licensed. 
	 * @return true if the component is licensed, false otherwise
	 */
	public boolean isLicensed() {
		return LicenseHandler.getInstance().isLicensed("Standardizer", licenseEnvironment);
	}

	/**
	 * Sets the license environment to the specified value. 
     * 
	 * @param env the name of the license environment
	 */
	public void setLicenseEnvironment(String env) {
	    licenseEnvironment = env;
	    runner.setLicenseEnvironment(env);
	}

	/**
	 * Returns an array containing the mapping of the old atom indices to the new
	 * indices after standardization.
     * 
	 * @return indices mapping
	 */
	public int[] getOldToNew() {
			return Changes.oldToNew(changeList, runner.getMolecule());
	}

	/**
	 * Returns an array containing the mapping of the new atom indices to the old
	 * indices before standardization.
     * 
	 * @return indices mapping
	 */
	public int[] getNewToOld() {
			return Changes.newToOld(changeList, runner.getMolecule());
	}
    
    /**
     * Sets the standardizer to perform final clean at the end.
     * 
     * @throws IllegalArgumentException if the final clean action could not be created
     * @deprecated Use ConfigurationUtility instead
     */
    @Deprecated
    public void setFinalClean() throws IllegalArgumentException {
        ConfigurationUtility.setFinalClean(getConfiguration());
    }
    
    /**
     * Sets the standardizer to perform final clean at the end.
     * 
     * @param dimension the dimension of the final clean
     * @throws IllegalArgumentException if the final clean action could not be created
     * @deprecated Use ConfigurationUtility instead
     */
    @Deprecated
    public void setFinalClean(int dimension) throws IllegalArgumentException {

        ConfigurationUtility.setFinalClean(getConfiguration(), dimension);
    }
    
    /**
     * Sets the standardizer to perform final clean at the end.
     * 
     * @param dimension the dimension of the final clean
     * @param cleanNewStereo clean partial stereo for new stereocenters 
     * @throws IllegalArgumentException if the final clean action could not be created
     * @deprecated Use ConfigurationUtility instead
     */
     @Deprecated
    public void setFinalClean(int dimension, boolean cleanNewStereo) throws IllegalArgumentException {
        ConfigurationUtility.setFinalClean(getConfiguration(), dimension, cleanNewStereo);
    }

	/**
     * Standardizes a specified molecule.
     * 
	 * @param mol the molecule to be standardized
     * 
     * @return a list representing the changes that have been performed
     * 
	 * @exception LicenseException if Standardizer is not licensed
	 */
	public List<Changes> standardize(Molecule mol)
        throws LicenseException, IllegalArgumentException {
	    runner.setMolecule(mol);
	    changeList = runner.standardizeAndWait();
        
        if (stereoFix) {
            StereoCorrector.removeInvalidWedges(mol);
            StereoCorrector.removeInvalidEnhancedStereo(mol);
        }
        
		return runner.getChanges();	  
	}

	/**
	 * Returns the indices of the performed tasks.
     * 
	 * @return indices of the performed tasks
	 */	
	public int[] getAppliedTaskIndexes() {
	    List<StandardizerAction> configuration = runner.getConfiguration().getActions();
	    List<StandardizerAction> applied = runner.getAppliedActions();
	    
	    int[] result = new int[applied.size()];
	    for (int i = 0; i < result.length; i++) {
	        int counter = 0;
	        for (StandardizerAction action: configuration) {
	            if (applied.get(i).equals(action)) {
	                result[i] = counter;
	            }
	            
	            counter++;
	        }
	    }
		return result;
	}

	/**
	 * Returns the identifiers of the performed tasks.
     * 
	 * @return identifiers of the performed tasks
	 */
	public String[] getAppliedTaskIDs() { 
	    List<StandardizerAction> applied = runner.getAppliedActions();
	    
	    String[] result = new String[applied.size()];
	    for (int i = 0; i < result.length; i++) {
	        result[i] = applied.get(i).getID();
	    }
		return result;
	}

	/**
	 * Sets whether invalid wedges and invalid enhanced stereo are removed
	 * after standardization.
     * 
	 * @param clean the final stereo fix flag
	 */
	public void setFinalStereoFix(boolean clean) {
	    this.stereoFix = clean;
	}

	/**
     * Sets the active groups.
     * 
	 * @param activeGroups the groups that will be active in the search process
     * 
	 * @deprecated use the packages {@link beldetia.standardizer.configuration} and
	 * {@link beldetia.standardizer.runner} to create and apply your own configuration 
	 */
	@Deprecated 
	public void setActiveGroups(String[] activeGroups) {
	    runner.setTargetGroups(activeGroups);
	}

	/**
     * Gets the active groups.
     * 
	 * @return the groups that will be active in the search process
     * 
     * @deprecated use the packages {@link beldetia.standardizer.configuration} and
     * {@link beldetia.standardizer.runner} to create and apply your own configuration 
	 */
	@Deprecated 
	public String[] getActiveGroups() {
	    return runner.getTargetGroups();
	}

    
    /**
     * Returns the configuration used by the standardizer.
     * 
     * @return the configuration
     */
    public StandardizerConfiguration getConfiguration() {
        if (runner != null) {
            return runner.getConfiguration();
        }
        
        return null;
    }
    
    /**
     * Returns the used license environment.
     * 
     * @return license environment
     */
    public String getLicenseEnvironment() {
        return licenseEnvironment;
    }
    
    /**
     * Returns whether stereo correction is active.
     * 
     * @return whether stereo correction is active
     */
    public boolean isStereoFix() {
        return stereoFix;
    }
    
    /**
     * Sets whether configuration errors are to be ignored.
     * 
     * @param ignore whether to ignore errors
     */
    public void setIgnoreConfigurationErrors(boolean ignore) {
        runner.setIgnoreConfigurationErrors(ignore);
    }
}
