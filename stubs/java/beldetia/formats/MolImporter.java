/*
 * Stand-in for the maker's beldetia.formats.MolImporter (not served by any registry):
 * reads molecules, the format detected from the content: MDL MOL/SDF (V2000, V3000), RXN and RGfile,
 * SMILES, CXSMILES and reaction SMILES (one a line, a name after whitespace), and SMARTS,
 * CXSMARTS and reaction SMARTS (kept as text on the molecule, see Molecule.getSmarts).
 * The parsing is done by the Chemistry Development Kit.
 */
package beldetia.formats;

import beldetia.struc.CDKConverter;
import beldetia.struc.MolAtom;
import beldetia.struc.MolBond;
import beldetia.struc.Molecule;
import beldetia.struc.RgMolecule;
import beldetia.struc.RxnMolecule;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.openscience.cdk.AtomRef;
import org.openscience.cdk.BondRef;
import org.openscience.cdk.CDKConstants;
import org.openscience.cdk.ReactionRole;
import org.openscience.cdk.exception.InvalidSmilesException;
import org.openscience.cdk.interfaces.IAtom;
import org.openscience.cdk.interfaces.IAtomContainer;
import org.openscience.cdk.interfaces.IBond;
import org.openscience.cdk.interfaces.IChemObjectBuilder;
import org.openscience.cdk.interfaces.IReaction;
import org.openscience.cdk.io.MDLRXNV2000Reader;
import org.openscience.cdk.io.MDLV2000Reader;
import org.openscience.cdk.io.MDLV3000Reader;
import org.openscience.cdk.io.RGroupQueryReader;
import org.openscience.cdk.isomorphism.matchers.Expr;
import org.openscience.cdk.isomorphism.matchers.IRGroup;
import org.openscience.cdk.isomorphism.matchers.IRGroupList;
import org.openscience.cdk.isomorphism.matchers.IRGroupQuery;
import org.openscience.cdk.isomorphism.matchers.QueryAtom;
import org.openscience.cdk.isomorphism.matchers.QueryBond;
import org.openscience.cdk.isomorphism.matchers.RGroupQuery;
import org.openscience.cdk.silent.SilentChemObjectBuilder;
import org.openscience.cdk.smarts.Smarts;
import org.openscience.cdk.smiles.SmilesParser;

public class MolImporter implements Closeable {
    private static final IChemObjectBuilder BUILDER = SilentChemObjectBuilder.getInstance();

    private final BufferedReader reader;
    /** Null until detected; true for MDL records, false for one SMILES/SMARTS a line. */
    private Boolean mdl;
    /** Blank lines to put before the first MDL record whose header lines were trimmed off. */
    private int padding;

    public MolImporter(InputStream in) {
        reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    }

    public MolImporter(File file) throws IOException {
        this(new FileInputStream(file));
    }

