package com.telletix.dpa.plugin.platformconnect.logging;

import com.zaltadex.iwc.utils.FileUtils;
import com.telletix.dpa.logging.CsvLogger;
import com.telletix.dpa.plugin.platformconnect.cns.domain.CNSDataExchange;
import com.telletix.dpa.plugin.platformconnect.domain.CNSChannel;
import com.telletix.dpa.plugin.platformconnect.domain.PcFeature;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A class for logging work, channel and feature data into CSV files.
 */
public class UamsCsvLogger {
    private static final Logger LOGGER = LoggerFactory.getLogger(UamsCsvLogger.class);

    /**
     * These loggers are static, so replacing one through a setter changes it for every instance of
     * this class.
     */
    private static CsvLogger WORK_LOGGER = new CsvLogger("com.telletix.dpa.plugin.platformconnect.WORK");
    private static CsvLogger CNS_CONFIG_LOGGER = new CsvLogger("com.telletix.dpa.plugin.platformconnect.CNS_CONFIG");
    /**
     * readLoggedEntriesFromCsv reads this path to skip channels already present, so it must be the
     * file CNS_CONFIG_LOGGER writes.
     */
    private static final String CNS_CONFIG_CSV_FILE_PATH = FileUtils.getLogsDirectoryPath() + "cns_config.csv";
    private static CsvLogger FEATURES_LOGGER = new CsvLogger("com.telletix.dpa.plugin.platformconnect.FEATURES");

    /**
     * Sets the work logger instance.
     *
     * @param workLogger the work logger instance.
     */
    public void setWorkLogger(CsvLogger workLogger) {
        this.WORK_LOGGER = workLogger;
    }

    /**
     * Sets the CNS configuration logger instance.
     *
     * @param cnsConfigLogger the CNS configuration logger instance.
     */
    public void setCnsConfigLogger(CsvLogger cnsConfigLogger) {
        this.CNS_CONFIG_LOGGER = cnsConfigLogger;
    }

    /**
     * Sets the features logger instance.
     *
     * @param featuresLogger the features logger instance.
     */
    public void setFeaturesLogger(CsvLogger featuresLogger) {
        this.FEATURES_LOGGER = featuresLogger;
    }

    /**
     * Logs data exchange information to the WORK_LOGGER.
     *
     * @param dataExchange     the data exchange object.
     * @param dataExchangeId   the data exchange ID.
     * @param transactionId    the transaction ID.
     * @param currentTimestamp the current timestamp.
     */
    public void logDataExchange(CNSDataExchange dataExchange, int dataExchangeId, String transactionId, Timestamp currentTimestamp) {
        // Column order is id, work type, content and status, then the same timestamp twice, then
        // the transaction id.
        WORK_LOGGER.log(new String[]{
                String.valueOf(dataExchangeId),
                dataExchange.getWorkType().getTypeValue(),
                dataExchange.getContent().toString(),
                dataExchange.getStatus().getStatusValue(),
                currentTimestamp.toString(),
                currentTimestamp.toString(),
                transactionId
        });
    }

    /**
     * Logs CNS channels data to the CNS_CONFIG_LOGGER if they don't already exist in the CSV.
     *
     * @param cnsChannels the list of CNS channels.
     */
    public void logCnsChannels(List<CNSChannel> cnsChannels) {
        // If the file is missing or unreadable, the set is empty and every channel is logged.
        Set<String> loggedEntries = readLoggedEntriesFromCsv();

        for (CNSChannel channel : cnsChannels) {
            String entryIdentifier = generateEntryIdentifier(channel);
            // A channel matches when its trimmed config id equals the unquoted first column of an
            // existing row. For example, id 42 matches a row starting with "42".
            if (!loggedEntries.contains(entryIdentifier)) {
                CNS_CONFIG_LOGGER.log(new String[]{
                        channel.getConfigId().toString(),
                        channel.getServiceType(),
                        channel.getServiceName(),
                        channel.getIconData()
                });
            }
        }
    }

    /**
     * Reads already logged entries from the CSV file.
     *
     * @return a set of unique identifiers from the CSV file.
     */
    public Set<String> readLoggedEntriesFromCsv() {
        Set<String> loggedEntries = new HashSet<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(CNS_CONFIG_CSV_FILE_PATH))) {
            // Skip header line
            String line;
            boolean isFirstLine = true;
            while ((line = reader.readLine()) != null) {
                // The first line is always skipped as the header, whether or not it is one.
                if (isFirstLine) {
                    isFirstLine = false;
                    continue;
                }
                // Only the first column is used, so commas inside later fields do not change the
                // key.
                String[] columns = line.split(",");
                if (columns.length > 0) {
                    loggedEntries.add(stripQuotes(columns[0].trim()));  // Use the first column as the unique identifier
                }
            }
        } catch (IOException e) {
            // A missing file also lands here as an IOException. Entries read before the failure
            // are still returned.
            LOGGER.error("Error reading the CSV file", e);
        }
        return loggedEntries;
    }

    /**
     * Strips quotes from the input string.
     *
     * @param input the input string.
     * @return the string without quotes.
     */
    private String stripQuotes(String input) {
        // Removes one pair of enclosing quotes, so "\"42\"" becomes "42". Inner quotes are kept.
        if (input.startsWith("\"") && input.endsWith("\"")) {
            return input.substring(1, input.length() - 1);
        }
        return input;
    }

    /**
     * Generates a unique identifier for a CNSChannel.
     *
     * @param channel the CNS channel.
     * @return the unique identifier.
     */
    private String generateEntryIdentifier(CNSChannel channel) {
        // Must stay in step with the first column logCnsChannels writes and with the trimming in
        // readLoggedEntriesFromCsv.
        return channel.getConfigId().toString().trim();
    }

    /**
     * Logs a feature update to the CSV file.
     * @param feature the updated feature
     */
    public void logFeatureUpdate(PcFeature feature) {
        // Same row layout as logFeatureInsert. The enabled flag is written as "true" or "false".
        FEATURES_LOGGER.log(new String[]{
                String.valueOf(feature.getId()),
                feature.getName(),
                feature.getDescription(),
                String.valueOf(feature.isEnabled())
        });
    }

    /**
     * Logs a feature insertion to the CSV file.
     * @param feature the inserted feature
     */
    public void logFeatureInsert(PcFeature feature) {
        FEATURES_LOGGER.log(new String[]{
                String.valueOf(feature.getId()),
                feature.getName(),
                feature.getDescription(),
                String.valueOf(feature.isEnabled())
        });
    }
}
