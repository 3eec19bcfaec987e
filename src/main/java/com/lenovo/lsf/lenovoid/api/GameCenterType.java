/*
 * The five game center sections a GameCenterInfo entry can point to.
 */
package com.lenovo.lsf.lenovoid.api;

public enum GameCenterType {
    FORUM, GIFTPACKAGE, STRATEGY, VIP, MINE
}
