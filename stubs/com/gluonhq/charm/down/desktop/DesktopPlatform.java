/*
 * Stand-in for the charm-down desktop platform, which no registry serves. PlatformFactory loads
 * this class by name on a desktop; it only gives the private storage folder, a folder under
 * user.home created when missing. The device services are absent on a desktop and are null.
 */
package com.gluonhq.charm.down.desktop;

import com.gluonhq.charm.down.common.BleService;
import com.gluonhq.charm.down.common.NotificationsService;
import com.gluonhq.charm.down.common.PicturesService;
import com.gluonhq.charm.down.common.Platform;
import com.gluonhq.charm.down.common.PositionService;
import com.gluonhq.charm.down.common.ScanService;
import com.gluonhq.charm.down.common.SettingService;

import java.io.File;
import java.io.IOException;
import java.util.Optional;

import javafx.geometry.Orientation;

public class DesktopPlatform extends Platform {

    @Override
    public String getName() {
        return "Desktop";
    }

    @Override
    public File getPrivateStorage() throws IOException {
        File dir = new File(System.getProperty("user.home"), ".gluon");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create " + dir);
        }
        return dir;
    }

    @Override
    public PositionService getPositionService() {
        return null;
    }

    @Override
    public SettingService getSettingService() {
        return null;
    }

    @Override
    public BleService getBleService() {
        return null;
    }

    @Override
    public NotificationsService getNotificationsService() {
        return null;
    }

    @Override
    public void launchExternalBrowser(String url) {
    }

    @Override
    public Optional<Orientation> getOrientation() {
        return Optional.empty();
    }

    @Override
    public void finish() {
    }

    @Override
    public boolean isTablet() {
        return false;
    }

    @Override
    public ScanService getScanService() {
        return null;
    }

    @Override
    public PicturesService getPicturesService() {
        return null;
    }
}
