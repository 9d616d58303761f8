/*
 * Stand-in for the maker's beldetia.marvin.util.CleanUtil (not served by any registry):
 * arranges the components of a reaction (reactants, agents, products) or the fragments of a
 * molecule side by side, left to right, keeping the coordinates within each of them.
 */
package beldetia.marvin.util;

import beldetia.struc.MolAtom;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayList;
import java.util.List;

public final class CleanUtil {
    /** Space between two components. */
    private static final double GAP = 3.0;

    private CleanUtil() {
    }

    /**
     * Arranges the components side by side.
     *
     * @param obj also arrange the attached objects (data, brackets); the stand-in's molecules have none
     * @param frags also arrange the fragments of a molecule that is not a reaction
     */
    public static void arrangeComponents(Molecule molecule, boolean obj, boolean frags) {
        List<List<MolAtom>> components = new ArrayList<List<MolAtom>>();
        RxnMolecule rxn = RxnMolecule.getReaction(molecule);
        if (rxn != null) {
            for (int i = 0; i < rxn.getReactantCount(); i++) {
                components.add(List.of(rxn.getReactant(i).getAtomArray()));
            }
            for (int i = 0; i < rxn.getAgentCount(); i++) {
                components.add(List.of(rxn.getAgent(i).getAtomArray()));
            }
            for (int i = 0; i < rxn.getProductCount(); i++) {
                components.add(List.of(rxn.getProduct(i).getAtomArray()));
            }
        } else if (frags) {
            int[] ids = molecule.getFragIds();
            for (int i = 0; i < ids.length; i++) {
                while (components.size() <= ids[i]) {
                    components.add(new ArrayList<MolAtom>());
                }
                components.get(ids[i]).add(molecule.getAtom(i));
            }
        }
        double left = 0;
        for (List<MolAtom> component : components) {
            if (component.isEmpty()) {
                continue;
            }
            double minX = Double.MAX_VALUE;
            double maxX = -Double.MAX_VALUE;
            double minY = Double.MAX_VALUE;
            double maxY = -Double.MAX_VALUE;
            for (MolAtom a : component) {
                minX = Math.min(minX, a.getX());
                maxX = Math.max(maxX, a.getX());
                minY = Math.min(minY, a.getY());
                maxY = Math.max(maxY, a.getY());
            }
            double dx = left - minX;
            double dy = -(minY + maxY) / 2;
            for (MolAtom a : component) {
                a.setXYZ(a.getX() + dx, a.getY() + dy, a.getZ());
            }
            left += maxX - minX + GAP;
        }
    }
}
