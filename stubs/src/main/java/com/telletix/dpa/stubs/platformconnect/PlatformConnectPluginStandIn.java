package com.telletix.dpa.stubs.platformconnect;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.sql.DataSource;

/**
 * STAND-IN, not the real plugin: a small local replacement for the Platform Connect plugin of the UAMS agent, as far
 * as DPA sees it through the repository's WORK table. It takes each entry DPA creates (Status NEW), marks it
 * INPROGRESS, works on it for the time it is set to and ends it with the status it is set to (COMPLETE, or a failure:
 * ERROR, PLATFORMERROR, PLUGINERROR, MAXERRORRETRY). It keeps the type and params of every entry it took.
 */
public final class PlatformConnectPluginStandIn implements AutoCloseable {

    private static final long POLLING_MILLIS = 200;

    private final DataSource repository;
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    private final List<String[]> taken = new CopyOnWriteArrayList<>();
    private volatile String outcome = "COMPLETE";
    private volatile Duration workDuration = Duration.ZERO;

    /** @param repository the repository DPA keeps its WORK table in */
    public PlatformConnectPluginStandIn(final DataSource repository) {
        this.repository = repository;
        executor.scheduleWithFixedDelay(this::takeNewEntries, 0, POLLING_MILLIS, TimeUnit.MILLISECONDS);
    }

    /** Sets the status the next entries taken end with. */
    public void setOutcome(final String status) {
        outcome = status;
    }

    /** Sets how long the plugin works on the next entries taken before ending them. */
    public void setWorkDuration(final Duration duration) {
        workDuration = duration;
    }

    /** @return the params of the entries of that type taken so far, in order */
    public List<String> getTakenParams(final String type) {
        final List<String> params = new ArrayList<>();
        for (String[] entry : taken) {
            if (entry[0].equals(type)) {
                params.add(entry[1]);
            }
        }
        return params;
    }

    private void takeNewEntries() {
        try (Connection connection = repository.getConnection();
             PreparedStatement select = connection.prepareStatement(
                     "select Id, Type, Params from WORK where Status = 'NEW' order by Id");
             ResultSet rows = select.executeQuery()) {
            while (rows.next()) {
                final int id = rows.getInt("Id");
                if (setStatus(connection, id, "NEW", "INPROGRESS")) {
                    taken.add(new String[] {rows.getString("Type"), rows.getString("Params")});
                    final String status = outcome;
                    executor.schedule(() -> end(id, status), workDuration.toMillis(), TimeUnit.MILLISECONDS);
                }
            }
        } catch (SQLException e) {
            System.err.println("Platform Connect plugin stand-in: cannot read WORK: " + e);
        }
    }

    private void end(final int id, final String status) {
        try (Connection connection = repository.getConnection()) {
            setStatus(connection, id, "INPROGRESS", status);
        } catch (SQLException e) {
            System.err.println("Platform Connect plugin stand-in: cannot end WORK entry " + id + ": " + e);
        }
    }

    /** @return whether the entry was in the expected status and is now in the new one */
    private static boolean setStatus(final Connection connection, final int id, final String expected,
                                     final String status) throws SQLException {
        try (PreparedStatement update = connection.prepareStatement(
                "update WORK set Status = ?, StatusTimestampUtc = ? where Id = ? and Status = ?")) {
            update.setString(1, status);
            update.setTimestamp(2, Timestamp.valueOf(LocalDateTime.now(ZoneOffset.UTC)));
            update.setInt(3, id);
            update.setString(4, expected);
            return update.executeUpdate() == 1;
        }
    }

    @Override
    public void close() {
        executor.shutdownNow();
    }
}
