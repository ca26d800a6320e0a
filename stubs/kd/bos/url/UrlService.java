// Stand-in for the host platform's UrlService: the address the host's pages are served under (a fixed one here).
package kd.bos.url;

public class UrlService {

    public static String getDomainContextUrl() {
        return "http://localhost:8080/ierp";
    }
}
