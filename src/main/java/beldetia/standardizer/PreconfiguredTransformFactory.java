/*
 * Maps fixed string identifiers to preconfigured reaction SMARTS patterns and wraps a chosen
 * pattern in a TransformAction. Twenty constants hold the patterns, a static initializer registers
 * each one under its identifier, and createTransform looks the identifier up and packs the pattern
 * with a caller-supplied name into a parameter map. No call order is required, because the table
 * is filled when the class is initialized and only read afterwards.
 */
package beldetia.standardizer;

import beldetia.standardizer.advancedactions.TransformAction;

import java.util.HashMap;
import java.util.Map;

/**
 * Has package-private visibility and only static members, so it is used through createTransform
 * rather than by creating instances.
 */
class PreconfiguredTransformFactory {
    
    /**
     * Each pattern is a reaction SMARTS, reactant and product joined by >>, where map numbers such
     * as :1 and :2 pair an atom on the left with its counterpart on the right; the trailing
     * |(...)| block gives one x,y,z triple per atom, with z left empty, listed left side first.
     * Here the left side has three atoms and the right side three, so the block holds six triples.
     */
    private static final String NITROSO_STRUCTURE =            "[#6][NH2+:1][O;X1-:2]>>[#6][N:1]=[O:2] |(-7.95,.49,;-6.41,.49,;-5.64,1.83,;3.01,.26,;4.6,.26,;5.32,1.59,)|";
    private static final String NITRO_STRUCTURE =              "[O:3]=[N:1]=[O:2]>>[#8-:2][N+:1]=[O:3] |(-5.89,.26,;-4.35,.26,;-2.81,.26,;5.5,.45,;4.17,-.33,;2.83,.45,)|";
    private static final String TERTIARY_N_OXIDE_STRUCTURE =   "[#6]-[#7;X4:1]=[O:2]>>[#6][N+:1][O-:2] |(-7.85,.58,;-6.31,.58,;-5.54,1.91,;2.04,.56,;3.58,.56,;4.35,1.9,)|";
    private static final String AROMATIC_N_OXIDE_STRUCTURE =   "[n:1]=[O:2]>>[N+:1][#8-:2] |(-6.74,.67,;-6.02,2,;4.15,.61,;4.92,1.95,)|";
    private static final String NITRONE_NITRONATE_STRUCTURE =  "C=[N:1]=[O:2]>>[#8-:2][N+:1]=C |(-7,.74,;-5.41,.74,;-4.69,2.07,;4.41,1.99,;3.64,.65,;2.1,.65,)|";
    private static final String IMINIUM_STRUCTURE =            "[#6;X3+:1]-[#7;X3:2]>>[C:1]=[N+:2] |(-6.24,1.52,;-4.72,1.52,;3.73,1.63,;5.27,1.63,)|";
    private static final String NITRILIUM_STRUCTURE =          "[C;X2+:1]=[N;X2:2]>>[C:1]#[N+:2] |(-6.3,1.52,;-4.72,1.56,;2.34,1.67,;3.86,1.67,)|";
    private static final String DIAZONIUM_STRUCTURE =          "[#6]-[#7:1]=[#7H2+:2]>>[#6][N+:1]#[N:2] |(-7.49,.75,;-5.95,.75,;-4.41,.75,;1.92,1.01,;3.46,1.01,;5,1.01,)|";
    private static final String DIAZO_STRUCTURE =              "[#6;X3-:1][N;X2+:2]#[N;X1:3]>>[C:1]=[N+:2]=[#7-:3] |(-8.07,.81,;-6.53,.81,;-4.99,.81,;1.87,.75,;3.41,.75,;4.95,.75,)|";
    private static final String AZIDE_STRUCTURE =              "[N;X2-:1][N;X2+:2]#[N;X1:3]>>[N:1]=[N+:2]=[#7-:3] |(-8.22,1.5,;-6.68,1.45,;-5.14,1.45,;3.35,1.62,;4.89,1.62,;6.43,1.62,)|";
    private static final String ISOCYANATE_STRUCTURE =         "[N+:1][C-:2]=[O:3]>>[N:1]=[C:2]=[O:3] |(-8.86,1.68,;-7.32,1.63,;-5.78,1.63,;2.14,1.54,;3.68,1.54,;5.22,1.54,)|";
    /**
     * Unmapped atoms such as the two [#6] here have no map number, so only the S and O atoms are
     * paired across the arrow; the coordinate block still lists all eight atoms, four per side.
     */
    private static final String SULFON_STRUCTURE =             "[#6][S;X3+:1]([#6])[#8-:2]>>[#6][S:1]([#6])=[O:2] |(-9.33,1.22,;-8.93,2.71,;-9.7,4.04,;-7.39,2.71,;-.28,4.16,;.49,2.83,;.09,1.34,;2.03,2.83,)|";
    private static final String SULFINE_STRUCTURE =            "[#6]C([#6])=[S+:1][#8-:2]>>[#6]C([#6])=[S:1]=[O:2] |(-9.97,-2.12,;-9.2,-.78,;-9.97,.55,;-7.66,-.78,;-6.12,-.78,;1.9,.63,;2.67,-.71,;1.9,-2.04,;4.21,-.71,;5.75,-.71,)|";
    private static final String SULFONIUM_YLIDE_STRUCTURE =    "[#6][S-:1]([#6])[C+:2]>>[#6][S:1]([#6])=[C:2] |(-7.86,.41,;-7.09,-.92,;-7.86,-2.25,;-5.55,-.92,;2.03,-2.05,;2.8,-.71,;2.03,.62,;4.34,-.71,)|";
    private static final String SULFOXIDE_STRUCTURE =          "[#6][S+:1]([#6])([#8-:2])=O>>[#6][S:1]([#6])(=[O:2])=O |(-8.93,4.25,;-8.93,2.71,;-8.93,1.17,;-7.39,2.71,;-10.47,2.71,;.49,4.37,;.49,2.83,;.49,1.29,;2.03,2.83,;-1.05,2.83,)|";
    private static final String SULFOXONIUM_YLIDE_STRUCTURE =  "[#6][S+:1]([#6])([#8-:2])=C>>[#6][S:1]([#6])(=C)=[O:2] |(-8.93,4.25,;-8.93,2.71,;-8.93,1.17,;-7.39,2.71,;-10.47,2.71,;.49,4.37,;.49,2.83,;.49,1.29,;-1.05,2.83,;2.03,2.83,)|";
    private static final String PHOSPHONIC_STRUCTURE =         "[#6][P+:1]([O;X2])([O;X2])[#8-:2]>>[#6][P:1](O)(O)=[O:2] |(-10.47,2.71,;-8.93,2.71,;-8.93,4.25,;-8.93,1.17,;-7.39,2.71,;-1.05,2.83,;.49,2.83,;.49,4.37,;.49,1.29,;2.03,2.83,)|";
    private static final String PHOSPHONIUM_YLIDE_STRUCTURE =  "[#6][P-:1]([#6])([#6])[C+:2]>>[#6][P:1]([#6])([#6])=[C:2] |(-10.17,1.96,;-8.63,1.96,;-8.63,3.5,;-8.63,.42,;-7.09,1.96,;-.86,1.95,;.68,1.95,;.68,3.49,;.68,.41,;2.22,1.95,)|";
    private static final String SELENITE_STRUCTURE =           "[O;X2][Se+:1]([O;X2])[#8-:2]>>O[Se:1](O)=[O:2] |(-12.69,3.77,;-11.92,2.44,;-12.69,1.11,;-10.38,2.44,;-4.2,3.46,;-3.43,2.12,;-4.2,.79,;-1.89,2.12,)|";
    private static final String SILICATE_STRUCTURE =           "[O;X2][Si+:1]([O;X2])[#8-:2]>>O[Si:1](O)=[O:2] |(-12.69,3.77,;-11.92,2.44,;-12.69,1.11,;-10.38,2.44,;-4.2,3.46,;-3.43,2.12,;-4.2,.79,;-1.89,2.12,)|";

    
    /**
     * Holds identifier-to-pattern entries and is written only by the static block below, so
     * lookups see all twenty entries once the class is initialized.
     */
    private static final Map<String, String> transformMap = new HashMap<String, String>();
    
