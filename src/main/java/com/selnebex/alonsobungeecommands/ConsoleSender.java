/*
 * Wraps the proxy console so that plugin log lines get a colour chosen by ConsoleType and, except
 * for DEBUGFREE, an "[AlonsoBungeeCommands] " prefix.
 */
package com.selnebex.alonsobungeecommands;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.CommandSender;

public class ConsoleSender {
        
    /**
     * Main is used only to look up the proxy console once, at construction.
     */
    Main plugin;
    CommandSender consoleSender;
    public ConsoleSender(Main instance) {
        this.plugin = instance;
        this.consoleSender = plugin.getProxy().getConsole();
    }
        
    /**
     * INFO is yellow, GOOD is green, ERROR is red, and DEBUG and DEBUGFREE are light purple;
     * DEBUGFREE skips the prefix, and Main uses it for its banner lines.
     */
    public void sendMessage(ConsoleType type,String message) {
        switch(type) {
            case INFO:
                consoleSender.sendMessage(ChatColor.YELLOW + "[AlonsoBungeeCommands] " + message);
                break;
            case GOOD:
                consoleSender.sendMessage(ChatColor.GREEN + "[AlonsoBungeeCommands] " + message);
                break;
            case ERROR:
                consoleSender.sendMessage(ChatColor.RED + "[AlonsoBungeeCommands] " + message);
                break;
            case DEBUG:
                consoleSender.sendMessage(ChatColor.LIGHT_PURPLE + "[AlonsoBungeeCommands] " + message);
                break;
            case DEBUGFREE:
                consoleSender.sendMessage(ChatColor.LIGHT_PURPLE + message);
                break;
        }
    }
      
}
