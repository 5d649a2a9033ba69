/*
 * A single registry shared through getInstance. List code adds a player under its list position.
 * Each pause or clear call tears down a chosen set of stored players by removing them from the map
 * and calling onDestory.
 */
package com.talririo.smartcall.widget;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The clip players of a message list, by list position. Only one plays at a time; players that
 * leave the screen are torn down, so scrolling back builds a fresh one.
 */
public class PlayerControl {
    private static final PlayerControl instance = new PlayerControl();
    public final Map<Integer, SmartPlayer> playMap = new ConcurrentHashMap<>();

    private PlayerControl() {
    }

    public static PlayerControl getInstance() {
        return instance;
    }

    public void addPlayer(int position, SmartPlayer player) {
        playMap.put(position, player);
    }

    /**
     * Stops every player except the one at exceptPos.
     */
    public void notifyPlayerPause(int exceptPos) {
        // Loops over a copy of the keys, because release removes entries from the map during the
        // loop.
        for (Integer pos : new ArrayList<>(playMap.keySet())) {
            if (pos != exceptPos) release(pos);
        }
    }

    /**
     * Stops the players outside the visible positions first..last.
     */
    public void pauseUnVisiblePlayer(int first, int last) {
        for (Integer pos : new ArrayList<>(playMap.keySet())) {
            // Both bounds stay: with first 3 and last 7, positions 2 and 8 are released and 3 to 7
            // keep their players.
            if (pos < first || pos > last) release(pos);
        }
    }

    public void clearPlayerList() {
        for (Integer pos : new ArrayList<>(playMap.keySet())) {
            release(pos);
        }
    }

    private void release(int pos) {
        // The entry is removed before onDestory runs, so a second release of the same position
        // finds nothing and does nothing.
        SmartPlayer player = playMap.remove(pos);
        if (player != null) player.onDestory();
    }
}
