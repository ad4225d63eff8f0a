// Stand-in for the BungeeCord proxy, which no registry here serves: it loads the plug-ins of a folder
// through the API's own PluginManager, holds players on named servers, runs their command lines and
// prints what each player and the console receive. It has one command of its own, alert <message>.
package com.selnebex.alonsobungeecommands;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.ProxyConfig;
import net.md_5.bungee.api.ProxyServer;
import net.md_5.bungee.api.ReconnectHandler;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.config.ConfigurationAdapter;
import net.md_5.bungee.api.config.ServerInfo;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.connection.Server;
import net.md_5.bungee.api.plugin.Command;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.api.plugin.PluginManager;
import net.md_5.bungee.api.scheduler.TaskScheduler;

public class StandInProxy extends ProxyServer {

    public final List<String> received = new ArrayList<>();
    private final File pluginsFolder;
    private final Logger logger = Logger.getLogger("StandInProxy");
    private final Map<String, ProxiedPlayer> players = new LinkedHashMap<>();
    private final CommandSender console = sender(CommandSender.class, "CONSOLE", null, null);
    private final ProxyConfig config = stub(ProxyConfig.class, (self, method, args) -> false);
    private final PluginManager pluginManager;

    public StandInProxy(File pluginsFolder) {
        this.pluginsFolder = pluginsFolder;
        ProxyServer.setInstance(this);
        pluginManager = new PluginManager(this);
        pluginManager.registerCommand(null, new Command("alert") {
            public void execute(CommandSender sender, String[] args) {
                broadcast(String.join(" ", args));
            }
        });
    }

