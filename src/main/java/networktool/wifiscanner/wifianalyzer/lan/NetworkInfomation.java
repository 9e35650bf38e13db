package networktool.wifiscanner.wifianalyzer.lan;

public class NetworkInfomation {
    /** Dotted text of an address int as DhcpInfo gives it, lowest byte first. */
    public static String getIpFromIntSigned(int ip) {
        return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >>> 24);
    }
}
