/*
 * Stand-in for the maker's beldetia.formats.MolExporter (not served by any registry):
 * writes molecules by format name: smiles, cxsmiles, smarts, cxsmarts, mol/mdl (MDL V2000; a
 * reaction as RXN), sdf/sd (with properties). Options after ':' are ignored except "u" (unique
 * SMILES). An unknown format is an IOException. The writing is done by the Chemistry Development Kit.
 */
package beldetia.formats;

import beldetia.struc.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.openscience.cdk.aromaticity.Kekulization;
import org.openscience.cdk.exception.CDKException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNWriter;
import org.openscience.cdk.io.MDLV2000Writer;
import org.openscience.cdk.io.SDFWriter;
import org.openscience.cdk.layout.StructureDiagramGenerator;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smiles.SmiFlavor;
import org.openscience.cdk.smiles.SmilesGenerator;

public class MolExporter {
    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    /** An R-group query (RgMolecule) is written as its root structure. */
    public static String exportToFormat(Molecule mol, String format) throws IOException {
        if (mol instanceof RgMolecule) {
            mol = ((RgMolecule) mol).getRoot();
        }
        String name = baseName(format);
        String options = name.isEmpty() || format.indexOf(':') < 0 ? "" : format.substring(format.indexOf(':') + 1);
        try {
            switch (name) {
                case "smiles":
                case "cxsmiles":
                    return smiles(mol, name.startsWith("cx"), options.contains("u"));
                case "smarts":
                case "cxsmarts":
                    // the SMARTS as read while the molecule is still what it was read as, else written anew
                    if (mol.getSmarts() != null
                            && smiles(mol, false, true).equals(smiles(MolImporter.importMol(mol.getSmarts()), false, true))) {
                        return name.startsWith("cx") ? mol.getSmarts() : mol.getSmarts().split("\\s", 2)[0];
                    }
                    return smiles(mol, name.startsWith("cx"), options.contains("u"));
                case "mol":
                case "mdl":
                    return mdl(mol, false);
                case "sdf":
                case "sd":
                    return mdl(mol, true);
                default:
                    throw new IOException("Unknown format: " + format);
            }
        } catch (CDKException e) {
            throw new IOException("Cannot write " + format + ": " + e.getMessage(), e);
        }
    }

    private static String baseName(String format) {
        if (format == null) {
            return "";
        }
        int colon = format.indexOf(':');
        return (colon >= 0 ? format.substring(0, colon) : format).trim().toLowerCase();
    }

    private static String smiles(Molecule mol, boolean cx, boolean unique) throws CDKException {
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        int flavor = SmiFlavor.Stereo | SmiFlavor.AtomicMass | SmiFlavor.AtomAtomMap;
        if (unique) {
            flavor |= SmiFlavor.Canonical;
        }
        if (cx) {
            flavor |= SmiFlavor.CxSmiles | (mol.getDim() == 2 ? SmiFlavor.Cx2dCoordinates : 0)
                    | (mol.getDim() == 3 ? SmiFlavor.Cx3dCoordinates : 0);
        }
        if (rxn != null) {
            for (Molecule m : components(rxn)) {
                flavor |= hasAromaticBond(m) ? SmiFlavor.UseAromaticSymbols : 0;
            }
            return new SmilesGenerator(flavor).create(toReaction(rxn, false));
        }
        flavor |= hasAromaticBond(mol) ? SmiFlavor.UseAromaticSymbols : 0;
        return new SmilesGenerator(flavor).create(CDKConverter.toCDK(mol));
    }

