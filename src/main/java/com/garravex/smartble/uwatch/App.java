/*
 * On start, sets up xUtils and, through the db_init flag in SPUtil, seeds the database until a
 * seeding has completed. It then loads the stored watch binding. The rest is in-memory connection
 * and sport state that screens and the BLE service share through plain getters and setters. None
 * of it is synchronized; only write is volatile, so a change made on one thread is seen at once by
 * another.
 */
package com.garravex.smartble.uwatch;

import android.app.Application;

import com.garravex.smartble.blelibrary.BleDevice;
import com.garravex.smartble.common.dao.impl.InitDatabase;
import com.garravex.smartble.common.dao.impl.PersistentBleDao;
import com.garravex.smartble.common.entity.PersistentBle;
import com.garravex.smartble.uwatch.utils.SPUtil;

import org.xutils.x;

/**
 * The application: seeds the database on the first run, loads the bound watch and holds the state
 * shared by the screens and the BLE service.
 */
public class App extends Application {
    private PersistentBle persistentBle;
    /**
     * The device of the live connection, unlike persistentBle, which is the stored binding; it is
     * null until setBleDevice is called.
     */
    private BleDevice bleDevice;
    private boolean reconnect;
    private volatile boolean write; // a command is out and its reply not yet handled
    /**
     * 20 bytes is what one write carries at the default ATT MTU of 23, less its 3-byte header.
     */
    private int maxBytes = 20;
    private int battery;
    private int currentSteps;
    private boolean home;
    private int locationType;
    /**
     * Starts at -1 rather than the 0 of the other counters, so a value that was never set can be
     * told apart.
     */
    private int sportStatus = -1;
    private int sportType;
    /**
     * GetHttpData sets this to the downloaded firmware image before it starts OTAActivity.
     */
    private String otaFilePath;

    @Override
    public void onCreate() {
        super.onCreate();
        // xUtils must be initialized with the application before any x.http() call, such as those
        // in GetHttpData.
        x.Ext.init(this);
        // The flag is saved only after init returns, so if seeding throws, the next start tries
        // again.
        if (SPUtil.getInstance(this).getIntValue("db_init", 0) == 0) {
            new InitDatabase(this).init();
            SPUtil.getInstance(this).saveIntValue("db_init", 1);
        }
        // Runs on every start and after the seeding step, so a first run queries the freshly
        // seeded database.
        persistentBle = new PersistentBleDao(this, PersistentBle.class).queryBle();
    }

    public PersistentBle getPersistentBle() {
        return persistentBle;
    }

    public void setPersistentBle(PersistentBle persistentBle) {
        this.persistentBle = persistentBle;
    }

    public BleDevice getBleDevice() {
        return bleDevice;
    }

    public void setBleDevice(BleDevice bleDevice) {
        this.bleDevice = bleDevice;
    }

    public boolean isReconnect() {
        return reconnect;
    }

    public void setReconnect(boolean reconnect) {
        this.reconnect = reconnect;
    }

    public boolean isWrite() {
        return write;
    }

    public void setWrite(boolean write) {
        this.write = write;
    }

    public int getMaxBytes() {
        return maxBytes;
    }

    public void setMaxBytes(int maxBytes) {
        this.maxBytes = maxBytes;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    public int getCurrentSteps() {
        return currentSteps;
    }

    public void setCurrentSteps(int currentSteps) {
        this.currentSteps = currentSteps;
    }

    public boolean isHome() {
        return home;
    }

    public void setHome(boolean home) {
        this.home = home;
    }

    public int getLocationType() {
        return locationType;
    }

    public void setLocationType(int locationType) {
        this.locationType = locationType;
    }

    public int getSportStatus() {
        return sportStatus;
    }

    public void setSportStatus(int sportStatus) {
        this.sportStatus = sportStatus;
    }

    public int getSportType() {
        return sportType;
    }

    public void setSportType(int sportType) {
        this.sportType = sportType;
    }

    public String getOtaFilePath() {
        return otaFilePath;
    }

    public void setOtaFilePath(String otaFilePath) {
        this.otaFilePath = otaFilePath;
    }
}
