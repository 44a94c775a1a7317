/*
 * Peer description filled from Options when it is constructed. The id comes straight from the
 * options, the OS text is built from the JVM system properties, and the version and timeout fall
 * back to "1.0" and 60 when they are absent.
 */
package com.telnevan.model;

import com.telnevan.Options;

public class OptionsPeerInfo extends HZHPeer {

    private static final long serialVersionUID = -3062949740709642529L;

    public OptionsPeerInfo(Options options) {
        super();
        load(options);
    }

    protected void load(Options options) {
        this.setId(options.get("id"));
        String osName = System.getProperty("os.name");
        String osArch = System.getProperty("os.arch");
        String osVersion = System.getProperty("os.version");
        // The OS string joins name, architecture and version with single spaces. A missing
        // property shows up as the text "null".
        this.setOs(new StringBuilder(String.valueOf(osName)).append(" ").append(osArch).append(" ").append(osVersion)
                .toString());
        this.setVersion(options.getValue("version", "1.0"));
        this.setTimeout(options.getInt("timeout", 60));
    }
}
