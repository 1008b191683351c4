/*
 * Holds layout data for one special level: a container count, per-container positions as Vector2
 * points, an assist type and position, and a popup id. The constructor stores each argument as
 * given, including the list reference.
 */
package com.zd.watersort.bean;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;

public class SpLevelPosition {
    public int id;
    public int containerNum;
    public ArrayList<Vector2> position;
    public int assistType;
    public Vector2 assistPosition;
    public int popupID;

    public SpLevelPosition(int id, int containerNum, ArrayList<Vector2> position, int assistType, Vector2 assistPosition,int popupID) {
        this.id = id;
        this.containerNum = containerNum;
        this.position = position;
        this.assistType = assistType;
        this.assistPosition = assistPosition;
        this.popupID=popupID;
    }
}
