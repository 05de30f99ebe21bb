/*
 * Plain holder for one player row. Name, score and device id are all kept as strings, so the score
 * is never parsed here.
 */
package com.melsaria.administrator.jeudu24game.ListPeople;

/**
 * Holds the data for one player row.
 */
public class PeopleItem {

    private String Name, Score, DeviceID;

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getScore() {
        return Score;
    }

    public void setScore(String score) {
        this.Score = score;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        this.DeviceID = deviceID;
    }
}
