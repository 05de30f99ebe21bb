/*
 * Plain holder for one game row: a numeric id, a name and two parameter strings, each set from its
 * own JSON field by the games list.
 */
package com.melsaria.administrator.jeudu24game.ListPeople;

/**
 * Holds the data for one game row.
 */
public class GameItem {

    private int ID;
    private String Name, Param1, Param2;

    public int getID() {
        return ID;
    }

    public void setID(int id) {
        ID = id;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getParam1() {
        return Param1;
    }

    public void setParam1(String param1) {
        this.Param1 = param1;
    }

    public String getParam2() {
        return Param2;
    }

    public void setParam2(String param2) {
        this.Param2 = param2;
    }
}
