/*
 * Holds the fields of one parsed reply as loose strings and two raw lists. Many setters write a
 * different field than the getter of the same name reads, so pair them by field, not by name.
 */
package app.device.media;

import java.util.ArrayList;

public class ParseResult {
    public String strValueText;
    public String strValue;
    public String snText;
    public String passPhraseText;
    public String macAddrValue;
    public String status;
    public String statusName;
    public String snValue;
    public String cmd;
    public String ssidValue;
    public String value;
    public String extra;
    public String ssid;
    public String passPhrase;
    public String sn;
    public String macAddr;



    public String statusText;
    public String valueText;
    public String passPhraseValue;
    public ArrayList list;
    public ArrayList list2;
    public String progress;
    public String percent;
    public String flag;
    public String id;
    public String name;

    public void setStatusValue(String status) {
        this.status = status;
    }

    public void setList(ArrayList list) {
        this.list = list;
    }

    public String getCmd() {
        return cmd;
    }

    /**
     * getStatus reads statusName, which setStatus writes; getStatusValue, getResult and toString
     * read status, which setStatusValue writes.
     */
    public String getStatus() {
        return statusName;
    }

    public String getMacAddr() {
        return macAddr;
    }

    /**
     * Returns passPhraseValue, which only setPassPhrase writes.
     */
    public String getStrValue() {
        return passPhraseValue;
    }

    public String getPassPhrase() {
        return passPhrase;
    }

    public ArrayList getList2() {
        return list2;
    }

    public String getSn() {
        return snValue;
    }

    public String getSnValue() {
        return sn;
    }

    public String getSsid() {
        return ssid;
    }

    public String getStatusValue() {
        return status;
    }

    /**
     * getValue and getLink both read strValue, which no setter writes; setStrValue fills
     * strValueText instead.
     */
    public String getValue() {
        return strValue;
    }

    public String getValueStr() {
        return value;
    }

    public ArrayList getList() {
        return list;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLink() {
        return strValue;
    }

    public String getResult() {
        return status;
    }

    public void setCmd(String cmd) {
        this.cmd = cmd;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setStrValue(String strValue) {
        this.strValueText = strValue;
    }

    public void setMacAddr(String macAddr) {
        this.macAddrValue = macAddr;
    }

    public void setSsid(String ssid) {
        this.ssidValue = ssid;
    }

    public void setStatus(String status) {
        this.statusName = status;
    }

    /**
     * Writes macAddr, which getMacAddr reads and toString shows as mMacAddr.
     */
    public void setSn(String sn) {
        this.macAddr = sn;
    }

    public void setPassPhrase(String passPhrase) {
        this.passPhraseValue = passPhrase;
    }

    /**
     * Writes passPhrase, which getPassPhrase reads and toString shows as mPassPhrase.
     */
    public void setValue(String value) {
        this.passPhrase = value;
    }

    public void setList2(ArrayList list2) {
        this.list2 = list2;
    }

    public void setSnValue(String snValue) {
        this.snValue = snValue;
    }

    /**
     * Writes sn, which getSnValue reads and toString shows as mSN; getSn reads snValue, which
     * setSnValue writes.
     */
    public void setMacValue(String macValue) {
        this.sn = macValue;
    }

    /**
     * Writes ssid, which getSsid reads; setSsid writes ssidValue, which no getter reads.
     */
    public void setSsidValue(String ssidValue) {
        this.ssid = ssidValue;
    }

    @Override
    public String toString() {
        // value is printed from the public field that getValueStr returns; no setter writes it.
        return "ParseResult{" +
                "cmd='" + cmd + '\'' +
                ", status='" + status + '\'' +
                ", value='" + value + '\'' +
                ", strValue='" + strValue + '\'' +
                ", mSSID='" + ssid + '\'' +
                ", mPassPhrase='" + passPhrase + '\'' +
                ", mSN='" + sn + '\'' +
                ", mMacAddr='" + macAddr + '\'' +
                '}';
    }
}
