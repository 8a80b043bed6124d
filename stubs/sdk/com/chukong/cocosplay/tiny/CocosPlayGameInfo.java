/*
 * Stand-in for the CocosPlay SDK's com.chukong.cocosplay.tiny.CocosPlayGameInfo: a game of the CocosPlay list.
 */
package com.chukong.cocosplay.tiny;

public class CocosPlayGameInfo {
    public String mGameKey;
    public String mPackageName;
    public String mGameName;
    public String mDownloadUrl;
    public CocosPlayGameModeEnum mGameMode;
    public String mGameVersion;
    public int mGameVersionCode;
    public String mIconLink;
    public String mDescription;
    public int mOrientation;
    public String mEngineVersion;
    public int mStar;
    public int mDuration;
}
