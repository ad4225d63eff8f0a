/*
 * Handles the reload command: it applies the configured disabled-servers and permission rules,
 * then reloads config.yml and re-registers every configured command so edits take effect without
 * restarting the proxy, replying with configured messages.
 */
package com.selnebex.alonsobungeecommands;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;
import net.md_5.bungee.api.connection.ProxiedPlayer;
import net.md_5.bungee.api.plugin.Command;

public class AbcreloadCommand extends Command {
    
    Main plugin;
    String permission;
    public AbcreloadCommand(Main instance, String name,String permission) {
        super(name);
        this.plugin = instance;
        this.permission = permission;
    }

    public void execute(CommandSender sender, String[] args) {
        if (sender instanceof ProxiedPlayer) {
            ProxiedPlayer player = (ProxiedPlayer) sender;
            // Only players are checked against the disabled-servers list; console senders go
            // straight to the permission check below.
            if(plugin.config.getBoolean("Plugin-commands.Reload-command.Disabled-servers-feature") 
                    && plugin.config.getStringList("Plugin-commands.Reload-command.Disabled-servers").contains(player.getServer().getInfo().getName())) {
                sender.sendMessage(colorize(plugin.config.getString("Plugin-commands.Reload-command.Disabled-servers-message")));
                return;
            }
            // A permission of "none", in any letter case, turns the check off for everyone.
            if(!permission.equalsIgnoreCase("none") && !player.hasPermission(permission)) {
                player.sendMessage(colorize(plugin.config.getString("Plugin-commands.Reload-command.No-permission-message")));
                return;
            }
            // The reload must come first, because loadCommands reads the new config and also
            // unregisters and replaces this very command object.
            plugin.reloadConfiguration();
            plugin.loadCommands();
            player.sendMessage(colorize(plugin.config.getString("Plugin-commands.Reload-command.Reloaded-message")));
        }else {
            if(!permission.equalsIgnoreCase("none") && !sender.hasPermission(permission)) {
                sender.sendMessage(colorize(plugin.config.getString("Plugin-commands.Reload-command.No-permission-message")));
                return;
            }
            plugin.reloadConfiguration();
            plugin.loadCommands();
            sender.sendMessage(colorize(plugin.config.getString("Plugin-commands.Reload-command.Reloaded-message")));
        }
    }
    /**
     * Turns '&' colour codes from config messages into real colour codes; for example, "&aDone"
     * shows as green "Done".
     */
    private String colorize(String string) {
        return ChatColor.translateAlternateColorCodes('&', string);
    }
}
