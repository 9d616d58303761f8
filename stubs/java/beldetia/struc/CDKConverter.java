/*
 * Part of the stand-in for the maker's beldetia.struc package (not served by any registry):
 * the one place where the own molecule model of stubs/ is converted to and from the
 * Chemistry Development Kit (CDK), which does the chemistry of the stand-ins.
 */
package beldetia.struc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.vecmath.Point2d;
import javax.vecmath.Point3d;

import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.config.Elements;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IDoubleBondStereochemistry;
import org.openscience.cdk.interfaces.IPseudoAtom;
import org.openscience.cdk.interfaces.IStereoElement;
import org.openscience.cdk.interfaces.ITetrahedralChirality;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.sgroup.SgroupKey;
import org.openscience.cdk.sgroup.SgroupType;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.stereo.DoubleBondStereochemistry;
import org.openscience.cdk.stereo.Stereocenters;
import org.openscience.cdk.stereo.TetrahedralChirality;

import beldetia.struc.sgroup.DataSgroup;
import beldetia.struc.sgroup.Expandable;
import beldetia.struc.sgroup.SuperatomSgroup;

public final class CDKConverter {
    /** Atom property of the CDK atoms made by toCDK: the index of the atom in the molecule. */
    private static final String INDEX = "beldetia.struc.index";
    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private CDKConverter() {
    }

