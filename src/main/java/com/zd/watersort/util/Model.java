/*
 * Holds the saved game state in public static fields, shared by the whole program. This covers
 * progress per mode, chosen themes, coins and boosters, settings, flags, purchases and stats. init
 * must run first, since read and write both use the Preferences store it opens. read loads every
 * value with a default. write puts every value back under the same keys and flushes.
 */
package com.zd.watersort.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.zd.watersort.GameConfig;

public class Model {
    /**
     * Stays null until init is called.
     */
    public static Preferences preferences;
    public static int level;
    public static int splevel;
    /**
     * read overwrites this initial value with the stored one.
     */
    public static int dailyLevel = 0;
    public static int dailySmallLevel;
    public static String dailyDate;
    public static boolean isFirstDaily;
    public static int containerID;
    public static int colorID;
    public static int bgID;
    public static int coin;
    /**
     * These booster counts default to 2, 7 and 2 when nothing is stored yet.
     */
    public static int hints , undos, addContainers;
    //每天免费领取金币的时间戳
    public static long adCoinTime;
    /**
     * These three flags default to true when nothing is saved yet.
     */
    public static boolean isMainGameOver;
    public static boolean isSpGameOver;
    public static boolean isDailyGameOver;
    public static int dailyComplete;
    //设置
    public static boolean isVibration = false;
    public static boolean isSound;

    //游戏内购 以及各项成就
    public static boolean noads = false;
    public static boolean isFirstGetGem;
    /**
     * A 3 by 12 grid indexed by type and then number. It is created only in read, so read must
     * come before write.
     */
    public static boolean [][] havePurchased;
    public static long installTime ;
    public static int levelComplete;
    public static int flowersWatered ;
    public static int allLevelComplete;
    public static int firstTryWin=0;
    public static int bottlesSovled ;
    //是否好评应用
    public static boolean isClickRate = false;
    //是否显示过主题和每日挑战的规则
    public static boolean isShowedTheme = false;
    public static boolean isShowedDaily = false;


    public static void init(){
        // The store is named by GameConfig.DATA_NAME.
        preferences = Gdx.app.getPreferences(GameConfig.DATA_NAME);
    }

    public static void read(){
        isSound = preferences.getBoolean("isSound",true);
        isVibration = preferences.getBoolean("isVibration",false);
        level = preferences.getInteger("level",1);
        splevel = preferences.getInteger("splevel",1);
        dailyLevel = preferences.getInteger("dailyLevel",0);
        dailySmallLevel = preferences.getInteger("dailySmallLevel",1);
        dailyDate = preferences.getString("dailyDate", "");
        containerID = preferences.getInteger("containerID",0);
        colorID = preferences.getInteger("colorID",0);
        bgID = preferences.getInteger("bgID",0);
        coin = preferences.getInteger("coin",0);
        hints = preferences.getInteger("hints",2);
        undos = preferences.getInteger("undos",7);
        addContainers = preferences.getInteger("addContainers",2);
        adCoinTime = preferences.getLong("adCoinTime",0);
        isMainGameOver = preferences.getBoolean("isMainGameOver",true);
        isSpGameOver = preferences.getBoolean("isSpGameOver",true);
        isDailyGameOver = preferences.getBoolean("isDailyGameOver",true);
        isFirstDaily = preferences.getBoolean("isFirstDaily",true);
        isClickRate = preferences.getBoolean("isClickRate",false);
        isShowedTheme = preferences.getBoolean("isShowedTheme",false);
        isShowedDaily = preferences.getBoolean("isShowedDaily",false);
        isFirstGetGem =  preferences.getBoolean("isFirstGetGem",true);
        noads = preferences.getBoolean("noads",false);
        // Until the first write, each read returns the current time; once written, the install
        // time stays fixed.
        installTime =  preferences.getLong("installTime",System.currentTimeMillis());
        havePurchased = new boolean[3][12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j <12 ; j++) {
                // Each entry has its own key; for example, type 1, number 5 uses "type1_number5".
                havePurchased[i][j] =  preferences.getBoolean("type" + i + "_number" + j, false);
                // Slot 0 of each type is forced to true whatever was stored. write then saves that
                // true value back.
                if(j==0) {
                    havePurchased[i][j] = true;
                }
            }
        }
        allLevelComplete =  preferences.getInteger("allLevelComplete",0);
        bottlesSovled = preferences.getInteger("bottlesSovled",0);
        firstTryWin =   preferences.getInteger("firstTryWin",0);
        levelComplete = preferences.getInteger("levelComplete", 0);
        dailyComplete = preferences.getInteger("dailyComplete",0);
        flowersWatered = preferences.getInteger("flowersWatered",0);
    }

    /**
     * Saves every key that read loads, so values survive a restart.
     */
    public static void write(){
        preferences.putInteger("level",level);
        preferences.putInteger("splevel",splevel);
        preferences.putInteger("dailyLevel",dailyLevel);
        preferences.putInteger("dailySmallLevel",dailySmallLevel);
        preferences.putString("dailyDate",dailyDate);
        preferences.putInteger("containerID",containerID);
        preferences.putInteger("colorID",colorID);
        preferences.putInteger("bgID",bgID);
        preferences.putInteger("coin",coin);
        preferences.putInteger("hints",hints);
        preferences.putInteger("undos",undos);
        preferences.putInteger("addContainers",addContainers);
        preferences.putBoolean("isVibration",isVibration);
        preferences.putBoolean("isSound",isSound);
        preferences.putLong("adCoinTime",adCoinTime);
        preferences.putBoolean("isMainGameOver",isMainGameOver);
        preferences.putBoolean("isSpGameOver",isSpGameOver);
        preferences.putBoolean("isDailyGameOver",isDailyGameOver);
        preferences.putBoolean("isFirstDaily",isFirstDaily);
        preferences.putBoolean("isClickRate",isClickRate);
        preferences.putBoolean("isShowedTheme",isShowedTheme);
        preferences.putBoolean("isShowedDaily",isShowedDaily);
        preferences.putBoolean("noads",noads);
        preferences.putBoolean("isFirstGetGem",isFirstGetGem);
        preferences.putLong("installTime",installTime);

        // The loop bounds of 3 and 12 must match the array that read builds.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j <12; j++) {
                preferences.putBoolean("type"+i+"_number"+j, havePurchased[i][j]);
            }
        }
        preferences.putInteger("allLevelComplete",allLevelComplete);
        preferences.putInteger("bottlesSovled",bottlesSovled);
        preferences.putInteger("firstTryWin", firstTryWin);
        preferences.putInteger("levelComplete", levelComplete);
        preferences.putInteger("dailyComplete",dailyComplete);
        preferences.putInteger("flowersWatered",flowersWatered);
        // Values put into the store are not saved until flush runs.
        preferences.flush();
    }
}
