/*
 * Assigns atom maps to reaction molecules by delegating to an AutoMapper held by each action
 * instance. The constructor reads lowercase parameter keys and passes their values through the
 * setters. Each setter updates the mapper, then the persistent mirror field, then fires a property
 * change, so the mapper and the fields stay in step. standardize1 maps only reactions, and
 * getComponents returns null for reactions instead of the base class's result.
 */
package beldetia.standardizer.actions;

import beldetia.standardizer.AbstractStandardizerAction;
import beldetia.standardizer.Changes;
import beldetia.standardizer.Persistent;
import beldetia.standardizer.StandardizerActionInfo;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import com.beldetia.common.annotations.PublicAPI;
import com.beldetia.mapper.AutoMapper;
import com.beldetia.mapper.Mapper;

import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the automatic atom mapping action of reactions.
 * 
 */
@StandardizerActionInfo(
    name              = "Map Reaction",
    actionStringToken = "mapreaction,mapping",
    iconPath          = "/beldetia/standardizer/actions/icons/map_reaction24.png",
    helpText          = "Maps a reaction molecule",
    xmlToken          = "MapReaction", 
    editorClassName   = "beldetia.standardizer.actions.editors.MapReactionActionEditor",
    description       = "Maps a reaction molecule",
    tags              = "Reaction"
)
@PublicAPI
public final class MapReactionAction extends AbstractStandardizerAction {
    
    public static final String MAPPING_STYLE = "MappingStyle";
    public static final String MARK_BONDS    = "MarkBonds";
    public static final String KEEP_MAPPING  = "KeepMapping";
    
    /**
     * Declared before the persistent fields because their initializers read its defaults, and Java
     * runs field initializers in textual order; moving it below them would cause a
     * NullPointerException during construction.
     */
    private final transient AutoMapper autoMapper = new AutoMapper();
    
    /**
     * Starts at the mapper's own default, so an action built without parameters reports the same
     * setting the mapper actually uses.
     */
    @Persistent(alias = KEEP_MAPPING)
    private boolean keepMapping = autoMapper.isKeepMapping();

    @Persistent(alias = MARK_BONDS)
    private boolean markBonds = autoMapper.isMarkBonds();
    
    @Persistent(alias = MAPPING_STYLE)
    private Mapper.MappingStyle mappingStyle = autoMapper.getMappingStyle();

    /**
     * Map Reaction action constructor with initial parameters.
     */
    public MapReactionAction(final Map<String, String> params) {
        super(params);
        // Keys are looked up lowercased, for example "mappingstyle", and the value is upper-cased
        // before valueOf, so input case does not matter as long as the letters match a constant
        // name.
        if (params.containsKey(MAPPING_STYLE.toLowerCase())) {
            try {
                setMappingStyle(
                    Mapper.MappingStyle.valueOf(
                        params.get(MAPPING_STYLE.toLowerCase()).toUpperCase()
                    )
                );
            } catch (IllegalArgumentException e) {
                // An unknown style name makes valueOf throw; this is logged as a warning and the
                // mapping style keeps its default instead of failing construction.
                Logger.getLogger(MapAction.class.getName()).log(Level.WARNING, "Invalid mapping style: " + params.get(MAPPING_STYLE.toLowerCase()), e);
            }
        }
        if (params.containsKey(KEEP_MAPPING.toLowerCase())) {
            // Boolean.valueOf yields true only for "true" in any case, so any other text, such as
            // "yes" or "1", sets the option to false.
            setKeepMapping(Boolean.valueOf(params.get(KEEP_MAPPING.toLowerCase())));
        }
        if (params.containsKey(MARK_BONDS.toLowerCase())) {
            setMarkBonds(Boolean.valueOf(params.get(MARK_BONDS.toLowerCase())));
        }
    }
    
    @Override
    protected Changes standardize1(final Molecule molecule) {
        // A null result leaves the molecule untouched; only a reaction is passed to the mapper,
        // which works on it in place.
        final RxnMolecule rxnmol = RxnMolecule.getReaction(molecule);
        if (rxnmol != null) {
            autoMapper.map(rxnmol);
        }
        // No Changes record is built, so null is returned whether or not mapping happened.
        return null;
    }
    
    @Override
    protected List<Molecule> getComponents(final Molecule target) {
        final RxnMolecule rxnmol = RxnMolecule.getReaction(target);
        if (rxnmol != null) {
            return null;
        }
        return super.getComponents(target);
    }

    public void setMappingStyle(final Mapper.MappingStyle mappingStyle) {
        // The old value is captured before anything changes so the event carries both the before
        // and after values.
        final Mapper.MappingStyle oldValue = getMappingStyle();
        // The mapper is updated before the field, so the next map() call already uses the new
        // style.
        autoMapper.setMappingStyle(mappingStyle);
        this.mappingStyle = mappingStyle;
        support.firePropertyChange(MAPPING_STYLE, oldValue, mappingStyle);
    }

    public void setKeepMapping(final boolean keepMapping) {
        final boolean oldValue = isKeepMapping();
        autoMapper.setKeepMapping(keepMapping);
        this.keepMapping = keepMapping;
        support.firePropertyChange(KEEP_MAPPING, oldValue, keepMapping);
    }

    public void setMarkBonds(final boolean markBonds) {
        final boolean oldValue = isMarkBonds();
        autoMapper.setMarkBonds(markBonds);
        this.markBonds = markBonds;
        support.firePropertyChange(MARK_BONDS, oldValue, markBonds);
    }
    
    public Mapper.MappingStyle getMappingStyle() {
        return this.mappingStyle;
    }

    public boolean isKeepMapping() {
        return keepMapping;
    }

    public boolean isMarkBonds() {
        return markBonds;
    }
    
    @Override
    public String toString() {
        // Lists the three mapping settings along with the action's state flags and descriptor.
        return this.getClass().getSimpleName() + " id=" + this.getID() + " mappingStyle=" + this.mappingStyle + " keepMapping=" + this.keepMapping + " markBonds=" + this.markBonds + " active=" + this.isActive() + " valid=" + this.isValid() + " available=" + this.isAvailable() + " [descriptor=" + this.getDescriptor().toString() + "]";
    }
}