    /** Reads one molecule from the text (the first record of it). */
    public static Molecule importMol(String text) throws IOException {
        try (MolImporter importer = new MolImporter(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)))) {
            Molecule mol = importer.read();
            if (mol == null) {
                throw new IOException("No molecule in: " + text);
            }
            return mol;
        }
    }

    /** The next molecule, or null at the end of the input. */
    public Molecule read() throws IOException {
        if (mdl == null) {
            detect();
        }
        return mdl ? readMdl() : readLine();
    }

    @Override
    public void close() throws IOException {
        reader.close();
    }

    private void detect() throws IOException {
        reader.mark(1 << 22);
        mdl = false;
        for (int i = 0; i < 4; i++) {
            String line = reader.readLine();
            if (line == null) {
                break;
            }
            if (line.startsWith("$RXN") || line.startsWith("$MDL") || line.trim().endsWith("V2000") || line.trim().endsWith("V3000")) {
                mdl = true;
                padding = line.startsWith("$") ? 0 : 3 - i;
                break;
            }
        }
        reader.reset();
    }

    // ---- MDL

    private Molecule readMdl() throws IOException {
        StringBuilder record = new StringBuilder();
        for (; padding > 0; padding--) {
            record.append('\n');
        }
        boolean content = false;
        String line;
        while ((line = reader.readLine()) != null && !line.startsWith("$$$$")) {
            record.append(line).append('\n');
            content |= !line.trim().isEmpty();
        }
        if (!content) {
            return line == null ? null : readMdl();
        }
        String text = record.toString();
        int end = text.indexOf("M  END");
        String block = end < 0 ? text : text.substring(0, end + 6) + "\n";
        Molecule mol;
        try {
            if (text.startsWith("$MDL")) {
                end = text.lastIndexOf("M  END");
                mol = toRgMolecule(new RGroupQueryReader(new StringReader(text)).read(new RGroupQuery(BUILDER)));
            } else if (text.startsWith("$RXN")) {
                end = text.lastIndexOf("M  END");
                mol = toReaction(new MDLRXNV2000Reader(new StringReader(text)).read(BUILDER.newInstance(IReaction.class)));
            } else if (block.contains("V3000")) {
                mol = CDKConverter.fromCDK(new MDLV3000Reader(new StringReader(block)).read(BUILDER.newAtomContainer()));
            } else {
                mol = CDKConverter.fromCDK(new MDLV2000Reader(new StringReader(block)).read(BUILDER.newAtomContainer()));
            }
        } catch (Exception e) {
            throw new IOException("Cannot read MDL record: " + e.getMessage(), e);
        }
        if (end >= 0) {
            readSdfData(text.substring(text.indexOf('\n', end) + 1), mol);
        }
        return mol;
    }

    /** Reads the SDF data items ("> <NAME>" and value lines up to a blank line) into properties. */
    private static void readSdfData(String data, Molecule mol) {
        String[] lines = data.split("\n", -1);
        for (int i = 0; i < lines.length; i++) {
            String head = lines[i];
            int open = head.indexOf('<');
            int close = head.lastIndexOf('>');
            if (!head.startsWith(">") || open < 0 || close < open) {
                continue;
            }
            StringBuilder value = new StringBuilder();
            while (i + 1 < lines.length && !lines[i + 1].trim().isEmpty()) {
                value.append(value.length() > 0 ? "\n" : "").append(lines[++i]);
            }
            mol.setProperty(head.substring(open + 1, close), value.toString());
        }
    }

    // ---- SMILES and SMARTS

    private Molecule readLine() throws IOException {
        String line;
        while ((line = reader.readLine()) != null) {
            if (!line.trim().isEmpty()) {
                return parse(line.trim());
            }
        }
        return null;
    }

    /** Parses SMILES, CXSMILES or reaction SMILES, falling back to SMARTS. */
    private static Molecule parse(String text) throws IOException {
        String token = text.split("\\s", 2)[0];
        boolean reaction = token.indexOf('>') >= 0 && splitReaction(token) != null;
        SmilesParser strict = new SmilesParser(BUILDER);
        strict.setStrict(true);
        InvalidSmilesException error;
        try {
            return reaction ? toReaction(strict.parseReactionSmiles(text)) : CDKConverter.fromCDK(strict.parseSmiles(text));
        } catch (InvalidSmilesException e) {
            error = e;
        }
        Molecule query = parseSmarts(text, token, reaction);
        if (query != null) {
            return query;
        }
        try {
            SmilesParser lenient = new SmilesParser(BUILDER);
            return reaction ? toReaction(lenient.parseReactionSmiles(text)) : CDKConverter.fromCDK(lenient.parseSmiles(text));
        } catch (InvalidSmilesException e) {
            throw new IOException("Cannot read " + text + ": " + error.getMessage().split("\n")[0], error);
        }
    }

    private static RxnMolecule toReaction(IReaction rxn) {
        RxnMolecule r = new RxnMolecule();
        for (IAtomContainer ac : rxn.getReactants().atomContainers()) {
            r.addReactant(CDKConverter.fromCDK(ac));
        }
        for (IAtomContainer ac : rxn.getAgents().atomContainers()) {
            r.addAgent(CDKConverter.fromCDK(ac));
        }
        for (IAtomContainer ac : rxn.getProducts().atomContainers()) {
            r.addProduct(CDKConverter.fromCDK(ac));
        }
        Object title = rxn.getProperty(CDKConstants.TITLE);
        r.setName(title == null ? "" : title.toString());
        return r;
    }

    /** An R-group query (RGfile): its root and the members of each R-group definition. */
    private static RgMolecule toRgMolecule(IRGroupQuery q) {
        RgMolecule r = new RgMolecule();
        r.setRoot(CDKConverter.fromCDK(q.getRootStructure()));
        for (Map.Entry<Integer, IRGroupList> e : new TreeMap<Integer, IRGroupList>(q.getRGroupDefinitions()).entrySet()) {
            for (IRGroup g : e.getValue().getRGroups()) {
                r.addRgroup(e.getKey(), CDKConverter.fromCDK(g.getGroup()));
            }
        }
        return r;
    }

    /** The reactant, agent and product parts of a reaction SMILES/SMARTS, or null when it is none. */
    private static String[] splitReaction(String token) {
        String[] parts = new String[3];
        int depth = 0;
        int start = 0;
        int part = 0;
        for (int i = 0; i < token.length(); i++) {
            char c = token.charAt(i);
            depth += c == '[' ? 1 : c == ']' ? -1 : 0;
            if (c == '>' && depth == 0) {
                if (part == 2) {
                    return null;
                }
                parts[part++] = token.substring(start, i);
                start = i + 1;
            }
        }
        parts[2] = token.substring(start);
        return part == 2 ? parts : null;
    }

    /** A SMARTS (with an optional CXSMARTS layer and a name after it) as a molecule, or null. */
    private static Molecule parseSmarts(String text, String token, boolean reaction) {
        String rest = text.substring(token.length()).trim();
        String smarts = token;
        if (rest.startsWith("|") && rest.indexOf('|', 1) > 0) {
            smarts = token + " " + rest.substring(0, rest.indexOf('|', 1) + 1);
            rest = rest.substring(rest.indexOf('|', 1) + 1).trim();
        }
        IAtomContainer q = BUILDER.newAtomContainer();
        if (!Smarts.parse(q, token)) {
            return null;
        }
        Molecule mol;
        if (reaction) {
            String[] parts = splitReaction(token);
            RxnMolecule r = new RxnMolecule();
            addPart(r, 0, fromQuery(q, ReactionRole.Reactant), parts[0]);
            addPart(r, 1, fromQuery(q, ReactionRole.Agent), parts[1]);
            addPart(r, 2, fromQuery(q, ReactionRole.Product), parts[2]);
            mol = r;
        } else {
            mol = fromQuery(q, null);
        }
        mol.setSmarts(smarts);
        mol.setName(rest);
        return mol;
    }

    private static void addPart(RxnMolecule r, int role, Molecule part, String smarts) {
        if (part.isEmpty()) {
            return;
        }
        part.setSmarts(smarts);
        if (role == 0) {
            r.addReactant(part);
        } else if (role == 1) {
            r.addAgent(part);
        } else {
            r.addProduct(part);
        }
    }

    /** The atoms of a SMARTS query (of one reaction role, or all) as a plain molecule. */
    private static Molecule fromQuery(IAtomContainer q, ReactionRole role) {
        Molecule mol = new Molecule();
        Map<IAtom, MolAtom> atoms = new HashMap<IAtom, MolAtom>();
        for (IAtom x : q.atoms()) {
            if (role != null && role != x.getProperty(CDKConstants.REACTION_ROLE)) {
                continue;
            }
            Expr e = ((QueryAtom) AtomRef.deref(x)).getExpression();
            Integer element = CDKConverter.find(e, Expr.Type.ELEMENT, Expr.Type.ALIPHATIC_ELEMENT, Expr.Type.AROMATIC_ELEMENT);
            MolAtom a = new MolAtom(element == null || element == 0 ? MolAtom.ANY : element);
            Integer charge = CDKConverter.find(e, Expr.Type.FORMAL_CHARGE);
            a.setCharge(charge == null ? 0 : charge);
            Integer mass = CDKConverter.find(e, Expr.Type.ISOTOPE);
            a.setMassno(mass == null ? 0 : mass);
            Integer map = x.getProperty(CDKConstants.ATOM_ATOM_MAPPING);
            a.setAtomMap(map == null ? 0 : map);
            atoms.put(x, a);
            mol.add(a);
        }
        for (IBond x : q.bonds()) {
            MolAtom a1 = atoms.get(x.getBegin());
            MolAtom a2 = atoms.get(x.getEnd());
            if (a1 == null || a2 == null) {
                continue;
            }
            Expr e = ((QueryBond) BondRef.deref(x)).getExpression();
            boolean aromatic = CDKConverter.find(((QueryAtom) AtomRef.deref(x.getBegin())).getExpression(), Expr.Type.AROMATIC_ELEMENT) != null
                    && CDKConverter.find(((QueryAtom) AtomRef.deref(x.getEnd())).getExpression(), Expr.Type.AROMATIC_ELEMENT) != null;
            Integer order = CDKConverter.find(e, Expr.Type.ORDER, Expr.Type.ALIPHATIC_ORDER);
            int type = order != null && order >= 1 && order <= 3 ? order : 1;
            if (CDKConverter.find(e, Expr.Type.IS_AROMATIC) != null || (order == null && aromatic
                    && CDKConverter.find(e, Expr.Type.SINGLE_OR_AROMATIC, Expr.Type.DOUBLE_OR_AROMATIC) != null)) {
                type = MolBond.AROMATIC;
            } else if (order == null && CDKConverter.find(e, Expr.Type.DOUBLE_OR_AROMATIC) != null) {
                type = 2;
            }
            mol.add(new MolBond(a1, a2, type));
        }
        for (IAtom x : q.atoms()) {
            MolAtom a = atoms.get(x);
            Integer h = a == null ? null : CDKConverter.find(((QueryAtom) AtomRef.deref(x)).getExpression(),
                    Expr.Type.TOTAL_H_COUNT, Expr.Type.IMPL_H_COUNT);
            if (h != null && h != a.getImplicitHcount()) {
                a.setImplicitHcount(h);
            }
        }
        return mol;
    }
}
