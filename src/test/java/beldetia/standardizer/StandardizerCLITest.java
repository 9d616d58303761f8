package beldetia.standardizer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StandardizerCLITest {

    /**
     * One SDF record: C–O single bond, data field NAME = "methanol".
     */
    private static final String SDF = "\n  test\n\n"
            + "  2  1  0  0  0  0  0  0  0  0999 V2000\n"
            + "    0.0000    0.0000    0.0000 C   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "    1.5000    0.0000    0.0000 O   0  0  0  0  0  0  0  0  0  0  0  0\n"
            + "  1  2  1  0  0  0  0\n"
            + "M  END\n> <NAME>\nmethanol\n\n$$$$\n";

    private static String run(int expectedExit, String... args) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(expectedExit, StandardizerCLI.run(args, new PrintStream(out, true, "UTF-8")));
        return out.toString(StandardCharsets.UTF_8);
    }

    @Test
    void commandStandardizesFilesAndWritesProperties(@TempDir Path dir) throws Exception {
        Path smi = Files.writeString(dir.resolve("in.smi"), "C1=CC=CC=C1O\nOC(=O)C1=CC=CC=C1\n");
        Path sdf = Files.writeString(dir.resolve("in.sdf"), SDF);
        // The same record cut before its data fields, so it has no properties.
        Path mol = Files.writeString(dir.resolve("in.mol"), SDF.substring(0, SDF.indexOf("> <")));
        Path config = Files.writeString(dir.resolve("config.xml"),
                "<StandardizerConfiguration><Actions><Aromatize ID=\"arom\"/></Actions></StandardizerConfiguration>");
        String result = run(0, "-c", config.toString(), "-e", "-rp", "APPLIED", smi.toString(), sdf.toString(), mol.toString());
        // Output keeps the input order: two SMILES, the SDF record, the mol file. The SDF line
        // carries NAME and then APPLIED. APPLIED is empty because no action changed methanol. The
        // mol file has only the empty APPLIED value.
        assertEquals("c1ccccc1O\tarom\nOC(=O)c1ccccc1\tarom\nCO\tmethanol\t\nCO\t\n", result);
        // SMARTS output: the text as read while unchanged, else the molecule as the actions left it
        Path sma = Files.writeString(dir.resolve("in.sma"), "[#6]1=[#6]-[#6]=[#6]-[#6]=[#6]-1\n[#6]-[#8;H1]\n");
        assertEquals("c1ccccc1\n[#6]-[#8;H1]\n", run(0, "-c", "aromatize", "-f", "smarts", sma.toString()));

        // Action-string actions have no ID, so their token is reported.
        assertEquals("c1ccccc1O\taromatize\nOC(=O)c1ccccc1\taromatize\n", run(0, "-c", "aromatize", "-e", "-rp", "APPLIED", smi.toString()));
        Path output = dir.resolve("out.sdf");
        run(0, "-s", "-c", "aromatize", "-f", "sdf", "-o", output.toString(), sdf.toString(), smi.toString());
        String written = Files.readString(output);
        assertTrue(written.contains("> <NAME>") && written.contains("methanol") && written.contains("$$$$"), written);
        // aromatic bonds are type 4 and leave the valence fields of the atoms 0
        assertTrue(written.contains("  4  0  0  0  0\n") && !written.matches("(?s).*  [1-9](  0){6}\n.*"), written);
    }

    @Test
    void errorOptionsDecideWhatIsWrittenForFailedMolecules(@TempDir Path dir) throws Exception {
        Path smi = Files.writeString(dir.resolve("in.smi"), "C[O-]\nnot a smiles\nCC\n");
        assertEquals(1, StandardizerCLI.run(new String[] {"-g", "-c", "neutralize", smi.toString()}, new PrintStream(new ByteArrayOutputStream())));
        // -g skips the unreadable middle line. Neutralize fails on both remaining molecules, so
        // without an on-error option the run exits 1.
        assertEquals("\n\n", run(0, "-g", "--empty-mol-on-error", "-c", "neutralize", smi.toString()));
        assertEquals("C[O-]\nCC\n", run(0, "-g", "--unstandardized-mol-on-error", "-c", "neutralize", smi.toString()));
        // With -g a broken configuration is ignored and the molecules are written unchanged.
        assertEquals("C[O-]\nCC\n", run(0, "-g", "-c", "nosuchaction:x=1..{broken", "-s", smi.toString()));
        // without -g an unreadable record stops the command once the records before it are written
        assertEquals("C[O-]\n", run(1, "-c", "aromatize", smi.toString()));
        // a malformed configuration, an output that cannot be written and an option without its value
        run(1, "-c", "<Standardizer><Actions>", smi.toString());
        // The parent directory does not exist, so opening the output fails.
        run(1, "-c", "aromatize", "-o", dir.resolve("no/out.smi").toString(), smi.toString());
        // "-f" has no value, which the option parser rejects.
        run(1, smi.toString(), "-f");
    }
}