    private static String mdl(Molecule mol, boolean sdf) throws CDKException, IOException {
        StringWriter text = new StringWriter();
        RxnMolecule rxn = RxnMolecule.getReaction(mol);
        if (rxn != null) {
            IReaction reaction = toReaction(rxn, true);
            try (MDLRXNWriter writer = new MDLRXNWriter(text)) {
                writer.write(reaction);
            }
            if (sdf) {
                for (Map.Entry<String, String> e : mol.properties().entrySet()) {
                    text.write("> <" + e.getKey() + ">\n" + e.getValue() + "\n\n");
                }
                text.write("$$$$\n");
            }
            return text.toString();
        }
        IAtomContainer ac = CDKConverter.toCDK(withWedges(mol));
        layout(ac, mol.getDim());
        kekulize(ac, !hasFixedAromaticH(mol));
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getAtno() == 1 && mol.getAtom(i).getIsotopeSymbol() != null) {
                // D and T are written as such (an element symbol with a mass would be written R)
                IPseudoAtom d = BUILDER.newInstance(IPseudoAtom.class, mol.getAtom(i).getIsotopeSymbol());
                d.setPoint2d(ac.getAtom(i).getPoint2d());
                d.setPoint3d(ac.getAtom(i).getPoint3d());
                d.setImplicitHydrogenCount(0);
                ac.setAtom(i, d);
            }
        }
        if (sdf) {
            try (SDFWriter writer = new SDFWriter(text)) {
                writer.getSetting("WriteAromaticBondTypes").setSetting("true");
                writer.write(ac);
            }
        } else {
            try (MDLV2000Writer writer = new MDLV2000Writer(text)) {
                writer.getSetting("WriteAromaticBondTypes").setSetting("true");
                writer.write(ac);
            }
        }
        return text.toString();
    }

    /** A 2D molecule with a stereocentre that no wedge shows gets its wedges placed anew, on a copy. */
    private static Molecule withWedges(Molecule mol) {
        for (MolAtom a : mol.getAtomArray()) {
            boolean wedged = false;
            for (int k = 0; k < a.getBondCount(); k++) {
                wedged |= a.getBond(k).getAtom1() == a && (a.getBond(k).getFlags() & MolBond.STEREO1_MASK) != 0;
            }
            if (mol.getDim() == 2 && a.getParity() != 0 && !wedged) {
                Molecule copy = mol.cloneMolecule();
                copy.stereoClean();
                return copy;
            }
        }
        return mol;
    }

    /** A molecule without coordinates gets a 2D layout (with wedges) so that its stereo is kept. */
    private static void layout(IAtomContainer ac, int dim) throws CDKException {
        if (dim == 0 && !ac.isEmpty()) {
            new StructureDiagramGenerator().generateCoordinates(ac);
        }
    }

    /** Whether an aromatic atom has a fixed H count, which MDL aromatic bonds (type 4) would lose. */
    private static boolean hasFixedAromaticH(Molecule mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            MolBond b = mol.getBond(i);
            if (b.getType() == MolBond.AROMATIC && (b.getAtom1().isImplicitHFixed() || b.getAtom2().isImplicitHFixed())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Makes the aromatic bonds single and double bonds where a Kekulé structure exists; with keepAromatic
     * they stay flagged aromatic (written as type 4, the Kekulé orders giving the right valence fields).
     */
    private static void kekulize(IAtomContainer ac, boolean keepAromatic) {
        IAtomContainer copy;
        try {
            copy = ac.clone();
            Kekulization.kekulize(copy);
        } catch (CloneNotSupportedException | CDKException e) {
            return;
        }
        for (int i = 0; i < ac.getBondCount(); i++) {
            ac.getBond(i).setOrder(copy.getBond(i).getOrder());
            ac.getBond(i).setIsAromatic(keepAromatic && ac.getBond(i).isAromatic());
        }
        for (IAtom a : ac.atoms()) {
            a.setIsAromatic(keepAromatic && a.isAromatic());
        }
    }

    private static IReaction toReaction(RxnMolecule rxn, boolean layout) throws CDKException {
        IReaction reaction = BUILDER.newInstance(IReaction.class);
        for (int i = 0; i < rxn.getReactantCount(); i++) {
            reaction.addReactant(toCDK(rxn.getReactant(i), layout));
        }
        for (int i = 0; i < rxn.getAgentCount(); i++) {
            reaction.addAgent(toCDK(rxn.getAgent(i), layout));
        }
        for (int i = 0; i < rxn.getProductCount(); i++) {
            reaction.addProduct(toCDK(rxn.getProduct(i), layout));
        }
        return reaction;
    }

    private static IAtomContainer toCDK(Molecule mol, boolean layout) throws CDKException {
        IAtomContainer ac = CDKConverter.toCDK(mol);
        if (layout) {
            layout(ac, mol.getDim());
            kekulize(ac, false);
        }
        return ac;
    }

    private static List<Molecule> components(RxnMolecule rxn) {
        List<Molecule> list = new ArrayList<Molecule>();
        for (int i = 0; i < rxn.getReactantCount(); i++) {
            list.add(rxn.getReactant(i));
        }
        for (int i = 0; i < rxn.getAgentCount(); i++) {
            list.add(rxn.getAgent(i));
        }
        for (int i = 0; i < rxn.getProductCount(); i++) {
            list.add(rxn.getProduct(i));
        }
        return list;
    }

    private static boolean hasAromaticBond(Molecule mol) {
        for (int i = 0; i < mol.getBondCount(); i++) {
            if (mol.getBond(i).getType() == MolBond.AROMATIC) {
                return true;
            }
        }
        return false;
    }
}
