/*
 * Stand-in for the maker's beldetia.sss.search.MolSearch (not served by any registry): finds a query
 * structure in a target through CDK's substructure matching and keeps the hits that the
 * MolSearchOptions allow; it also transforms the target in place by a reaction SMARTS (CDK's SMIRKS
 * transform) at the hits of its reactant side. Like the maker's, it aromatizes neither query nor target.
 */
package beldetia.sss.search;

import beldetia.struc.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.ReactionRole;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.isomorphism.Mappings;
import org.openscience.cdk.isomorphism.Pattern;
import org.openscience.cdk.isomorphism.Transform;
import org.openscience.cdk.isomorphism.TransformOp;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryAtomContainer;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smirks.Smirks;

public class MolSearch {
    private static final String SIGNATURE = "beldetia.transform.signature";

    private MolSearchOptions options = new MolSearchOptions(MolSearchOptions.SUBSTRUCTURE);
    private Molecule query;
    private Molecule target;

    public void setSearchOptions(MolSearchOptions options) {
        this.options = options;
    }

    /**
     * A query with SMARTS (see Molecule.getSmarts) is searched as its SMARTS; otherwise its atoms match
     * by element and aromaticity and by what they set (charge, isotope, fixed H count; R atoms and *
     * match any atom), its bonds by type, aromatic included.
     */
    public void setQuery(Molecule query) {
        this.query = query;
    }

    public void setTarget(Molecule target) {
        this.target = target;
    }

    /** The first hit: the index of the target atom matching each query atom; null when there is none. */
    public int[] findFirst() throws SearchException {
        int[] hit = hits().first();
        return hit.length == 0 ? null : hit;
    }

    /** All hits, overlapping ones and other mappings of the same atoms too; null when there is none. */
    public int[][] findAll() throws SearchException {
        int[][] hits = hits().toArray();
        return hits.length == 0 ? null : hits;
    }

    private Mappings hits() throws SearchException {
        IAtomContainer q;
        if (query.getSmarts() != null) {
            q = new QueryAtomContainer(SilentChemObjectBuilder.getInstance());
            if (!Smarts.parse(q, query.getSmarts().split("\\s", 2)[0])) {
                throw new SearchException("Invalid SMARTS: " + query.getSmarts() + " (" + Smarts.getLastErrorMesg() + ")");
            }
        } else {
            q = QueryAtomContainer.create(CDKConverter.toCDK(query),
                    Expr.Type.ALIPHATIC_ELEMENT, Expr.Type.AROMATIC_ELEMENT, Expr.Type.ALIPHATIC_ORDER);
            for (int i = 0; i < q.getAtomCount(); i++) {
                MolAtom atom = query.getAtom(i);
                Expr e = expression(q.getAtom(i));
                if (atom.getCharge() != 0) {
                    e.and(new Expr(Expr.Type.FORMAL_CHARGE, atom.getCharge()));
                }
                if (atom.getMassno() > 0) {
                    e.and(new Expr(Expr.Type.ISOTOPE, atom.getMassno()));
                }
                if (atom.isImplicitHFixed()) {
                    e.and(new Expr(Expr.Type.IMPL_H_COUNT, atom.getImplicitHcount()));
                }
            }
        }
        return filter(Pattern.findSubstructure(q), q).matchAll(target());
    }

    /**
     * Transforms the target in place by a reaction SMARTS (SMIRKS) wherever its reactant side has a hit
     * (hits do not overlap): the matched atoms and bonds become those of the product side. Atoms that
     * persist stay the same objects; the changed ones get the hydrogens of the valence rules.
     *
     * @return for each atom of the transformed target whether its element, charge or bonds changed;
     *         null when the reactant side has no hit
     * @throws SearchException if the SMIRKS is no valid transform
     */
    public boolean[] transform(String smirks) throws SearchException {
        IAtomContainer reactants = new QueryAtomContainer(SilentChemObjectBuilder.getInstance());
        Smarts.parse(reactants, smirks);
        List<IAtom> others = new ArrayList<IAtom>();
        for (IAtom atom : reactants.atoms()) {
            if (atom.getProperty(CDKConstants.REACTION_ROLE) != ReactionRole.Reactant) {
                others.add(atom);
            }
        }
        for (IAtom atom : others) {
            reactants.removeAtom(atom);
        }
        // the transform's pattern (of the reactant atoms, in the same order) keeps the hits the options allow
        Transform transform = new Transform() {
            @Override
            public void init(Pattern pattern, List<TransformOp> ops, String message) {
                super.init(filter(pattern, reactants), ops, message);
            }
        };
        if (!Smirks.parse(transform, smirks)) {
            throw new SearchException(transform.message());
        }
        IAtomContainer ac = target();
        for (IAtom atom : ac.atoms()) {
            atom.setProperty(SIGNATURE, signature(ac, atom));
        }
        if (!transform.apply(ac)) {
            return null;
        }
        boolean[] modified = new boolean[ac.getAtomCount()];
        for (int i = 0; i < modified.length; i++) {
            IAtom atom = ac.getAtom(i);
            modified[i] = !signature(ac, atom).equals(atom.getProperty(SIGNATURE));
            if (modified[i]) {
                atom.setImplicitHydrogenCount(null); // the valence rules give the hydrogens
            }
        }
        CDKConverter.writeBack(ac, target);
        return modified;
    }

