/*
 * Part of the stand-ins for the maker's beldetia.marvin.calculations plugins (not served by any
 * registry): what TautomerizationPlugin and ResonancePlugin share. A molecule goes to CDK in Kekulé
 * form with its atom types perceived; each connected fragment is replaced by one fixed form among
 * those that a CDK generator gives for it, so that every form of a molecule gives the same result.
 */
package beldetia.marvin.calculations;

import beldetia.marvin.plugin.PluginException;
import beldetia.struc.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.aromaticity.Aromaticity;
import org.openscience.cdk.aromaticity.ElectronDonation;
import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.graph.ConnectivityChecker;
import org.openscience.cdk.graph.Cycles;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;
import org.openscience.cdk.tools.manipulator.AtomContainerManipulator;

abstract class CanonicalForm {
    /** CDK atom property: the index of the atom in the molecule worked on. */
    private static final String INDEX = CanonicalForm.class.getName() + ".index";
    private static final SmilesGenerator UNIQUE = new SmilesGenerator(SmiFlavor.Unique | SmiFlavor.UseAromaticSymbols);
    static final Aromaticity AROMATICITY = new Aromaticity(ElectronDonation.daylight(),
            Cycles.or(Cycles.all(), Cycles.relevant()));

    private Molecule molecule;
    private Molecule result;
    private int[] changed = new int[0];

    /** The forms of one fragment (Kekulé, atom properties kept); the fragment itself when it has no others. */
    protected abstract List<IAtomContainer> forms(IAtomContainer fragment) throws CDKException;

    /** Orders the forms of a fragment: the first is taken; ties go to the form whose unique SMILES sorts first. */
    protected abstract Comparator<IAtomContainer> preference();

    /** Refuses reactions, R-group and query molecules, empty molecules and query or pseudo atoms. */
    public void checkMolecule(Molecule molecule) throws PluginException {
        if (molecule == null || molecule.isEmpty()) {
            throw new PluginException("No molecule");
        }
        if (molecule instanceof RxnMolecule || molecule instanceof RgMolecule || molecule.getSmarts() != null) {
            throw new PluginException("Reactions, R-group and query molecules are not supported");
        }
        for (int i = 0; i < molecule.getAtomCount(); i++) {
            if (molecule.getAtom(i).getAtno() >= MolAtom.ANY) {
                throw new PluginException("Query and pseudo atoms are not supported");
            }
        }
    }

    public void setMolecule(Molecule molecule) throws PluginException {
        checkMolecule(molecule);
        this.molecule = molecule;
        this.result = null;
        this.changed = new int[0];
    }

    /** Computes the form; true when it differs from the molecule (explicit hydrogens aside). */
    public boolean run() throws PluginException {
        Molecule res = molecule.cloneMolecule();
        Map<MolAtom, MolAtom> original = new IdentityHashMap<MolAtom, MolAtom>();
        for (int i = 0; i < res.getAtomCount(); i++) {
            original.put(res.getAtom(i), molecule.getAtom(i));
        }
        IAtomContainer ac = CDKConverter.toCDK(res);
        for (int i = 0; i < ac.getAtomCount(); i++) {
            ac.getAtom(i).setProperty(INDEX, i);
        }
        boolean any = false;
        try {
            ac = AtomContainerManipulator.suppressHydrogens(ac);
            Kekulization.kekulize(ac);
            for (IAtom x : ac.atoms()) {
                x.setIsAromatic(false);
            }
            for (IBond x : ac.bonds()) {
                x.setIsAromatic(false);
            }
            AtomContainerManipulator.percieveAtomTypesAndConfigureAtoms(ac);
            Map<Integer, IAtom> byIndex = new HashMap<Integer, IAtom>();
            for (IAtom x : ac.atoms()) {
                byIndex.put(x.getProperty(INDEX), x);
            }
            for (IAtomContainer fragment : ConnectivityChecker.partitionIntoMolecules(ac).atomContainers()) {
                List<IAtomContainer> forms;
                try {
                    forms = forms(fragment);
                } catch (CDKException | RuntimeException e) {
                    continue; // the generator cannot take this fragment: it stays as it is
                }
                IAtomContainer best = fragment;
                String bestKey = key(fragment);
                String own = bestKey;
                for (IAtomContainer form : forms) {
                    String k = key(form);
                    int c = preference().compare(form, best);
                    if (c < 0 || (c == 0 && k.compareTo(bestKey) < 0)) {
                        best = form;
                        bestKey = k;
                    }
                }
                if (!bestKey.equals(own)) {
                    any = true;
                    copy(best, byIndex, ac);
                }
            }
        } catch (CDKException e) {
            throw new PluginException(e);
        }
        if (!any) {
            return false;
        }
        List<IStereoElement> stereo = new ArrayList<IStereoElement>();
        for (IStereoElement se : ac.stereoElements()) {
            if (!(se instanceof IDoubleBondStereochemistry)
                    || ((IDoubleBondStereochemistry) se).getStereoBond().getOrder() == IBond.Order.DOUBLE) {
                stereo.add(se);
            }
        }
        ac.setStereoElements(stereo);
        CDKConverter.writeBack(ac, res);
        List<Integer> list = new ArrayList<Integer>();
        for (int i = 0; i < res.getAtomCount(); i++) {
            if (changed(res.getAtom(i), original)) {
                list.add(i);
            }
        }
        changed = list.stream().mapToInt(Integer::intValue).toArray();
        result = res;
        return true;
    }

