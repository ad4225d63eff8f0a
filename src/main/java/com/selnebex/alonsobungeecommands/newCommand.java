/*
 * Runs one command defined under Commands.<key> in config.yml. The constructor stores the config
 * key and the registered label. execute then rejects non-player senders, applies that key's
 * disabled-servers and permission rules, and branches on the ActionType chosen at registration.
 * Messages, command lists and formats are reread from plugin.config on every call, while the
 * label, permission and action type only change when Main.loadCommands builds new objects. Helpers
 * parse title arguments, pick a StreamType and limit delivery to players on the sender's backend
 * server.
 */
package com.selnebex.alonsobungeecommands;

import java.util.ArrayList;
import java.util.List;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.ChatMessageType;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.Title;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class newCommand extends Command {
    
    private Main plugin;
    /**
     * command is the config key used to build every lookup path; name is the label the command is
     * registered under, and it fills {COMMAND} in error messages.
     */
    private String name,command,permission;
    private ActionType actionType;
    
    /**
     * The config key comes before the label in the argument list, matching the order in which Main
     * passes them.
     */
    public newCommand(Main instance,String command, String name,String permission,ActionType actionType) {
            super(name);
            this.plugin = instance;
            this.name = name;
            this.command = command;
            this.permission = permission;
            this.actionType = actionType;
            
    }
    
    public void execute(CommandSender sender, String[] args) {
        // Every action below needs a player, for its name or its server, so other senders get a
        // fixed refusal.
        if (!(sender instanceof ProxiedPlayer)) {
          sender.sendMessage(colorize("Console cannot perform this command!"));
          return;
        }
        ProxiedPlayer player = (ProxiedPlayer) sender;
        // This check runs before the permission check, so a player on a listed server gets the
        // disabled message even without the permission.
        if(plugin.config.getBoolean("Commands."+command+".Disabled-servers-feature") 
                && plugin.config.getStringList("Commands."+command+".Disabled-servers").contains(player.getServer().getInfo().getName())) {
            sender.sendMessage(colorize(plugin.config.getString("Commands."+command+".Disabled-servers-message")));
            return;
        }
        if(!permission.equalsIgnoreCase("none") && !player.hasPermission(permission)) {
            player.sendMessage(colorize(plugin.config.getString("Commands."+command+".No-permission-message")));
            return;
        }
        switch(actionType) {
            // {PLAYER} is replaced in each line of the Message list, and the lines are joined with
            // newlines; for example, ["&eHi {PLAYER}", "&7Welcome"] sent to Steve shows "Hi Steve"
            // and then "Welcome" in one message.
            case MESSAGE: {
                List<String> newlist = new ArrayList<>();
                for(String mess:plugin.config.getStringList("Commands."+command+".Message")) {
                    newlist.add(mess.replace("{PLAYER}", player.getName()));
                }
                player.sendMessage(colorize(String.join("\n", newlist)));
                break;
            }case CONSOLE: {
                // CONSOLE, GLOBAL, ACTION and TITLE all need arguments. When the message key is
                // missing, a built-in text naming that key is used, and {COMMAND} becomes the
                // label.
                if (args.length == 0) {
                    String notenough = plugin.config.getString("Commands." + command + ".Not-enough-arguments-message","&cMissing 'Commands."+command+".Not-enough-arguments-message' in config.yml");
                    player.sendMessage(colorize(notenough.replace("{COMMAND}",name)));
                    return;
                }
                // The player's own arguments form the console command, with {PLAYER} replaced; for
                // example, "/run say hi {PLAYER}" typed by Steve dispatches "say hi Steve" with
                // console rights.
                plugin.getProxy().getPluginManager().dispatchCommand(plugin.getProxy().getConsole(), String.join(" ", args).replace("{PLAYER}", player.getName()));
                break;
            }case COMMAND: {
                // The listed commands run as console one after another, in list order, and none of
                // the player's arguments are used.
                for(String commandtorun:plugin.config.getStringList("Commands."+command+".Commands")) {
                    String commandtorunreplaced = commandtorun.replace("{PLAYER}", player.getName());
                    plugin.getProxy().getPluginManager().dispatchCommand(plugin.getProxy().getConsole(), commandtorunreplaced);
                }
                break;
            }case GLOBAL: {
                if (args.length == 0) {
                    String notenough = plugin.config.getString("Commands." + command + ".Not-enough-arguments-message","&cMissing 'Commands."+command+".Not-enough-arguments-message' in config.yml");
                    player.sendMessage(colorize(notenough.replace("{COMMAND}",name)));
                    return;
                }
                // {PLAYER} and {SERVER} are replaced before {MESSAGE} is inserted, so placeholders
                // the player types stay literal. For example, "&7[{SERVER}] {PLAYER}: {MESSAGE}"
                // from Steve on lobby with args "hi all" gives "[lobby] Steve: hi all".
                String format = plugin.config.getString("Commands."+command+".Global").replace("{PLAYER}",player.getName()).replace("{SERVER}",player.getServer().getInfo().getName()).replace("{MESSAGE}", String.join(" ", args));
                switch(getStreamType(command)) {
                    case GLOBAL: {
                        plugin.getProxy().broadcast(colorize(format));
                        break;
                    }case SERVER: {
                        // Walks every proxy player and keeps those whose backend server name
                        // matches the sender's.
                        for(ProxiedPlayer connected: plugin.getProxy().getPlayers()) {
                            if(isSameServer(connected, player)) {
                                connected.sendMessage(colorize(format));
                            }
                        }
                        break;
                    }
                }
                break;
            }case ACTION: {
                if (args.length == 0) {
                    String notenough = plugin.config.getString("Commands." + command + ".Not-enough-arguments-message","&cMissing 'Commands."+command+".Not-enough-arguments-message' in config.yml");
                    player.sendMessage(colorize(notenough.replace("{COMMAND}",name)));
                    return;
                }
                // Builds " a b" and later drops the first character, which gives the arguments
                // joined by single spaces.
                StringBuilder stringBuilder = new StringBuilder();  
                for (String arg:args) {
                    stringBuilder.append(" ").append(arg);
                }
                switch(getStreamType(command)) {
                    case GLOBAL: {
                        for (ProxiedPlayer connected : plugin.getProxy().getPlayers()) {
                            // {PLAYER} is replaced per recipient, so each receiver sees their own
                            // name rather than the sender's.
                            connected.sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(colorize(stringBuilder.substring(1).replace("{PLAYER}", connected.getName()))));
                        }
                        break;
                    }case SERVER: {
                        for (ProxiedPlayer connected : plugin.getProxy().getPlayers()) {
                            if(isSameServer(connected, player)) {
                                connected.sendMessage(ChatMessageType.ACTION_BAR, new TextComponent(colorize(stringBuilder.substring(1).replace("{PLAYER}", connected.getName()))));
                            }
                        }
                        break;
                    }
                }
                break;
            }case TITLE: {
                if (args.length == 0) {
                    String notenough = plugin.config.getString("Commands." + command + ".Not-enough-arguments-message","&cMissing 'Commands."+command+".Not-enough-arguments-message' in config.yml");
                    player.sendMessage(colorize(notenough.replace("{COMMAND}",name)));
                    return;
                }
                // The arguments are rejoined with spaces and must look like t:'title'
                // s:'subtitle', for example /cmd t:'Hi {PLAYER}' s:'Welcome'.
                String finalstring = String.join(" ", args);
                if(!isValidFormat(finalstring)) {
                    String invalidformat = plugin.config.getString("Commands." + command + ".Invalid-arguments-message","&cMissing 'Commands."+command+".Invalid-arguments-message' in config.yml");
                    player.sendMessage(colorize(invalidformat.replace("{COMMAND}",name)));
                    return;
                }
                // One Title object is reused: title, subtitle and stay are set again before each
                // send, so each recipient gets their own {PLAYER} value.
                Title newtitle = plugin.getProxy().createTitle();
                String titlestring = colorize(getTitle(finalstring));
                String subtitlestring = colorize(getSubtitle(finalstring));
                // Stay-time defaults to 5 when the key is absent and is passed straight to
                // Title.stay.
                int time = plugin.config.getInt("Commands." + command + ".Stay-time",5);
                switch (getStreamType(command)) {
                    case GLOBAL: {
                            for (ProxiedPlayer connected : plugin.getProxy().getPlayers()) {
                                newtitle.title(new TextComponent(colorize(titlestring.replace("{PLAYER}", connected.getName()))));
                                newtitle.subTitle(new TextComponent(colorize(subtitlestring.replace("{PLAYER}", connected.getName()))));
                                newtitle.stay(time);
                                newtitle.send(connected);
                            }
                            break;
                        }
                    case SERVER: {
                            for (ProxiedPlayer connected : plugin.getProxy().getPlayers()) {
                               if(isSameServer(connected, player)) {
                                    newtitle.title(new TextComponent(colorize(titlestring.replace("{PLAYER}", connected.getName()))));
                                    newtitle.subTitle(new TextComponent(colorize(subtitlestring.replace("{PLAYER}", connected.getName()))));
                                    newtitle.stay(time);
                                    newtitle.send(connected);
                                }
                            }
                            break;
                        }
                    }
                    break;
            }
        }
    }

    // Each player has an own server connection, so compare the backend server names instead
    private boolean isSameServer(ProxiedPlayer connected, ProxiedPlayer player) {
        // A player whose getServer() is null is skipped instead of compared.
        return connected.getServer() != null
                && connected.getServer().getInfo().getName().equals(player.getServer().getInfo().getName());
    }
        
    /**
     * Strips the leading "t:'" and the trailing quote, then splits on "' s:'". For example,
     * "t:'Hi' s:'There'" becomes "Hi' s:'There", which splits into ["Hi","There"], so the title is
     * "Hi".
     */
    private String getTitle(String finalstring) {
        try {
            return finalstring.substring(3,finalstring.length()-1).split("' s:'")[0];
        }catch(ArrayIndexOutOfBoundsException e) {
            return " ";
        }
    }
        
    /**
     * Uses the same split as getTitle but takes index 1. For "t:'Hi' s:''" the split drops the
     * trailing empty part, so index 1 is missing and a single space is returned instead.
     */
    private String getSubtitle(String finalstring) {
        try {
            return finalstring.substring(3,finalstring.length()-1).split("' s:'")[1];
        }catch(ArrayIndexOutOfBoundsException e) {
            return " ";
        }
    }
        
    /**
     * The whole string must match, so text before t: or after the closing quote fails; "t:'a'
     * s:'b'" passes, while "t:a s:b" does not.
     */
    private boolean isValidFormat(String finalstring) {
        return finalstring.matches("t:'.*' s:'.*'");
    }
    
    private String colorize(String string) {
        return ChatColor.translateAlternateColorCodes('&',string);
    }
    
    /**
     * An unrecognised or wrongly cased Stream value falls back to SERVER, so output stays on the
     * sender's server unless GLOBAL is spelled exactly.
     */
    private StreamType getStreamType(String command) {
        try {
            return StreamType.valueOf(plugin.config.getString("Commands."+command+".Stream"));
        }catch(IllegalArgumentException e) {
            return StreamType.SERVER;
        }
    }
}