    /** Element, charge and bonds of an atom: what a transform may change. */
    private static String signature(IAtomContainer ac, IAtom atom) {
        StringBuilder result = new StringBuilder(atom.getSymbol() + atom.getFormalCharge());
        for (IBond bond : ac.getConnectedBondsList(atom)) {
            result.append(',').append(bond.getOrder()).append(bond.isAromatic());
        }
        return result.toString();
    }

    private IAtomContainer target() {
        IAtomContainer ac = CDKConverter.toCDK(target);
        Cycles.markRingAtomsAndBonds(ac);
        return ac;
    }

    /** The pattern with only the hits that the options allow. */
    private Pattern filter(Pattern pattern, IAtomContainer q) {
        return new Pattern() {
            @Override
            public int[] match(IAtomContainer t) {
                return matchAll(t).first();
            }

            @Override
            public Mappings matchAll(IAtomContainer t) {
                return pattern.matchAll(t).filter(hit -> allowed(q, t, hit));
            }
        };
    }

    /**
     * Whether the options allow the hit. Exact query atom matching: what the query atom leaves unset
     * (charge, isotope, H count) is unset in the target atom too. Undefined R atom
     * UNDEF_R_MATCHING_UNDEF_R: an R atom or * of the query matches only one of the target. Exact bond
     * matching: a query bond matches only a target bond of its type, aromatic included. Full fragment:
     * no atom but hydrogen outside the hit is bonded to one in it.
     */
    private boolean allowed(IAtomContainer q, IAtomContainer t, int[] hit) {
        Set<MolAtom> atoms = Collections.newSetFromMap(new IdentityHashMap<MolAtom, Boolean>());
        for (int index : hit) {
            atoms.add(target.getAtom(index));
        }
        for (int i = 0; i < hit.length; i++) {
            Expr e = expression(q.getAtom(i));
            MolAtom atom = target.getAtom(hit[i]);
            if (options.isExactQueryAtomMatching() && (CDKConverter.find(e, Expr.Type.FORMAL_CHARGE) == null && atom.getCharge() != 0
                    || CDKConverter.find(e, Expr.Type.ISOTOPE) == null && atom.getMassno() != 0
                    || CDKConverter.find(e, Expr.Type.TOTAL_H_COUNT, Expr.Type.IMPL_H_COUNT) == null && atom.isImplicitHFixed())) {
                return false;
            }
            if (options.getUndefinedRAtom() == MolSearchOptions.UNDEF_R_MATCHING_UNDEF_R && isAny(e)
                    && atom.getAtno() != MolAtom.ANY && atom.getAtno() != MolAtom.RGROUP) {
                return false;
            }
            for (int j = 0; options.getSearchType() == MolSearchOptions.FULL_FRAGMENT && j < atom.getBondCount(); j++) {
                if (atom.getLigand(j).getAtno() != 1 && !atoms.contains(atom.getLigand(j))) {
                    return false;
                }
            }
        }
        for (IBond bond : q.bonds()) {
            IBond matched = t.getBond(t.getAtom(hit[q.indexOf(bond.getBegin())]), t.getAtom(hit[q.indexOf(bond.getEnd())]));
            int type = type(bond);
            if (options.isExactBondMatching() && type != 0
                    && type != (matched.isAromatic() ? MolBond.AROMATIC : matched.getOrder().numeric())) {
                return false;
            }
        }
        return true;
    }

    /**
     * The type of a query bond: 1, 2, 3 or 4 (aromatic), 0 when it gives none. Unspecified (single or
     * aromatic) is aromatic between aromatic atoms, otherwise single.
     */
    private static int type(IBond bond) {
        Expr e = ((QueryBond) BondRef.deref(bond)).getExpression();
        Integer order = CDKConverter.find(e, Expr.Type.ORDER, Expr.Type.ALIPHATIC_ORDER);
        if (CDKConverter.find(e, Expr.Type.IS_AROMATIC) != null) {
            return MolBond.AROMATIC;
        }
        if (order != null) {
            return order;
        }
        if (CDKConverter.find(e, Expr.Type.SINGLE_OR_AROMATIC) != null) {
            return CDKConverter.find(expression(bond.getBegin()), Expr.Type.AROMATIC_ELEMENT, Expr.Type.IS_AROMATIC) != null
                    && CDKConverter.find(expression(bond.getEnd()), Expr.Type.AROMATIC_ELEMENT, Expr.Type.IS_AROMATIC) != null ? MolBond.AROMATIC : 1;
        }
        return CDKConverter.find(e, Expr.Type.DOUBLE_OR_AROMATIC) != null ? 2 : 0;
    }

    /** Whether a query atom is * (or an R atom): nothing but a charge and the reaction role is asked. */
    private static boolean isAny(Expr e) {
        return e.type() == Expr.Type.AND ? isAny(e.left()) && isAny(e.right())
                : e.type() == Expr.Type.TRUE || e.type() == Expr.Type.REACTION_ROLE || e.type() == Expr.Type.FORMAL_CHARGE;
    }

    private static Expr expression(IAtom atom) {
        return ((QueryAtom) AtomRef.deref(atom)).getExpression();
    }
}
