/*
 * Holds the standardizer's command-line options. JCommander fills each public field from the flag
 * listed in its Parameter annotation and leaves the initial value when that flag is absent.
 * Boolean options are switches that become true when their flag is present. The parameter without
 * names collects the remaining positional arguments as input files, and LogLevelConverter converts
 * the --loglevel value.
 */
package beldetia.standardizer;

import com.beust.jcommander.IStringConverter;
import com.beust.jcommander.Parameter;

import java.util.List;
import java.util.logging.Level;

class StandardizerCLIOptions {

	@Parameter(names = { "-h", "--help" }, description = "Displays help text")
	public boolean help = false;

	
	@Parameter(names = { "-ha", "--help-action" }, description = "Displays available action list")
	public boolean helpaction = false;

	@Parameter(names = { "-c", "--config" }, description = "Configuration of standardization")
	public String config;
	
	@Parameter(names = { "-f", "--format" }, description = "Output file format")
	public String format = "smiles";

	@Parameter(names = { "-o", "--output" }, description = "Output file (default: standard output)")
	public String outputPath;
	
	@Parameter(names = { "-g", "--ignore-error" }, description = "Ignores errors in input files and the configuration")
	public boolean ignoreError = false;
	
	@Parameter(names = { "-e", "--export-fields-to-smiles" }, description = "export property fields to SMILES")
	public boolean exportFieldsToSmiles = false;

	@Parameter(names = "--empty-mol-on-error", description = "write an empty molecule, and continue on error")
	public boolean emptyMolOnError = false;
	
	@Parameter(names = "--unstandardized-mol-on-error", description = "write the original molecule, and continue on error")
	public boolean unstandardizedMolOnError = false;
	
	@Parameter(names = { "-v", "--verbose" }, description = "verbose output with time results")
	public boolean verbose = false;
	
	@Parameter(names = { "-s", "--single-thread" }, description = "single thread mode")
	public boolean singleThread = false;
	
	@Parameter(names = {"-rp", "--report-property"}, description = "name of the property to wirte report to")
	public String reportPropertyName;

	@Parameter(names = "--log", description = "write log messages to file")
	public String logPath;
	
	/**
	 * Stays SEVERE when --loglevel is omitted.
	 */
	@Parameter(names = "--loglevel", description = "sets the log level", converter = LogLevelConverter.class)
	public Level logLevel = Level.SEVERE;

	/**
	 * Receives every argument not matched by a named option, in command-line order.
	 */
	@Parameter(description = "The list of input files")
	public List<String> inputs;

	public static final class LogLevelConverter implements IStringConverter<Level> {
		@Override
		public Level convert(String value) {
			try {
				// Uppercasing lets "fine" parse as FINE, and Level.parse also accepts a numeric
				// string such as "800" for INFO. An unknown value prints a notice to standard
				// error and yields OFF instead of failing argument parsing.
				return Level.parse(value.toUpperCase());
			} catch (IllegalArgumentException e) {
				System.err.println("Invalid log level: " + value.toUpperCase()
						+ ". Using level " + Level.OFF + " instead.");
				return Level.OFF;
			}
		}
	}
}
