/*
 * Holds one firmware update entry as plain strings, filled through setters and read through public
 * fields or the two getters for URL and version.
 */
package app.device.media;

public class OtaItem {

    /**
     * All fields are public strings that start as null; none is checked or parsed here, so
     * fileSize and time stay text.
     */
    public String fwUrl;
    public String fwVersion;
    public String appVersion;

    public String desc;
    public String sum;
    public String time;
    public String fileSize;
    public String extra;

    public String getFwUrl() {
        return fwUrl;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setFwUrl(String fwUrl) {
        this.fwUrl = fwUrl;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    @Override
    public String toString() {
        // Prints every field except extra; the FWUrl and FWVersion labels show fwUrl and
        // fwVersion.
        return "OTAItem{" +
                "appVersion='" + appVersion + '\'' +
                ", desc='" + desc + '\'' +
                ", sum='" + sum + '\'' +
                ", FWUrl='" + fwUrl + '\'' +
                ", FWVersion='" + fwVersion + '\'' +
                ", time='" + time + '\'' +
                ", fileSize='" + fileSize + '\'' +
                '}';
    }
}
