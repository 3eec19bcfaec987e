/*
 * Toolbar commands. executeCommand maps each one except COMMAND_CLOSE to a game-centre item.
 */
package com.lenovo.lsf.lenovoid.userauth.method;

public enum UserAuthCommand {
    COMMAND_GIFT, COMMAND_FORUM, COMMAND_STRATEGY, COMMAND_VIP, COMMAND_MINE, COMMAND_CLOSE
}
