/*
 * Click action for one toolbar button. When run, it first has the manager refresh that item's
 * icon, if an item type is set, and then passes the command, if any, to the UserAuthManager2
 * singleton to execute.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import com.lenovo.lsf.lenovoid.api.GameCenterType;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthCommand;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;

class ItemClickTask implements Runnable {

    final ToolBarManager manager;
    GameCenterType itemType;
    UserAuthCommand command;

    public ItemClickTask(ToolBarManager gameToolManager, UserAuthCommand command,
                         GameCenterType itemType) {
        manager = gameToolManager;
        this.command = command;
        this.itemType = itemType;
    }

    @Override
    public void run() {
        // The type is null for the close button, so that task only runs its command.
        if (itemType != null) {
            ToolBarManager.dispatchItemClick(manager, itemType);
        }
        if (command != null) {
            UserAuthManager2.getInstance().executeCommand(command);
        }

    }
}
