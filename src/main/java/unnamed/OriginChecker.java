package unnamed;

import java.util.LinkedHashSet;
import java.util.Locale;

public abstract class OriginChecker {
    public static final LinkedHashSet trustedHosts;

    static {
        String[] hosts = {"service.example", "service-org.example", "short.example", "short-org.example",
                "www.service-org.example", "www.short.example", "www.short-org.example"};
        LinkedHashSet set = new LinkedHashSet(10);
        for (int index = 0; index < hosts.length; index++) {
            set.add(hosts[index]);
        }
        trustedHosts = set;
    }

    public static boolean isTrustedOrigin(String url, String homeUrl) {
        String normalizeOrigin;
        return !(url == null || (normalizeOrigin = normalizeOrigin(url)) == null ||
                !(normalizeOrigin.equals("https://service.example") || (homeUrl != null &&
                        ObjectUtils.areEqual(
                                normalizeOrigin(homeUrl),
                                normalizeOrigin))));
    }

    public static String normalizeOrigin(String url) {
        String defaultPort;
        char schemeChar;
        char hostChar;
        url.getClass();
        int indexOfSchemeSeparator =
                StringSearch.indexOfSchemeSeparator(url);
        // A missing separator (-1) or an empty scheme such as ://host (0) gives null.
        if (indexOfSchemeSeparator > 0) {
            String scheme = url.substring(0, indexOfSchemeSeparator).toLowerCase(Locale.ROOT);
            int schemeIndex = 0;
            while (true) {
                if (schemeIndex >= scheme.length()) {
                    break;
                }
                schemeChar = scheme.charAt(schemeIndex);
                boolean allowed = true;
                // Allowed scheme characters are a to z, 0 to 9 and + - . ('{' and ':' are the
                // characters right after z and 9). The scheme was lower-cased first, so upper-case
                // letters pass.
                if ('a' > schemeChar || schemeChar >= '{') {
                    if ('0' > schemeChar || schemeChar >= ':') {
                        if (StringSearch.indexOfChar("+-.", schemeChar) < 0) {
                            allowed = false;
                        }
                        if (!allowed) {
                            return null;
                        }
                    }
                }
                schemeIndex++;
            }
            // Adding 3 skips the :// itself. The host part ends at the first /, ? or #, or runs to
            // the end.
            String rest = url.substring(indexOfSchemeSeparator + 3);
            char[] terminators = {'/', '?', '#'};
            int hostEnd = StringSearch.indexOfAny(rest, terminators, false);
            if (hostEnd < 0) {
                hostEnd = rest.length();
            }
            String host = rest.substring(0, hostEnd).toLowerCase(Locale.ROOT);
            if (host.length() == 0) {
                return null;
            }
            int hostIndex = 0;
            while (true) {
                if (hostIndex >= host.length()) {
                    if (scheme.equals("https")) {
                        defaultPort = ":443";
                    } else {
                        defaultPort = scheme.equals("http") ? ":80" : "";
                    }
                    // Port stripping is a plain suffix test on the host, done only after every
                    // character has been checked.
                    String hostWithoutPort = (defaultPort.length() == 0 || !host.endsWith(defaultPort)) ? host :
                            host.substring(0, host.length() - defaultPort.length());
                    return scheme + "://" + hostWithoutPort;
                }
                hostChar = host.charAt(hostIndex);
                boolean forbidden = true;
                if (hostChar != '@' && hostChar != '\\' && !Character.isWhitespace(hostChar) && !Character.isSpaceChar(hostChar)) {
                    forbidden = false;
                }
                if (!forbidden) {
                    hostIndex++;
                } else {
                    return null;
                }
            }
        } else {
            return null;
        }
    }

    public static int classifyOrigin(String url, String homeUrl) {
        String normalizeOrigin = normalizeOrigin(url);
        if (normalizeOrigin != null) {
            if (homeUrl != null && ObjectUtils.areEqual(normalizeOrigin(homeUrl), normalizeOrigin)) {
                return 1;
            }
            if (normalizeOrigin.startsWith("https://")) {
                String host = normalizeOrigin.startsWith("https://") ? normalizeOrigin.substring(8) : normalizeOrigin;
                // A remaining colon means a non-default port, which never counts as trusted.
                // Otherwise the host must be in trustedHosts or end with .service.example.
                if (StringSearch.indexOfChar(host, ':') < 0 && (trustedHosts.contains(host) || host.endsWith(".service.example"))) {
                    return 1;
                }
            }
            // The scheme is cut back out of the normalized origin to tell plain web origins (2)
            // from other schemes (3).
            int indexOfSchemeSeparator = StringSearch.indexOfSchemeSeparator(normalizeOrigin);
            if (indexOfSchemeSeparator != -1) {
                normalizeOrigin = normalizeOrigin.substring(0, indexOfSchemeSeparator);
            }
            return (normalizeOrigin.equals("https") || normalizeOrigin.equals("http")) ? 2 : 3;
        }
        return 3;
    }
}
