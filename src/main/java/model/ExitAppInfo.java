package model;

/** One app tile of the exit screen, from the exit-apps file or the built-in list. */
public class ExitAppInfo {
    /**
     * Plain fields: an unset one reads null, or 0 for versionNumber.
     */
    private String appName;
    private String iconLink;
    private String localIconPath;
    private String playStoreLink;
    private int versionNumber;

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setIconLink(String iconLink) {
        this.iconLink = iconLink;
    }

    /** Null for the built-in entries, which have no icon file. */
    public String getLocalIconPath() {
        return localIconPath;
    }

    /**
     * A path on the device, kept apart from the icon link.
     */
    public void setLocalIconPath(String localIconPath) {
        this.localIconPath = localIconPath;
    }

    public String getPlayStoreLink() {
        return playStoreLink;
    }

    public void setPlayStoreLink(String playStoreLink) {
        this.playStoreLink = playStoreLink;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }
}
