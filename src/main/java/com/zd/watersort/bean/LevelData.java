package com.zd.watersort.bean;

import java.util.LinkedList;

/**
 * One level as loaded from JSON; type minus one indexes the position list.
 */
public class LevelData {

    public LinkedList<Container> containers;

    public String levelVersion = "";
    /**
     * Level ID
     */
    public String id;
    /**
     * Container quantity
     */
    public int containerNum;
    /**
     * Level type
     */
    public int type;
    /**
     * If isUseAddContainer is true, it provides an assist bottle
     */
    public  boolean isUseAddContainer;

    /**
     * Index of the assist bottle
     */
    public int assistContainerID;

    public LinkedList<PourStep> pourSteps;

    /**
     * game tips
     */
    public LinkedList<ColorBlock> hints;

    /**
     * pourSteps is not created here and stays null until it is set.
     */
    public LevelData() {
        containers = new LinkedList<>();
        hints = new LinkedList<>();
    }

    public LevelData(String id, int containerNum, int type, LinkedList<Container> containers, LinkedList<ColorBlock> hints) {
        this.id = id;
        this.containerNum = containerNum;
        this.type = type;
        this.containers = containers;
        this.hints = hints;
    }
}