    /**
     * A CDK copy of the molecule: atom i and bond j are atom i and bond j of the molecule.
     * Aromatic bonds (type 4) become single bonds flagged aromatic.
     */
    public static IAtomContainer toCDK(Molecule mol) {
        IAtomContainer ac = BUILDER.newAtomContainer();
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            IAtom x;
            int atno = a.getAtno();
            if (atno >= MolAtom.ANY || atno <= 0) {
                String label = a.getAliasstr() != null ? a.getAliasstr() : atno == MolAtom.RGROUP ? "R" : "*";
                x = BUILDER.newInstance(IPseudoAtom.class, label);
            } else {
                x = BUILDER.newAtom();
                x.setAtomicNumber(atno);
                x.setSymbol(Elements.ofNumber(atno).symbol());
            }
            x.setFormalCharge(a.getCharge());
            x.setMassNumber(a.getMassno() > 0 ? a.getMassno() : null);
            x.setImplicitHydrogenCount(a.getImplicitHcount());
            if (a.getAtomMap() > 0) {
                x.setProperty(CDKConstants.ATOM_ATOM_MAPPING, a.getAtomMap());
            }
            if (a.getExtraLabel() != null) {
                x.setProperty(CDKConstants.COMMENT, a.getExtraLabel());
            }
            x.setProperty(INDEX, i);
            if (mol.getDim() == 2) {
                x.setPoint2d(new Point2d(a.getX(), a.getY()));
            } else if (mol.getDim() == 3) {
                x.setPoint3d(new Point3d(a.getX(), a.getY(), a.getZ()));
            }
            ac.addAtom(x);
            for (int k = 0; k < Math.abs(a.getRadical()); k++) {
                ac.addSingleElectron(i);
            }
        }
        Map<MolAtom, Integer> index = mol.indexMap();
        for (int j = 0; j < mol.getBondCount(); j++) {
            MolBond b = mol.getBond(j);
            int type = b.getType();
            IBond.Order order = type == 2 ? IBond.Order.DOUBLE : type == 3 ? IBond.Order.TRIPLE : IBond.Order.SINGLE;
            ac.addBond(index.get(b.getAtom1()), index.get(b.getAtom2()), order);
            IBond x = ac.getBond(j);
            if (type == MolBond.AROMATIC) {
                x.setIsAromatic(true);
                x.getBegin().setIsAromatic(true);
                x.getEnd().setIsAromatic(true);
            }
            int stereo = b.getFlags() & MolBond.STEREO1_MASK;
            if (stereo == MolBond.STEREO1_WAVY) {
                x.setDisplay(IBond.Display.Wavy);
            } else if (stereo == MolBond.STEREO1_UP) {
                x.setDisplay(IBond.Display.WedgeBegin);
            } else if (stereo == MolBond.STEREO1_DOWN) {
                x.setDisplay(IBond.Display.WedgedHashBegin);
            } else if ((b.getFlags() & MolBond.CTUNSPEC) != 0) {
                x.setDisplay(IBond.Display.Crossed);
            }
        }
        addStereo(mol, ac, index);
        writeSgroups(mol, ac, index);
        if (mol.getName() != null && !mol.getName().isEmpty()) {
            ac.setTitle(mol.getName());
        }
        for (Map.Entry<String, String> e : mol.properties().entrySet()) {
            ac.setProperty(e.getKey(), e.getValue());
        }
        return ac;
    }

    private static void addStereo(Molecule mol, IAtomContainer ac, Map<MolAtom, Integer> index) {
        for (int i = 0; i < mol.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            int n = a.getBondCount();
            if (a.getParity() == 0 || n < 3 || n > 4) {
                continue;
            }
            IAtom focus = ac.getAtom(i);
            IAtom[] ligands = new IAtom[4];
            for (int k = 0; k < n; k++) {
                ligands[k] = ac.getAtom(index.get(a.getLigand(k)));
            }
            if (n == 3) {
                ligands[3] = focus;
            }
            ITetrahedralChirality.Stereo stereo = a.getParity() == MolAtom.PARITY_ODD
                    ? ITetrahedralChirality.Stereo.ANTI_CLOCKWISE : ITetrahedralChirality.Stereo.CLOCKWISE;
            TetrahedralChirality tc = new TetrahedralChirality(focus, ligands, stereo);
            tc.setGroupInfo(groupInfo(mol, a));
            ac.addStereoElement(tc);
        }
        for (int j = 0; j < mol.getBondCount(); j++) {
            MolBond b = mol.getBond(j);
            MolAtom r1 = b.getStereoRef1();
            MolAtom r2 = b.getStereoRef2();
            if (b.getStereo2() == 0 || b.getType() != 2 || r1 == null || r2 == null) {
                continue;
            }
            if (b.getAtom1().getBondTo(r1) == null) {
                MolAtom t = r1;
                r1 = r2;
                r2 = t;
            }
            MolBond l1 = b.getAtom1().getBondTo(r1);
            MolBond l2 = b.getAtom2().getBondTo(r2);
            if (l1 == null || l2 == null) {
                continue;
            }
            IBond[] ligands = {ac.getBond(mol.indexOf(l1)), ac.getBond(mol.indexOf(l2))};
            ac.addStereoElement(new DoubleBondStereochemistry(ac.getBond(j), ligands,
                    b.getStereo2() == MolBond.CIS ? IDoubleBondStereochemistry.Conformation.TOGETHER
                            : IDoubleBondStereochemistry.Conformation.OPPOSITE));
        }
    }

    /** CDK group info of a stereo atom; without a group it is absolute only under the chiral flag. */
    private static int groupInfo(Molecule mol, MolAtom a) {
        int number = Math.max(1, a.getStereoGroupNumber()) << IStereoElement.GRP_NUM_SHIFT;
        switch (a.getStereoGroupType()) {
            case MolAtom.STGRP_ABS:
                return IStereoElement.GRP_ABS;
            case MolAtom.STGRP_AND:
                return IStereoElement.GRP_RAC | number;
            case MolAtom.STGRP_OR:
                return IStereoElement.GRP_REL | number;
            default:
                return mol.isAbsStereo() ? IStereoElement.GRP_ABS : IStereoElement.GRP_RAC1;
        }
    }

    /** A new molecule from a CDK container (atoms and bonds in the same order). */
    public static Molecule fromCDK(IAtomContainer ac) {
        Molecule mol = new Molecule();
        for (IAtom x : ac.atoms()) {
            mol.add(new MolAtom(0));
        }
        fill(ac, mol);
        readSgroups(ac, mol);
        mol.setName(ac.getTitle());
        for (Map.Entry<Object, Object> e : ac.getProperties().entrySet()) {
            if (e.getKey() instanceof String && e.getValue() != null && !((String) e.getKey()).startsWith("cdk:")) {
                mol.setProperty((String) e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return mol;
    }

    /**
     * Copies the result of a CDK algorithm run on a container made by toCDK back onto the same
     * atoms of the molecule. Atoms are matched by their index in toCDK; atoms that the
     * algorithm removed are removed, new atoms added. Aromatic-flagged bonds become type 4,
     * so an algorithm that kekulizes must clear the aromatic flags.
     */
    public static void writeBack(IAtomContainer ac, Molecule mol) {
        MolAtom[] old = mol.getAtomArray();
        boolean indexed = false;
        for (IAtom x : ac.atoms()) {
            indexed |= x.getProperty(INDEX) != null;
        }
        MolAtom[] target = new MolAtom[ac.getAtomCount()];
        boolean[] used = new boolean[old.length];
        boolean sameAtoms = target.length == old.length;
        for (int i = 0; i < target.length; i++) {
            Integer k = indexed ? ac.getAtom(i).getProperty(INDEX) : Integer.valueOf(i);
            if (k != null && k >= 0 && k < old.length && !used[k]) {
                target[i] = old[k];
                used[k] = true;
            } else {
                target[i] = new MolAtom(0);
            }
            sameAtoms = sameAtoms && target[i] == old[i];
        }
        boolean sameBonds = sameAtoms && ac.getBondCount() == mol.getBondCount();
        for (int j = 0; sameBonds && j < ac.getBondCount(); j++) {
            MolBond b = mol.getBond(j);
            MolAtom a1 = target[ac.indexOf(ac.getBond(j).getBegin())];
            MolAtom a2 = target[ac.indexOf(ac.getBond(j).getEnd())];
            sameBonds = (b.getAtom1() == a1 && b.getAtom2() == a2) || (b.getAtom1() == a2 && b.getAtom2() == a1);
        }
        if (!sameAtoms) {
            for (int k = 0; k < old.length; k++) {
                if (!used[k]) {
                    mol.removeAtom(old[k]);
                }
            }
            mol.atoms.clear();
            for (MolAtom a : target) {
                mol.add(a);
            }
        }
        if (!sameBonds) {
            for (MolBond b : mol.getBondArray()) {
                mol.removeBond(b);
            }
        }
        fill(ac, mol);
    }

    /** Sets the atoms (already in mol, in order) and the bonds (made when mol has none) from ac. */
    private static void fill(IAtomContainer ac, Molecule mol) {
        if (mol.getBondCount() == 0) {
            for (IBond x : ac.bonds()) {
                mol.add(new MolBond(mol.getAtom(ac.indexOf(x.getBegin())), mol.getAtom(ac.indexOf(x.getEnd()))));
            }
        }
        boolean has2d = false;
        boolean has3d = false;
        for (int i = 0; i < ac.getAtomCount(); i++) {
            IAtom x = ac.getAtom(i);
            MolAtom a = mol.getAtom(i);
            if (x instanceof IPseudoAtom || x.getAtomicNumber() == null || x.getAtomicNumber() == 0) {
                String label = x instanceof IPseudoAtom ? ((IPseudoAtom) x).getLabel() : x.getSymbol();
                if (label == null || label.equals("*")) {
                    a.setAtno(MolAtom.ANY);
                    a.setAliasstr(null);
                } else {
                    a.setAtno(label.matches("R\\d*|R#") ? MolAtom.RGROUP : MolAtom.PSEUDO);
                    a.setAliasstr(label);
                }
            } else {
                a.setAtno(x.getAtomicNumber());
            }
            a.setCharge(x.getFormalCharge() == null ? 0 : x.getFormalCharge());
            a.setMassno(x.getMassNumber() == null ? 0 : x.getMassNumber());
            a.setRadical(ac.getConnectedSingleElectronsCount(x));
            Integer map = x.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            a.setAtomMap(map == null ? 0 : map);
            a.setExtraLabel(x.getProperty(CDKConstants.COMMENT));
            if (x.getPoint3d() != null) {
                a.setXYZ(x.getPoint3d().x, x.getPoint3d().y, x.getPoint3d().z);
                has3d |= x.getPoint3d().z != 0;
                has2d |= x.getPoint3d().x != 0 || x.getPoint3d().y != 0;
            } else if (x.getPoint2d() != null) {
                a.setXYZ(x.getPoint2d().x, x.getPoint2d().y, 0);
                has2d |= x.getPoint2d().x != 0 || x.getPoint2d().y != 0;
            }
            a.setParity(0);
        }
        mol.setDim(has3d ? 3 : has2d ? 2 : 0);
        for (int j = 0; j < ac.getBondCount(); j++) {
            IBond x = ac.getBond(j);
            MolBond b = mol.getBond(j);
            IBond.Order order = x.getOrder();
            b.setType(x.isAromatic() ? MolBond.AROMATIC : order == IBond.Order.DOUBLE ? 2
                    : order == IBond.Order.TRIPLE ? 3 : 1);
            IBond.Display display = x.getDisplay() == null ? IBond.Display.Solid : x.getDisplay();
            int flags = 0;
            switch (display) {
                case Wavy:
                    flags = MolBond.STEREO1_WAVY;
                    break;
                case WedgeBegin:
                case WedgeEnd:
                    flags = MolBond.STEREO1_UP;
                    break;
                case WedgedHashBegin:
                case WedgedHashEnd:
                    flags = MolBond.STEREO1_DOWN;
                    break;
                case Crossed:
                    flags = MolBond.CTUNSPEC;
                    break;
                default:
                    break;
            }
            IAtom start = display == IBond.Display.WedgeEnd || display == IBond.Display.WedgedHashEnd ? x.getEnd() : x.getBegin();
            if ((flags & MolBond.STEREO1_MASK) != 0 && b.getAtom1() != mol.getAtom(ac.indexOf(start))) {
                b.swap();
            }
            b.setFlags(flags, MolBond.STEREO1_MASK | MolBond.CTUNSPEC);
            b.setStereo2(0, null, null);
        }
        // implicit H counts: fixed only where the valence rules give another count
        for (int i = 0; i < ac.getAtomCount(); i++) {
            MolAtom a = mol.getAtom(i);
            Integer h = ac.getAtom(i).getImplicitHydrogenCount();
            a.setImplicitHcount(-1);
            if (h != null && h != a.getImplicitHcount()) {
                a.setImplicitHcount(h);
            }
        }
        readStereo(ac, mol);
    }

    private static void readStereo(IAtomContainer ac, Molecule mol) {
        List<MolAtom> stereoAtoms = new ArrayList<MolAtom>();
        List<Integer> groups = new ArrayList<Integer>();
        Stereocenters centres = null;
        for (IStereoElement<?, ?> se : ac.stereoElements()) {
            if (se instanceof ITetrahedralChirality) {
                ITetrahedralChirality tc = (ITetrahedralChirality) se;
                IAtom focus = tc.getChiralAtom();
                MolAtom a = mol.getAtom(ac.indexOf(focus));
                IAtom[] ligands = tc.getLigands();
                int[] perm = new int[4];
                boolean ok = a.getBondCount() + (a.getBondCount() == 3 ? 1 : 0) == 4;
                for (int k = 0; k < 4 && ok; k++) {
                    perm[k] = ligands[k].equals(focus) ? 3 : positionOf(a, mol.getAtom(ac.indexOf(ligands[k])));
                    ok = perm[k] >= 0;
                }
                // a wedge on an atom that is no stereocentre (e.g. C2 of propan-2-ol) gives no chirality
                centres = centres == null ? Stereocenters.of(toCDK(mol)) : centres;
                if (!ok || centres.stereocenterType(ac.indexOf(focus)) == Stereocenters.Stereocenter.Non) {
                    continue;
                }
                boolean clockwise = tc.getStereo() == ITetrahedralChirality.Stereo.CLOCKWISE;
                if (isOdd(perm)) {
                    clockwise = !clockwise;
                }
                a.setParity(clockwise ? MolAtom.PARITY_EVEN : MolAtom.PARITY_ODD);
                stereoAtoms.add(a);
                groups.add(se.getGroupInfo());
            } else if (se instanceof IDoubleBondStereochemistry) {
                IDoubleBondStereochemistry db = (IDoubleBondStereochemistry) se;
                IBond sb = db.getStereoBond();
                MolBond b = mol.getBond(ac.indexOf(sb));
                IBond[] ligands = db.getBonds();
                IAtom first = ligands[0].contains(sb.getBegin()) ? sb.getBegin() : sb.getEnd();
                MolAtom r1 = mol.getAtom(ac.indexOf(ligands[0].getOther(first)));
                MolAtom r2 = mol.getAtom(ac.indexOf(ligands[1].getOther(first == sb.getBegin() ? sb.getEnd() : sb.getBegin())));
                if (mol.getAtom(ac.indexOf(first)) != b.getAtom1()) {
                    MolAtom t = r1;
                    r1 = r2;
                    r2 = t;
                }
                b.setStereo2(db.getStereo() == IDoubleBondStereochemistry.Conformation.TOGETHER
                        ? MolBond.CIS : MolBond.TRANS, r1, r2);
            }
        }
        // CDK marks "no chiral flag" by putting every stereocentre into the group &1
        boolean allRac1 = !groups.isEmpty();
        boolean anyAbs = false;
        for (int g : groups) {
            allRac1 &= g == IStereoElement.GRP_RAC1;
            anyAbs |= (g & IStereoElement.GRP_TYPE_MASK) == IStereoElement.GRP_ABS;
        }
        if (!groups.isEmpty()) {
            mol.setAbsStereo(anyAbs);
        }
        for (int i = 0; i < mol.getAtomCount(); i++) {
            if (mol.getAtom(i).getParity() == 0) {
                mol.getAtom(i).setStereoGroup(0, 0);
            }
        }
        // groups that mean what CDK says are kept (writeBack leaves an explicit &1 or ABS alone)
        for (int k = 0; k < stereoAtoms.size(); k++) {
            MolAtom a = stereoAtoms.get(k);
            int g = groups.get(k);
            int number = (g & IStereoElement.GRP_NUM_MASK) >> IStereoElement.GRP_NUM_SHIFT;
            int type = g & IStereoElement.GRP_TYPE_MASK;
            if (allRac1) {
                if (groupInfo(mol, a) != g) {
                    a.setStereoGroup(0, 0);
                }
            } else if (type == IStereoElement.GRP_ABS) {
                if (a.getStereoGroupType() != MolAtom.STGRP_ABS) {
                    a.setStereoGroup(0, 0);
                }
            } else {
                a.setStereoGroup(type == IStereoElement.GRP_RAC ? MolAtom.STGRP_AND : MolAtom.STGRP_OR, number);
            }
        }
    }

    /** The superatom, data and generic S-groups of the molecule as CDK's CTAB_SGROUPS (MOL, CXSMILES). */
    private static void writeSgroups(Molecule mol, IAtomContainer ac, Map<MolAtom, Integer> index) {
        List<org.openscience.cdk.sgroup.Sgroup> list = new ArrayList<>();
        Map<Sgroup, org.openscience.cdk.sgroup.Sgroup> made = new HashMap<>();
        for (Sgroup s : mol.getSgroupArray()) {
            org.openscience.cdk.sgroup.Sgroup x = new org.openscience.cdk.sgroup.Sgroup();
            if (s instanceof DataSgroup) {
                x.setType(SgroupType.CtabData);
                x.putValue(SgroupKey.DataFieldName, ((DataSgroup) s).getFieldName());
                x.putValue(SgroupKey.Data, ((DataSgroup) s).getData());
            } else if (s.getType() == Sgroup.ST_SUPERATOM) {
                x.setType(SgroupType.CtabAbbreviation);
                x.setSubscript(s.getSubscript());
                if (s instanceof Expandable && ((Expandable) s).isExpanded()) {
                    x.putValue(SgroupKey.CtabExpansion, true);
                }
            } else {
                x.setType(SgroupType.CtabGeneric);
            }
            for (MolAtom a : s.getAtomArray()) {
                if (index.containsKey(a)) {
                    x.addAtom(ac.getAtom(index.get(a)));
                }
            }
            for (IBond b : ac.bonds()) {
                if (x.getAtoms().contains(b.getBegin()) != x.getAtoms().contains(b.getEnd())) {
                    x.addBond(b);
                }
            }
            list.add(x);
            made.put(s, x);
        }
        for (Sgroup s : mol.getSgroupArray()) {
            if (made.containsKey(s.getParentSgroup())) {
                made.get(s).addParent(made.get(s.getParentSgroup()));
            }
        }
        if (!list.isEmpty()) {
            ac.setProperty(CDKConstants.CTAB_SGROUPS, list);
        }
    }

    /** Reads the superatom, data and generic S-groups of CDK's CTAB_SGROUPS, with their parents. */
    private static void readSgroups(IAtomContainer ac, Molecule mol) {
        List<org.openscience.cdk.sgroup.Sgroup> list = ac.getProperty(CDKConstants.CTAB_SGROUPS);
        if (list == null) {
            return;
        }
        Map<org.openscience.cdk.sgroup.Sgroup, Sgroup> made = new HashMap<>();
        for (org.openscience.cdk.sgroup.Sgroup x : list) {
            Sgroup s;
            if (x.getType() == SgroupType.CtabAbbreviation) {
                s = new SuperatomSgroup(x.getSubscript());
                if (x.getValue(SgroupKey.CtabExpansion) != null) {
                    ((SuperatomSgroup) s).expand(0);
                }
            } else if (x.getType() == SgroupType.CtabData) {
                s = new DataSgroup();
                ((DataSgroup) s).setFieldName((String) x.getValue(SgroupKey.DataFieldName));
                ((DataSgroup) s).setData((String) x.getValue(SgroupKey.Data));
            } else if (x.getType() == SgroupType.CtabGeneric) {
                s = new Sgroup(Sgroup.ST_GENERIC);
            } else {
                continue;
            }
            for (IAtom atom : x.getAtoms()) {
                s.add(mol.getAtom(ac.indexOf(atom)));
            }
            mol.addSgroup(s);
            made.put(x, s);
        }
        for (org.openscience.cdk.sgroup.Sgroup x : list) {
            for (org.openscience.cdk.sgroup.Sgroup parent : x.getParents()) {
                if (made.containsKey(x) && made.containsKey(parent)) {
                    made.get(x).setParentSgroup(made.get(parent));
                }
            }
        }
    }

    private static int positionOf(MolAtom center, MolAtom ligand) {
        for (int k = 0; k < center.getBondCount(); k++) {
            if (center.getLigand(k) == ligand) {
                return k;
            }
        }
        return -1;
    }

    private static boolean isOdd(int[] perm) {
        int[] p = perm.clone();
        int swaps = 0;
        for (int i = 0; i < p.length; i++) {
            while (p[i] != i) {
                int t = p[p[i]];
                p[p[i]] = p[i];
                p[i] = t;
                swaps++;
            }
        }
        return swaps % 2 == 1;
    }

    /** The value of the first primitive of the given types in the AND tree of the expression, or null. */
    public static Integer find(Expr e, Expr.Type... types) {
        if (e.type() == Expr.Type.AND) {
            Integer v = find(e.left(), types);
            return v != null ? v : find(e.right(), types);
        }
        for (Expr.Type type : types) {
            if (e.type() == type) {
                return e.value();
            }
        }
        return null;
    }
}
