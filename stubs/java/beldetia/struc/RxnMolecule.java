/*
 * Stand-in for the maker's beldetia.struc.RxnMolecule (not served by any registry):
 * a reaction of reactant, product and agent molecules.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.List;

public class RxnMolecule extends Molecule {
    private final List<Molecule> reactants = new ArrayList<Molecule>();
    private final List<Molecule> products = new ArrayList<Molecule>();
    private final List<Molecule> agents = new ArrayList<Molecule>();

    /** The molecule as a reaction, or null when it is not one. */
    public static RxnMolecule getReaction(Molecule molecule) {
        return molecule instanceof RxnMolecule ? (RxnMolecule) molecule : null;
    }

    public void addReactant(Molecule m) {
        reactants.add(m);
    }

    public void addProduct(Molecule m) {
        products.add(m);
    }

    public void addAgent(Molecule m) {
        agents.add(m);
    }

    public int getReactantCount() {
        return reactants.size();
    }

    public Molecule getReactant(int i) {
        return reactants.get(i);
    }

    public int getProductCount() {
        return products.size();
    }

    public Molecule getProduct(int i) {
        return products.get(i);
    }

    public int getAgentCount() {
        return agents.size();
    }

    public Molecule getAgent(int i) {
        return agents.get(i);
    }

    @Override
    public long getGrinvCC() {
        return getGrinvCC(super.getGrinvCC(), List.of(reactants, products, agents));
    }

    @Override
    protected Molecule newInstance() {
        return new RxnMolecule();
    }

    @Override
    public Molecule cloneMolecule() {
        RxnMolecule r = (RxnMolecule) super.cloneMolecule();
        for (Molecule m : reactants) {
            r.reactants.add(m.cloneMolecule());
        }
        for (Molecule m : products) {
            r.products.add(m.cloneMolecule());
        }
        for (Molecule m : agents) {
            r.agents.add(m.cloneMolecule());
        }
        return r;
    }
}