    static {
        // Each identifier appears once; a repeated put with the same key would replace the earlier
        // pattern rather than add a second entry.
        transformMap.put("TransformNitroso"                     , NITROSO_STRUCTURE);
        transformMap.put("TransformNitro"                       , NITRO_STRUCTURE);
        transformMap.put("TransformTertiaryNOxide"              , TERTIARY_N_OXIDE_STRUCTURE);
        transformMap.put("TransformAromaticNOxide"              , AROMATIC_N_OXIDE_STRUCTURE);
        transformMap.put("TransformNitroneNitronate"            , NITRONE_NITRONATE_STRUCTURE);
        transformMap.put("TransformIminium"                     , IMINIUM_STRUCTURE);
        transformMap.put("TransformNitrilium"                   , NITRILIUM_STRUCTURE);
        transformMap.put("TransformDiazonium"                   , DIAZONIUM_STRUCTURE);
        transformMap.put("TransformDiazo"                       , DIAZO_STRUCTURE);
        transformMap.put("TransformAzide"                       , AZIDE_STRUCTURE);
        transformMap.put("TransformIsocyanate"                  , ISOCYANATE_STRUCTURE);
        transformMap.put("TransformSulfon"                      , SULFON_STRUCTURE);
        transformMap.put("TransformSulfine"                     , SULFINE_STRUCTURE);
        transformMap.put("TransformSulfoniumYlide"              , SULFONIUM_YLIDE_STRUCTURE);
        transformMap.put("TransformSulfoxide"                   , SULFOXIDE_STRUCTURE);
        transformMap.put("TransformSulfoxoniumYlide"            , SULFOXONIUM_YLIDE_STRUCTURE);
        transformMap.put("TransformPhosphonic"                  , PHOSPHONIC_STRUCTURE);
        transformMap.put("TransformPhosphoniumYlide"            , PHOSPHONIUM_YLIDE_STRUCTURE);
        transformMap.put("TransformSelenite"                    , SELENITE_STRUCTURE);
        transformMap.put("TransformSilicate"                    , SILICATE_STRUCTURE);
    }

    /**
     * Returns a new TransformAction for a registered id, or null when the id is not a key, for
     * example an unregistered identifier or a null id, for which HashMap.containsKey returns
     * false. A new parameter map is built on each call, so repeated calls do not share it.
     */
    public static TransformAction createTransform(String id, String name) {
        boolean found = transformMap.containsKey(id);
        if (!found) {
            return null;
        }
        // The map passed to TransformAction carries exactly two entries, "id" and "structure",
        // whatever pattern is chosen.
        Map<String, String> params = new HashMap<String, String>();
        // The "id" entry is filled from the name argument, not from the lookup id; for
        // createTransform("TransformNitro", "n1") it holds "n1", and "structure" holds the nitro
        // pattern.
        params.put("id", name);
        String structure = transformMap.get(id);
        params.put("structure", structure);
        return new TransformAction(params);
    }
}
