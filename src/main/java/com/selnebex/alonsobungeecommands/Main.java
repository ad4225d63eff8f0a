/*
 * Plugin entry point that owns the shared config and console logger used by both command classes.
 * On enable it builds the console logger first, since config setup logs through it. It then copies
 * the bundled default config.yml if none exists, loads it, registers commands from it, prints a
 * startup banner and starts metrics. Command objects read the public config field on every
 * execution, so reloadConfiguration changes their messages at once, while loadCommands must be
 * rerun to pick up new names, permissions or actions.
 */
package com.selnebex.alonsobungeecommands;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

import net.md_5.bungee.api.ChatColor;
import net.md_5.bungee.api.plugin.Plugin;
import net.md_5.bungee.config.Configuration;
import net.md_5.bungee.config.ConfigurationProvider;
import net.md_5.bungee.config.YamlConfiguration;

public class Main extends Plugin {
     
    public ConsoleSender console;
    private File configfile;
    public Configuration config;
    MetricsLite metrics;
    public String resourceID;
    AbcreloadCommand abcreloadCommand;
   
    public void onEnable() {
        console = new ConsoleSender(this);
        resourceID = "61001";
        setupConfigFiles();
        loadCommands();
        sendText();
        metrics = new MetricsLite(this);
    }
    
    /**
     * It first unregisters every command of this plugin so that a reload leaves no stale or
     * duplicate registrations. It then makes one newCommand per key under Commands; for example,
     * key "discord" with Name "dc" registers /dc. The reload command is registered last.
     */
    public void loadCommands() {
        this.getProxy().getPluginManager().unregisterCommands(this);
        for(String command:config.getSection("Commands").getKeys()) {
                newCommand configCommand = new newCommand(this,command,config.getString("Commands."+command+".Name"),config.getString("Commands."+command+".Permission"),getActionType(command));
                this.getProxy().getPluginManager().registerCommand(this,configCommand);
        }
        abcreloadCommand = new AbcreloadCommand(this,config.getString("Plugin-commands.Reload-command.Name"),config.getString("Plugin-commands.Reload-command.Permission"));
        this.getProxy().getPluginManager().registerCommand(this,abcreloadCommand);
    }
    
    public void onDisable() {
        console.sendMessage(ConsoleType.GOOD,"Plugin has been disabled");
    }
    
    /**
     * valueOf is exact and case-sensitive, so an Action such as "title" or "Broadcast" does not
     * match and the command falls back to MESSAGE.
     */
    private ActionType getActionType(String command) {
        try {
            return ActionType.valueOf(config.getString("Commands."+command+".Action"));
        }catch(IllegalArgumentException e) {
            return ActionType.MESSAGE;
        }
    }
    
    /**
     * These lines are sent as DEBUGFREE, so the ASCII art lines carry no prefix.
     */
    private void sendText() {
        console.sendMessage(ConsoleType.DEBUGFREE,"    _   _                  ___                         ___                              _    ");
        console.sendMessage(ConsoleType.DEBUGFREE,"   /_\\ | |___ _ _  ___ ___| _ )_  _ _ _  __ _ ___ ___ / __|___ _ __  _ __  __ _ _ _  __| |___");
        console.sendMessage(ConsoleType.DEBUGFREE,"  / _ \\| / _ \\ ' \\(_-</ _ \\ _ \\ || | ' \\/ _` / -_) -_) (__/ _ \\ '  \\| '  \\/ _` | ' \\/ _` (_-<");
        console.sendMessage(ConsoleType.DEBUGFREE," /_/ \\_\\_\\___/_||_/__/\\___/___/\\_,_|_||_\\__, \\___\\___|\\___\\___/_|_|_|_|_|_\\__,_|_||_\\__,_/__/");
        console.sendMessage(ConsoleType.DEBUGFREE,"                                        |___/                                                ");
        console.sendMessage(ConsoleType.DEBUGFREE,"");
        console.sendMessage(ConsoleType.DEBUGFREE,"     Running plugin "+getDescription().getName()+" v"+getDescription().getVersion());
        console.sendMessage(ConsoleType.DEBUGFREE,"     Server running "+getProxy().getName()+" version "+getProxy().getVersion());
        console.sendMessage(ConsoleType.DEBUGFREE,"     (Implementing API version "+getProxy().getVersion()+")");
        console.sendMessage(ConsoleType.DEBUGFREE,"");
    }
    
    
    /**
     * The default file is copied from the plugin jar only when config.yml is absent, so this
     * method does not overwrite edits the server owner has made.
     */
    private void setupConfigFiles() {
        File folder = new File(Main.this.getDataFolder(),"/");
        if (!folder.exists()) {
            boolean created = folder.mkdir();
            if (created) {
                console.sendMessage(ConsoleType.GOOD,"Creating datafolder!");
            }
        }
        this.configfile = new File(Main.this.getDataFolder(),"config.yml");
        if (!this.configfile.exists()) {
            try {
                // try-with-resources closes the jar resource stream even when the copy fails.
                try (InputStream in = Main.this.getResourceAsStream("config.yml")) {
                    Files.copy(in, this.configfile.toPath());
                    console.sendMessage(ConsoleType.GOOD,"Generating config.yml");
                } 
            }
            catch (IOException e) {
                console.sendMessage(ConsoleType.ERROR,"Error generating config.yml");
            }
        }
        reloadConfiguration();
    }
    
    private String colorize(String string) {
        return ChatColor.translateAlternateColorCodes('&',string);
    }
    
    /**
     * On a read error the field keeps whatever Configuration was loaded before, and the error is
     * only logged.
     */
    public void reloadConfiguration() {
        try {
            config = ConfigurationProvider.getProvider(YamlConfiguration.class).load(this.configfile);
        } 
        catch (IOException e) {
            console.sendMessage(ConsoleType.ERROR,"Error loading config.yml");
        }
    }
    
    private void addNewChanges() {
        saveConfiguration();
    }
    
    /**
     * Writes the in-memory config back over config.yml, logging an error instead of throwing if
     * that fails.
     */
    private void saveConfiguration() {
        try {
            ConfigurationProvider.getProvider(YamlConfiguration.class).save(this.config,this.configfile);
        }catch (IOException e) {
            console.sendMessage(ConsoleType.ERROR,"Error saving config.yml");
        }
    }
}
