/*
 * Plain holder for speed test settings: a host list, a URL and one server address, each set and
 * read as given.
 */
package app.cpe.device;

import java.util.List;

public class SpeedTestConfig {
    private List<String> hosts;
    private String url;
    private String server;

    public List<String> getHosts() {
        return hosts;
    }
    public String getUrl() {
        return url;
    }

    public String getServer() {
        return server;
    }

    /**
     * Stores the caller's list itself, not a copy.
     */
    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public void setLabel(String label) {
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setServer(String servers) {
        this.server = servers;
    }
}
