// Stand-in for the bStats metrics client (MetricsLite): its service can't be reached from here,
// so it only takes the plug-in and sends nothing.
package com.selnebex.alonsobungeecommands;

import net.md_5.bungee.api.plugin.Plugin;

public class MetricsLite {

    public MetricsLite(Plugin plugin) {
    }
}
