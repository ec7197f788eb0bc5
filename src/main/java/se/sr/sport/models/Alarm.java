/*
 * Immutable, serializable record of one alarm for a broadcast, with its on flag, start time and
 * both team ids.
 */
package se.sr.sport.models;

import java.io.Serializable;

public class Alarm implements Serializable {
    public final int alarmId;
    public final int broadcastId;
    public final long starttime;
    public final int hometeamId;
    public final int awayteamId;
    public final boolean on;
    public final String description;

    /**
     * The argument order differs from the field order: description and on come before starttime.
     */
    public Alarm(int alarmId, int broadcastId, String description, boolean on, long starttime, int hometeamId, int awayteamId) {
        this.alarmId = alarmId;
        this.broadcastId = broadcastId;
        this.starttime = starttime;

        this.description = description;
        this.on = on;
        this.hometeamId = hometeamId;
        this.awayteamId = awayteamId;
    }
}
