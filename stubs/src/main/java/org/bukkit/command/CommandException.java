// Stand-in for the Paper API's CommandException.
package org.bukkit.command;

public class CommandException extends RuntimeException {

    public CommandException(String message) {
        super(message);
    }
}