    /** The form computed by run: a new molecule with new atoms. */
    public Molecule getStructure(int i) throws PluginException {
        if (result == null || i != 0) {
            throw new PluginException("No result " + i);
        }
        return result;
    }

    /** Indexes in getStructure(0) of the atoms whose hydrogens, charge or (non-aromatic) bond orders changed. */
    public int[] getChangedAtomIndexes() {
        return changed.clone();
    }

    /** Whether the form has the hydrogens of the fragment and, on each atom, its sum of bond orders and hydrogens. */
    static boolean sameValences(IAtomContainer form, IAtomContainer fragment) {
        Map<Integer, Integer> valences = new HashMap<Integer, Integer>();
        int h = 0;
        for (IAtom x : fragment.atoms()) {
            valences.put(x.getProperty(INDEX), valence(fragment, x));
            h += x.getImplicitHydrogenCount();
        }
        for (IAtom x : form.atoms()) {
            if (!Integer.valueOf(valence(form, x)).equals(valences.get(x.<Integer>getProperty(INDEX)))) {
                return false;
            }
            h -= x.getImplicitHydrogenCount();
        }
        return h == 0;
    }

    private static int valence(IAtomContainer ac, IAtom x) {
        int v = x.getImplicitHydrogenCount();
        for (IBond b : ac.getConnectedBondsList(x)) {
            v += b.getOrder().numeric();
        }
        return v;
    }

    /** The unique aromatic SMILES of a form, which does not depend on its Kekulé structure. */
    private static String key(IAtomContainer form) throws CDKException {
        try {
            IAtomContainer copy = form.clone();
            AROMATICITY.apply(copy);
            return UNIQUE.create(copy);
        } catch (CloneNotSupportedException e) {
            throw new CDKException(e.getMessage(), e);
        }
    }

    /** Copies the hydrogens, charges and bond orders of a form onto the atoms of the container. */
    private static void copy(IAtomContainer form, Map<Integer, IAtom> byIndex, IAtomContainer ac) {
        for (IAtom x : form.atoms()) {
            IAtom y = byIndex.get(x.<Integer>getProperty(INDEX));
            y.setImplicitHydrogenCount(x.getImplicitHydrogenCount());
            y.setFormalCharge(x.getFormalCharge());
        }
        for (IBond b : form.bonds()) {
            IBond y = ac.getBond(byIndex.get(b.getBegin().<Integer>getProperty(INDEX)),
                    byIndex.get(b.getEnd().<Integer>getProperty(INDEX)));
            y.setOrder(b.getOrder());
        }
    }

    private static boolean changed(MolAtom a, Map<MolAtom, MolAtom> original) {
        MolAtom o = original.get(a);
        if (a.getImplicitHcount() + a.getExplicitHcount() != o.getImplicitHcount() + o.getExplicitHcount()
                || a.getCharge() != o.getCharge()) {
            return true;
        }
        for (int k = 0; k < a.getBondCount(); k++) {
            MolBond b = o.getBondTo(original.get(a.getLigand(k)));
            if (b != null && !b.isAromatic() && b.getType() != a.getBond(k).getType()) {
                return true;
            }
        }
        return false;
    }
}
