/*
 * Parses the command line with JCommander and then does one of three things: prints usage, lists
 * the available actions, or standardizes the molecules read from the input files (standard input
 * when none are given) and writes each result in the chosen format. Molecules are read one at a
 * time on the calling thread and standardized on a fixed thread pool. Each pool thread lazily gets
 * its own copy of the configured Standardizer through a ThreadLocal, while single-thread mode uses
 * the shared one. Results are written in input order by draining a queue of futures from its head.
 */
package beldetia.standardizer;

import beldetia.formats.MolExporter;
import beldetia.formats.MolImporter;
import beldetia.struc.Molecule;

import com.beust.jcommander.JCommander;
import com.beust.jcommander.ParameterException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * The standardize command: runs a standardizer configuration over the input molecules.
 */
public class StandardizerCLI {

	public static void main(String[] args) throws Exception {
		System.exit(run(args, System.out));
	}

	/**
	 * Returns the exit code instead of exiting and writes output to the given stream. An
	 * ExecutionException is unwrapped, so the message reported is that of the exception thrown
	 * inside a standardization task.
	 */
	static int run(String[] args, PrintStream stdout) throws Exception {
		try {
			return runCommand(args, stdout);
		} catch (ParameterException e) {
			return error(e);
		} catch (IOException e) {
			return error(e);
		} catch (IllegalArgumentException e) {
			return error(e);
		} catch (ExecutionException e) {
			return error(e.getCause());
		}
	}

	private static int error(Throwable e) {
		System.err.println("Error: " + e.getMessage());
		return 1;
	}

	private static int runCommand(String[] args, PrintStream stdout) throws Exception {
		final StandardizerCLIOptions options = new StandardizerCLIOptions();
		JCommander commander = JCommander.newBuilder().addObject(options).programName("standardize").build();
		commander.parse(args);
		// Help and the action listing return before any logger, standardizer or output stream is
		// set up.
		if (options.help) {
			commander.usage();
			return 0;
		}
		if (options.helpaction) {
			for (StandardizerAction action : new StandardizerActionFactory().getAvailableStandardizerActions()) {
				StandardizerActionDescriptor d = action.getDescriptor();
				stdout.println(String.join(",", d.getActionStringTokens()) + "\t" + d.getName() + "\t" + d.getDescription());
			}
			return 0;
		}
		Logger logger = StandardizerLogger.getLogger();
		logger.setLevel(options.logLevel);
		// With a log file, parent handlers are turned off, so records go to that file and no
		// longer also reach the parent loggers' handlers.
		if (options.logPath != null) {
			FileHandler handler = new FileHandler(options.logPath);
			handler.setFormatter(new SimpleFormatter());
			handler.setLevel(options.logLevel);
			logger.addHandler(handler);
			logger.setUseParentHandlers(false);
		}

		// A missing configuration becomes the empty string. A value naming an existing file is
		// read as a configuration file; anything else is passed on as configuration text.
		String config = options.config == null ? "" : options.config;
		final Standardizer standardizer = new File(config).isFile() ? new Standardizer(new File(config)) : new Standardizer(config);
		standardizer.setIgnoreConfigurationErrors(options.ignoreError);

		long start = System.currentTimeMillis();
		int count = 0;
		// Standard output is flushed at the end but never closed; only a file stream opened here
		// is closed.
		OutputStream out = options.outputPath == null ? stdout : new FileOutputStream(options.outputPath);
		int threads = options.singleThread ? 1 : Runtime.getRuntime().availableProcessors();
		ExecutorService executor = Executors.newFixedThreadPool(threads);
		// The copy is built the first time a pool thread asks for it, so concurrent tasks never
		// share one Standardizer's state.
		final ThreadLocal<Standardizer> copies = new ThreadLocal<Standardizer>() {
			@Override
			protected Standardizer initialValue() {
				return new Standardizer(standardizer);
			}
		};
		// Futures are kept in submission order, and they are only ever removed from the head,
		// which keeps output order equal to input order.
		Deque<Future<String>> pending = new ArrayDeque<Future<String>>();
		List<MolImporter> importers = new ArrayList<MolImporter>();
		try {
			List<String> inputs = options.inputs == null ? Collections.<String>emptyList() : options.inputs;
			if (inputs.isEmpty()) {
				importers.add(new MolImporter(System.in));
			}
			for (String input : inputs) {
				importers.add(new MolImporter(new File(input)));
			}
			for (MolImporter importer : importers) {
				Molecule mol;
				while ((mol = read(importer, options)) != null) {
					final Molecule target = mol;
					pending.add(executor.submit(new Callable<String>() {
						@Override
						public String call() throws Exception {
							return standardize(options.singleThread ? standardizer : copies.get(), target, options);
						}
					}));
					count++;
					// This limits memory: once more than 4 × threads results are pending, the head
					// result is waited for. For example, with 8 threads at most 32 results stay
					// queued. A finished head is also written early, but a finished later result
					// still waits behind an unfinished earlier one.
					while (pending.size() > 4 * threads || (!pending.isEmpty() && pending.peek().isDone())) {
						write(pending.remove(), out);
					}
				}
				importer.close();
			}
			while (!pending.isEmpty()) {
				write(pending.remove(), out);
			}
		} catch (IOException e) {
			while (!pending.isEmpty()) {
				write(pending.remove(), out);
			}
			throw e;
		} finally {
			// On normal completion the queue is already empty, so shutdownNow only interrupts
			// tasks that were left running when an exception escaped.
			executor.shutdownNow();
			out.flush();
			if (out != stdout) {
				out.close();
			}
			for (MolImporter importer : importers) {
				importer.close();
			}
		}
		if (options.verbose) {
			long time = System.currentTimeMillis() - start;
			// With no molecules this prints 0 instead of dividing by zero. For example, 500 ms for
			// 200 molecules gives 2.5 ms/molecule.
			System.err.println(count + " molecules standardized in " + time + " ms ("
					+ (count == 0 ? 0 : time / (double) count) + " ms/molecule, " + threads + " threads)");
		}
		return 0;
	}

