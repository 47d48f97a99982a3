package vpn;

import java.io.Serializable;

/**
 * Serializable copy of one VPN profile, stored in the backup file as an element of an ArrayList.
 * There is no serialVersionUID. Adding, removing or retyping fields changes the default one, and
 * backup files written before the change then fail to read.
 */
public class VpnConfig implements Serializable {
    /**
     * Set only by the constructor. Restore uses it as the profile key, so it must survive the
     * round trip unchanged.
     */
    private final String key;
    /**
     * Text fields default to "" and mppe to true. A config holds null only where a setter was
     * passed null.
     */
    private String name = "";
    private int type = 0;
    private String server = "";
    private String username = "";
    /**
     * Holds CryptoUtil-encrypted text when filled by toVpnConfig, or "" if encryption failed.
     */
    private String password = "";
    private String dnsServers = "";
    private String searchDomains = "";
    private String routes = "";
    private boolean mppe = true;
    private String l2tpSecret = "";
    private String ipsecIdentifier = "";
    private String ipsecSecret = "";
    private String ipsecUserCert = "";
    private String ipsecCaCert = "";
    private String ipsecServerCert = "";
    private boolean saveLogin = false;

    public VpnConfig(String key) {
        this.key = key;
    }

    public void setL2tpSecret(String l2tpSecret) {
        this.l2tpSecret = l2tpSecret;
    }

    public void setMppe(boolean mppe) {
        this.mppe = mppe;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setRoutes(String routes) {
        this.routes = routes;
    }

    public void setSaveLogin(boolean saveLogin) {
        this.saveLogin = saveLogin;
    }

    public void setSearchDomains(String searchDomains) {
        this.searchDomains = searchDomains;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getDnsServers() {
        return this.dnsServers;
    }

    public String getIpsecCaCert() {
        return this.ipsecCaCert;
    }

    public String getIpsecIdentifier() {
        return this.ipsecIdentifier;
    }

    public String getIpsecSecret() {
        return this.ipsecSecret;
    }

    public String getIpsecServerCert() {
        return this.ipsecServerCert;
    }

    public String getIpsecUserCert() {
        return this.ipsecUserCert;
    }

    public String getKey() {
        return this.key;
    }

    public String getL2tpSecret() {
        return this.l2tpSecret;
    }

    public String getName() {
        return this.name;
    }

    public String getPassword() {
        return this.password;
    }

    public String getRoutes() {
        return this.routes;
    }

    public boolean isSaveLogin() {
        return this.saveLogin;
    }

    public String getSearchDomains() {
        return this.searchDomains;
    }

    public String getServer() {
        return this.server;
    }

    public int getType() {
        return this.type;
    }

    public String getUsername() {
        return this.username;
    }

    public boolean isMppe() {
        return this.mppe;
    }

    public void setDnsServers(String dnsServers) {
        this.dnsServers = dnsServers;
    }

    public void setIpsecCaCert(String ipsecCaCert) {
        this.ipsecCaCert = ipsecCaCert;
    }

    public void setIpsecIdentifier(String ipsecIdentifier) {
        this.ipsecIdentifier = ipsecIdentifier;
    }

    public void setIpsecSecret(String ipsecSecret) {
        this.ipsecSecret = ipsecSecret;
    }

    public void setIpsecServerCert(String ipsecServerCert) {
        this.ipsecServerCert = ipsecServerCert;
    }

    public void setIpsecUserCert(String ipsecUserCert) {
        this.ipsecUserCert = ipsecUserCert;
    }
}
