/*
 * Stand-in for the maker's com.beldetia.mapper.AutoMapper (not served by any registry):
 * automatic reaction atom mapping, a plain own mapper. Reactant atoms are paired with product atoms
 * of the same element by greedy extension along bonds from a seed pair; the seed taken each round is
 * the one whose extension pairs the most (and the most alike) atoms; rounds go on while pairs are
 * left. Each new pair then shares a new map number (in reactant atom order, above the numbers already
 * there). Styles: COMPLETE maps every pair, MATCHING only the pairs outside the reaction centre,
 * CHANGING only those in it (an atom is in the reaction centre when its hydrogens, charge or bonds
 * change). With keepMapping, reactant and product atoms that share a map number stay paired and
 * keep their numbers; otherwise all maps of reactants and products are cleared first. With markBonds, the bonds that are broken, formed or
 * change order get the REACTION_CENTER bond flag (the other bonds lose it).
 * Defaults: COMPLETE style, keep mapping on, mark bonds off.
 */
package com.beldetia.mapper;

import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RxnMolecule;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class AutoMapper implements Mapper<RxnMolecule> {
    /** Bond flag (MolBond.getFlags) set by markBonds on the bonds of the reaction centre. */
    public static final int REACTION_CENTER = 0x10000;

    private MappingStyle mappingStyle = MappingStyle.COMPLETE;
    private boolean keepMapping = true;
    private boolean markBonds = false;

    @Override
    public boolean map(RxnMolecule reaction) {
        List<MolAtom> reactants = atoms(reaction, true);
        List<MolAtom> products = atoms(reaction, false);
        Map<MolAtom, MolAtom> pairs = new IdentityHashMap<MolAtom, MolAtom>();
        Map<MolAtom, MolAtom> back = new IdentityHashMap<MolAtom, MolAtom>();
        int next = 1;
        for (MolAtom a : reactants) {
            if (!keepMapping) {
                a.setAtomMap(0);
            }
            for (MolAtom b : products) {
                if (a.getAtomMap() > 0 && b.getAtomMap() == a.getAtomMap() && !back.containsKey(b)
                        && !pairs.containsKey(a)) {
                    pairs.put(a, b);
                    back.put(b, a);
                }
            }
            next = Math.max(next, a.getAtomMap() + 1);
        }
        for (MolAtom b : products) {
            if (!keepMapping) {
                b.setAtomMap(0);
            }
            next = Math.max(next, b.getAtomMap() + 1);
        }
        List<MolAtom[]> best = extend(toList(pairs), pairs, back);
        while (best != null) {
            for (MolAtom[] p : best) {
                pairs.put(p[0], p[1]);
                back.put(p[1], p[0]);
            }
            best = null;
            int bestScore = 0;
            for (MolAtom a : reactants) {
                for (MolAtom b : products) {
                    if (a.getAtno() == b.getAtno() && !pairs.containsKey(a) && !back.containsKey(b)) {
                        List<MolAtom[]> trial = new ArrayList<MolAtom[]>();
                        trial.add(new MolAtom[] {a, b});
                        trial = extend(trial, pairs, back);
                        int score = 0;
                        for (MolAtom[] p : trial) {
                            score += 10 + similarity(p[0], p[1]);
                        }
                        if (score > bestScore) {
                            best = trial;
                            bestScore = score;
                        }
                    }
                }
            }
        }
        for (MolAtom a : reactants) {
            MolAtom b = pairs.get(a);
            if (b != null && a.getAtomMap() == 0) {
                boolean centre = changes(a, b, pairs) || changes(b, a, back);
                if (mappingStyle == MappingStyle.COMPLETE || centre == (mappingStyle == MappingStyle.CHANGING)) {
                    a.setAtomMap(next);
                    b.setAtomMap(next++);
                }
            }
        }
        if (markBonds) {
            mark(reactants, pairs);
            mark(products, back);
        }
        return true;
    }

    /** The atoms of the reactants (or products) of the reaction. */
    private static List<MolAtom> atoms(RxnMolecule reaction, boolean reactants) {
        List<MolAtom> list = new ArrayList<MolAtom>();
        int n = reactants ? reaction.getReactantCount() : reaction.getProductCount();
        for (int i = 0; i < n; i++) {
            Molecule m = reactants ? reaction.getReactant(i) : reaction.getProduct(i);
            for (int k = 0; k < m.getAtomCount(); k++) {
                list.add(m.getAtom(k));
            }
        }
        return list;
    }

    private static List<MolAtom[]> toList(Map<MolAtom, MolAtom> pairs) {
        List<MolAtom[]> list = new ArrayList<MolAtom[]>();
        for (Map.Entry<MolAtom, MolAtom> e : pairs.entrySet()) {
            list.add(new MolAtom[] {e.getKey(), e.getValue()});
        }
        return list;
    }

    /**
     * Extends the given pairs along bonds: the free neighbours of a paired reactant atom are paired with
     * the free neighbours of its product atom of the same element, the most alike first. Returns the
     * given and the new pairs; the committed pairs (pairs, back) are not changed.
     */
    private static List<MolAtom[]> extend(List<MolAtom[]> start, Map<MolAtom, MolAtom> pairs, Map<MolAtom, MolAtom> back) {
        Map<MolAtom, MolAtom> used = new IdentityHashMap<MolAtom, MolAtom>();
        for (MolAtom[] p : start) {
            used.put(p[0], p[1]);
            used.put(p[1], p[0]);
        }
        List<MolAtom[]> result = new ArrayList<MolAtom[]>(start);
        Deque<MolAtom[]> queue = new ArrayDeque<MolAtom[]>(start);
        while (!queue.isEmpty()) {
            MolAtom[] p = queue.poll();
            while (true) {
                MolAtom[] best = null;
                int bestScore = -1;
                for (int i = 0; i < p[0].getBondCount(); i++) {
                    MolAtom x = p[0].getLigand(i);
                    for (int k = 0; k < p[1].getBondCount(); k++) {
                        MolAtom y = p[1].getLigand(k);
                        if (x.getAtno() != y.getAtno() || used.containsKey(x) || used.containsKey(y)
                                || pairs.containsKey(x) || back.containsKey(y)) {
                            continue;
                        }
                        int score = similarity(x, y) + (p[0].getBond(i).getType() == p[1].getBond(k).getType() ? 4 : 0);
                        if (score > bestScore) {
                            best = new MolAtom[] {x, y};
                            bestScore = score;
                        }
                    }
                }
                if (best == null) {
                    break;
                }
                used.put(best[0], best[1]);
                used.put(best[1], best[0]);
                result.add(best);
                queue.add(best);
            }
        }
        return result;
    }

    /** How alike two atoms are: hydrogens, charge and number of bonds. */
    private static int similarity(MolAtom a, MolAtom b) {
        return (hydrogens(a) == hydrogens(b) ? 2 : 0) + (a.getCharge() == b.getCharge() ? 1 : 0)
                + (a.getBondCount() == b.getBondCount() ? 1 : 0);
    }

    private static int hydrogens(MolAtom a) {
        return a.getImplicitHcount() + a.getExplicitHcount();
    }

    /** Whether the atom's hydrogens, charge or one of its bonds differ in its partner. */
    private static boolean changes(MolAtom a, MolAtom partner, Map<MolAtom, MolAtom> pairs) {
        if (hydrogens(a) != hydrogens(partner) || a.getCharge() != partner.getCharge()) {
            return true;
        }
        for (int i = 0; i < a.getBondCount(); i++) {
            if (changed(a.getBond(i), pairs)) {
                return true;
            }
        }
        return false;
    }

    /** Whether the bond is broken, formed or changes order: its partner bond is missing or differs. */
    private static boolean changed(MolBond bond, Map<MolAtom, MolAtom> pairs) {
        MolAtom a1 = pairs.get(bond.getAtom1());
        MolAtom a2 = pairs.get(bond.getAtom2());
        MolBond partner = a1 == null || a2 == null ? null : a1.getBondTo(a2);
        return partner == null || partner.getType() != bond.getType();
    }

    private static void mark(List<MolAtom> atoms, Map<MolAtom, MolAtom> pairs) {
        for (MolAtom a : atoms) {
            for (int i = 0; i < a.getBondCount(); i++) {
                MolBond b = a.getBond(i);
                b.setFlags(changed(b, pairs) ? REACTION_CENTER : 0, REACTION_CENTER);
            }
        }
    }

    public MappingStyle getMappingStyle() {
        return mappingStyle;
    }

    @Override
    public void setMappingStyle(MappingStyle style) {
        this.mappingStyle = style;
    }

    public boolean isKeepMapping() {
        return keepMapping;
    }

    @Override
    public void setKeepMapping(boolean keepMapping) {
        this.keepMapping = keepMapping;
    }

    public boolean isMarkBonds() {
        return markBonds;
    }

    @Override
    public void setMarkBonds(boolean markBonds) {
        this.markBonds = markBonds;
    }
}