	/**
	 * With ignoreError set, an unreadable record is logged and the next read is attempted;
	 * otherwise the IOException propagates. A null return means the end of input and ends the
	 * caller's loop.
	 */
	private static Molecule read(MolImporter importer, StandardizerCLIOptions options) throws IOException {
		while (true) {
			try {
				return importer.read();
			} catch (IOException e) {
				if (!options.ignoreError) {
					throw e;
				}
				StandardizerLogger.getLogger().warning("Skipped unreadable input: " + e.getMessage());
			}
		}
	}

	private static String standardize(Standardizer standardizer, Molecule mol, StandardizerCLIOptions options) throws IOException {
		// The clone keeps the unstandardized form, which is output on failure when
		// unstandardizedMolOnError is set.
		Molecule original = mol.cloneMolecule();
		long start = System.currentTimeMillis();
		try {
			standardizer.standardize(mol);
			if (options.reportPropertyName != null) {
				List<String> applied = new ArrayList<String>();
				// Each applied task is reported by its ID or, when it has none, by its first
				// action string token. For example, two tasks give "neutralize,clean".
				for (int index : standardizer.getAppliedTaskIndexes()) {
					StandardizerAction action = standardizer.getConfiguration().getActions().get(index);
					applied.add(action.getID() == null ? action.getDescriptor().getActionStringTokens()[0] : action.getID());
				}
				mol.setProperty(options.reportPropertyName, String.join(",", applied));
			}
		} catch (RuntimeException e) {
			// An empty molecule takes precedence over the original when both options are set. With
			// neither set, the exception propagates and reaches run as the cause of an
			// ExecutionException from write.
			if (options.emptyMolOnError) {
				mol = new Molecule();
			} else if (options.unstandardizedMolOnError) {
				mol = original;
			} else {
				throw e;
			}
			StandardizerLogger.getLogger().warning("Standardization failed: " + e.getMessage());
		}
		if (options.verbose) {
			System.err.println("standardized in " + (System.currentTimeMillis() - start) + " ms");
		}
		String text = MolExporter.exportToFormat(mol, options.format);
		// The format check is a case-insensitive substring test. The exported line is trimmed,
		// then each property value is appended after a tab.
		if (options.exportFieldsToSmiles && options.format.toLowerCase().contains("smiles")) {
			text = text.trim();
			for (String value : mol.properties().values()) {
				text += "\t" + value;
			}
		}
		// Each record ends with a newline, so consecutive records written to one stream stay
		// separated.
		return text.endsWith("\n") ? text : text + "\n";
	}

	/**
	 * This blocks until the task finishes; an exception from the task surfaces here as an
	 * ExecutionException.
	 */
	private static void write(Future<String> result, OutputStream out) throws Exception {
		out.write(result.get().getBytes(StandardCharsets.UTF_8));
	}
}
