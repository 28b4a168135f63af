package com.garravex.smartble.uwatch.fragment.home;

/**
 * One run of consecutive sleep records in the same mode (1 awake, 2 light, 4 deep): the indexes of
 * its first and last record and their times.
 */
public class EntitySleep {
    private int startId;
    /**
     * The index is inclusive; setEndId moves it forward while the following records keep the same
     * mode.
     */
    private int endId;
    private int mode;
    private String startTm;
    private String endTm;

    /**
     * A run starts as one record, then grows through setEndId and setEndTm.
     */
    public EntitySleep(int startId, int endId, int mode, String startTm, String endTm) {
        this.startId = startId;
        this.endId = endId;
        this.mode = mode;
        this.startTm = startTm;
        this.endTm = endTm;
    }

    public int getStartId() {
        return startId;
    }

    public int getEndId() {
        return endId;
    }

    public void setEndId(int endId) {
        this.endId = endId;
    }

    public int getMode() {
        return mode;
    }

    public String getStartTm() {
        return startTm;
    }

    public String getEndTm() {
        return endTm;
    }

    public void setEndTm(String endTm) {
        this.endTm = endTm;
    }

    @Override
    public String toString() {
        return "EntitySleep{startId=" + startId + ", endId=" + endId + ", mode=" + mode
                + ", startTm='" + startTm + "', endTm='" + endTm + "'}";
    }
}