    public static void main(String[] args) throws Exception {
        StandInProxy proxy = new StandInProxy(new File(args[0]));
        for (String player : Arrays.copyOfRange(args, 1, args.length)) {
            proxy.join(player);
        }
        proxy.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            proxy.run(line);
        }
        proxy.stop();
    }

    public void start() {
        pluginManager.detectPlugins(pluginsFolder);
        pluginManager.loadPlugins();
        pluginManager.enablePlugins();
    }

    // A player as name@server[:node,node]
    public void join(String spec) {
        String[] parts = spec.split("[@:]");
        Set<String> nodes = new HashSet<>(parts.length > 2 ? Arrays.asList(parts[2].split(",")) : Collections.emptyList());
        players.put(parts[0], sender(ProxiedPlayer.class, parts[0], parts[1], nodes));
    }

    // "<player> /<command line>" runs as that player, "console <command line>" as the console
    public void run(String line) {
        String[] parts = line.split(" ", 2);
        CommandSender sender = parts[0].equals("console") ? console : players.get(parts[0]);
        String command = parts.length < 2 ? "" : parts[1].replaceFirst("^/", "");
        if (sender == null || !pluginManager.dispatchCommand(sender, command)) {
            System.out.println("No command handles: " + line);
        }
    }

    private void receive(String who, String text) {
        String line = "[" + who + "] " + ChatColor.stripColor(text);
        System.out.println(line);
        received.add(line);
    }

    private static String legacy(Object text) {
        return text instanceof BaseComponent ? ((BaseComponent) text).toLegacyText()
                : text instanceof BaseComponent[] ? BaseComponent.toLegacyText((BaseComponent[]) text) : (String) text;
    }

    @SuppressWarnings("unchecked")
    private static <T> T stub(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(StandInProxy.class.getClassLoader(), new Class<?>[] {type}, handler);
    }

    // The console holds every permission (nodes null), a player only its own nodes
    private <T extends CommandSender> T sender(Class<T> type, String name, String server, Set<String> nodes) {
        ServerInfo info = stub(ServerInfo.class, (self, method, args) -> method.getName().equals("getName") ? server : null);
        Server connection = stub(Server.class, (self, method, args) -> method.getName().equals("getInfo") ? info : null);
        return stub(type, (self, method, args) -> {
            switch (method.getName()) {
                case "getName":
                    return name;
                case "getServer":
                    return connection;
                case "hasPermission":
                    return nodes == null || nodes.contains((String) args[0]);
                case "sendMessage":
                    receive(name + (args[0] == ChatMessageType.ACTION_BAR ? " action bar" : ""), legacy(args[args.length - 1]));
                    return null;
                default:
                    return null;
            }
        });
    }

    public String getName() { return "StandInProxy"; }
    public String getVersion() { return "stand-in"; }
    /**
     * Returns the key followed by its arguments, unlike BungeeCord, which formats the localized
     * message.
     */
    public String getTranslation(String name, Object... args) { return name + " " + Arrays.toString(args); }
    public Logger getLogger() { return logger; }
    public Collection<ProxiedPlayer> getPlayers() { return players.values(); }
    public ProxiedPlayer getPlayer(String name) { return players.get(name); }
    /**
     * Always null here, unlike BungeeCord, which finds an online player by UUID.
     */
    public ProxiedPlayer getPlayer(UUID uuid) { return null; }
    /**
     * Null here, unlike BungeeCord, which returns its configured servers by name.
     */
    public Map<String, ServerInfo> getServers() { return null; }
    public ServerInfo getServerInfo(String name) { return null; }
    public PluginManager getPluginManager() { return pluginManager; }
    public ConfigurationAdapter getConfigurationAdapter() { return null; }
    public void setConfigurationAdapter(ConfigurationAdapter adapter) { }
    public ReconnectHandler getReconnectHandler() { return null; }
    public void setReconnectHandler(ReconnectHandler handler) { }
    public void stop(String reason) { stop(); }
    public void registerChannel(String channel) { }
    public void unregisterChannel(String channel) { }
    public Collection<String> getChannels() { return null; }
    public String getGameVersion() { return null; }
    public int getProtocolVersion() { return 0; }
    public ServerInfo constructServerInfo(String name, InetSocketAddress address, String motd, boolean restricted) { return null; }
    public ServerInfo constructServerInfo(String name, SocketAddress address, String motd, boolean restricted) { return null; }
    public CommandSender getConsole() { return console; }
    public File getPluginsFolder() { return pluginsFolder; }
    /**
     * Null here, unlike BungeeCord, which always provides a scheduler, so a plug-in that schedules
     * a task gets null.
     */
    public TaskScheduler getScheduler() { return null; }
    public int getOnlineCount() { return players.size(); }
    public void broadcast(BaseComponent... message) { broadcast(legacy(message)); }
    public void broadcast(BaseComponent message) { broadcast(legacy(message)); }
    public Collection<String> getDisabledCommands() { return Collections.emptySet(); }
    public ProxyConfig getConfig() { return config; }
    public Collection<ProxiedPlayer> matchPlayer(String match) { return null; }
    public Unsafe unsafe() { return null; }

    /**
     * Only calls onDisable on each plug-in, unlike BungeeCord, which also disconnects players and
     * shuts the proxy down.
     */
    public void stop() {
        for (Plugin plugin : pluginManager.getPlugins()) {
            plugin.onDisable();
        }
    }

    public void broadcast(String message) {
        console.sendMessage(message);
        for (ProxiedPlayer player : players.values()) {
            player.sendMessage(message);
        }
    }

    // Keeps title, subtitle and stay, and shows them to the player on send
    public Title createTitle() {
        Map<String, Object> parts = new LinkedHashMap<>();
        return stub(Title.class, (self, method, args) -> {
            // send shows only the title, subtitle and stay and ignores the fade times, unlike
            // BungeeCord, which sends the whole title to the client.
            if (method.getName().equals("send")) {
                receive(((ProxiedPlayer) args[0]).getName() + " title", legacy(parts.get("title")) + " / "
                        + legacy(parts.get("subTitle")) + " (" + parts.get("stay") + " ticks)");
            } else {
                parts.put(method.getName(), args[0]);
            }
            return self;
        });
    }
}
