/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.CocosPlayGameModeEnum: try or full game mode.
 */
package com.chukong.cocosplay.tiny;

public enum CocosPlayGameModeEnum {
    TRY_FOR_2X(1), FULL_FOR_2X(2);

    private final int code;

    CocosPlayGameModeEnum(int code) {
        this.code = code;
    }

    /** The mode of a "game_mode" code, or null for an unknown code. */
    public static CocosPlayGameModeEnum from(int code) {
        for (CocosPlayGameModeEnum mode : values()) {
            if (mode.code == code) {
                return mode;
            }
        }
        return null;
    }
}
