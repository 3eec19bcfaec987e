/*
 * Supplies the toolbar's contents. onCreateToolBar adds six items: gift, forum, strategy, VIP,
 * mine and close. Each item is a left and a right ToolBarButton that share an id, icon, title and
 * a same-valued click action. For every item except close, the icon is the update variant when
 * UserAuthManager2 reports an update for its GameCenterType. Each click task carries both the
 * matching command and the type, so a click can refresh the icon and then run the command. The
 * other callbacks approve preparation, do nothing on close and return false for item selection.
 */
package com.lenovo.lsf.lenovoid.toolbar;

import android.graphics.drawable.Drawable;

import com.lenovo.lsf.lenovoid.api.GameCenterType;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthCommand;
import com.lenovo.lsf.lenovoid.userauth.method.UserAuthManager2;
import com.lenovo.lsf.lenovoid.utility.LogUtil;
import com.lenovo.lsf.lenovoid.utility.ResourceUtil;

/**
 * Created by the manager while it builds the toolbar; it keeps no state besides the manager, whose
 * context every resource lookup here uses.
 */
class ToolBarCallback implements ToolBar.CallBack {
    final ToolBarManager manager;

    ToolBarCallback(ToolBarManager gameToolManager) {
        manager = gameToolManager;
    }

    @Override
    public boolean onCreateToolBar(ToolBar toolBarView) {
        // Called through the manager's notifyCreateToolBar, before the manager removes the
        // disabled items by id.
        LogUtil.i("FloatWindowCtrl","=onCreateToolBar 创建toolBar并添加item 设置点击事件");
        //Gift
        Drawable giftIcon;
        // The update state is read only once, at creation; later icon changes after clicks come
        // from the manager's handleItemClick.
        if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.GIFTPACKAGE)) {
            giftIcon = ToolbarResources.getGiftUpdateIcon(manager.context);
        } else {
            giftIcon = ToolbarResources.getGiftIcon(manager.context);
        }
        // The two buttons of a pair are passed to addItem as left then right, and both use the
        // same Drawable instance.
        ToolBarButton giftLeft = new ToolBarButton(manager.context);
        // Both buttons get the same id from ToolbarResources; the manager later reaches the item
        // by this id through removeItem and setItemIcon.
        giftLeft.setId(ToolbarResources.getGiftId(manager.context))
                .setIcon(giftIcon)
                .setTitleRes(ResourceUtil.getStringId(manager.context,
                        "com_lenovo_toolbar_label_gift"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_GIFT, GameCenterType.GIFTPACKAGE
                ));
        ToolBarButton giftRight = new ToolBarButton(manager.context);
        giftRight.setId(ToolbarResources.getGiftId(manager.context))
                .setIcon(giftIcon)
                .setTitleRes(ResourceUtil.getStringId(manager.context,
                        "com_lenovo_toolbar_label_gift"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_GIFT, GameCenterType.GIFTPACKAGE
                ));
        // Items are added in the order gift, forum, strategy, VIP, mine, close.
        toolBarView.addItem(giftLeft, giftRight);
        //Forum
        Drawable forumIcon;
        // Forum repeats the gift pattern: the update icon is used only while an update is reported
        // for its type.
        if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.FORUM)) {
            forumIcon = ToolbarResources.getForumUpdateIcon(manager.context);
        } else {
            forumIcon = ToolbarResources.getForumIcon(manager.context);
        }
        // Each button gets its own ItemClickTask instance, though the two tasks of a pair have the
        // same command and type.
        ToolBarButton forumLeft = new ToolBarButton(manager.context);
        forumLeft.setId(ToolbarResources.getForumId(manager.context))
                .setIcon(forumIcon)
                .setTitleRes(ResourceUtil.getStringId(manager.context,
                        "com_lenovo_toolbar_label_forum"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_FORUM, GameCenterType.FORUM
                ));
        ToolBarButton forumRight = new ToolBarButton(manager.context);
        forumRight.setId(ToolbarResources.getForumId(manager.context))
                .setIcon(forumIcon)
                .setTitleRes(ResourceUtil.getStringId(manager.context,
                        "com_lenovo_toolbar_label_forum"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_FORUM, GameCenterType.FORUM
                ));
        toolBarView.addItem(forumLeft, forumRight);
        //Strategy
        Drawable strategyIcon;
        // Strategy follows the same icon choice, keyed on GameCenterType.STRATEGY.
        if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.STRATEGY)) {
            strategyIcon = ToolbarResources.getStrategyUpdateIcon(manager.context);
        } else {
            strategyIcon = ToolbarResources.getStrategyIcon(manager.context);
        }
        ToolBarButton strategyLeft = new ToolBarButton(manager.context);
        strategyLeft.setId(ToolbarResources.getStrategyId(manager.context))
                .setIcon(strategyIcon)
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_label_strategy"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_STRATEGY, GameCenterType.STRATEGY
                ));
        ToolBarButton strategyRight = new ToolBarButton(manager.context);
        strategyRight.setId(ToolbarResources.getStrategyId(manager.context))
                .setIcon(strategyIcon)
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_label_strategy"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_STRATEGY, GameCenterType.STRATEGY
                ));
        toolBarView.addItem(strategyLeft, strategyRight);
        //VIP
        Drawable vipIcon;
        // VIP follows the same icon choice, keyed on GameCenterType.VIP.
        if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.VIP)) {
            vipIcon = ToolbarResources.getVipUpdateIcon(manager.context);
        } else {
            vipIcon = ToolbarResources.getVipIcon(manager.context);
        }
        ToolBarButton vipLeft = new ToolBarButton(manager.context);
        vipLeft.setId(ToolbarResources.getVipId(manager.context))
                .setIcon(vipIcon)
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_label_vip"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_VIP, GameCenterType.VIP
                ));
        ToolBarButton vipRight = new ToolBarButton(manager.context);
        vipRight.setId(ToolbarResources.getVipId(manager.context))
                .setIcon(vipIcon)
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_label_vip"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_VIP, GameCenterType.VIP
                ));
        toolBarView.addItem(vipLeft, vipRight);
        //Mine
        Drawable mineIcon;
        // The mine item's icon follows the same rule, keyed on GameCenterType.MINE.
        if (UserAuthManager2.getInstance().hasUpdate(GameCenterType.MINE)) {
            mineIcon = ToolbarResources.getMineUpdateIcon(manager.context);
        } else {
            mineIcon = ToolbarResources.getMineIcon(manager.context);
        }
        ToolBarButton personalLeft = new ToolBarButton(manager.context);
        personalLeft.setId(ToolbarResources.getMineId(manager.context))
                .setIcon(mineIcon)
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_label_mine"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_MINE, GameCenterType.MINE
                ));
        ToolBarButton personalRight = new ToolBarButton(manager.context);
        personalRight.setId(ToolbarResources.getMineId(manager.context))
                .setIcon(mineIcon)
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_label_mine"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_MINE, GameCenterType.MINE
                ));
        toolBarView.addItem(personalLeft, personalRight);
        //Close
        ToolBarButton closeLeft = new ToolBarButton(manager.context);
        // Its title comes from the string resource named com_lenovo_toolbar_id_close, not from a
        // label_ name like the items above.
        closeLeft.setId(ToolbarResources.getCloseId(manager.context))
                .setIcon(ToolbarResources.getCloseIcon(manager.context))
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_id_close"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_CLOSE, null
                ));
        ToolBarButton closeRight = new ToolBarButton(manager.context);
        closeRight.setId(ToolbarResources.getCloseId(manager.context))
                .setIcon(ToolbarResources.getCloseIcon(manager.context))
                .setTitleRes(
                        ResourceUtil.getStringId(manager.context,
                                "com_lenovo_toolbar_id_close"))
                .setClickAction(new ItemClickTask(
                        manager, UserAuthCommand.COMMAND_CLOSE, null
                ));
        toolBarView.addItem(closeLeft, closeRight);
        // Reports that the toolbar was filled; notifyCreateToolBar ignores the returned value.
        return true;
    }

    @Override
    public boolean onPrepareToolBar(ToolBar toolBar) {
        // Approves preparation without changing any items.
        return true;
    }

    @Override
    public void onToolBarClosed(ToolBar toolBar) {
    }

    @Override
    public boolean onToolBarItemSelected(ToolBarItem item, ToolBarItem otherItem) {
        // Returns false for every selection; click behavior lives in the ItemClickTask set on each
        // button.
        return false;
    }
}
