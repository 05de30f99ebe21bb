/*
 * Holds the data for one session row as plain fields with getters and setters, with no checks or
 * conversion. SessionListAdapter reads one item per list position. The text fields fill TextViews
 * and the two color ints set a background and a text color. The image id goes to setImageResource,
 * and the unread flag picks the mail icon.
 */
package com.melsaria.administrator.jeudu24game.ListPeople;

public class SessionItem {

    private String ID_Player, Name, Score, Status, Active, Position;
    private int ID_Game, ColorPlayer, statusColorPlayer, onlineStatusImgID;
    /**
     * Boxed and null until setUnReadMessage is called; SessionListAdapter unboxes it in an if, so
     * every item must have it set before its row is drawn.
     */
    private Boolean unReadMessage;

    public String getID_Player() {
        return ID_Player;
    }

    public void setID_Player(String id__Player) {
        ID_Player = id__Player;
    }

    public int getID_Game() {
        return ID_Game;
    }

    public void setID_Game(int id_Game) {
        ID_Game = id_Game;
    }

    public String getScore(){
        return Score;
    }

    public void setScore(String score){
        this.Score = score;
    }

    public String getStatus() {
        return Status;
    }

    public void setStatus(String status) {
        this.Status = status;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        this.Name = name;
    }

    public String getActive() {
        return Active;
    }

    public void setActive(String active) {
        this.Active = active;
    }

    public String getPosition() {
        return Position;
    }

    public void setPosition(String position) {
        this.Position = position;
    }

    /**
     * Backed by ColorPlayer; the adapter uses it as a packed ARGB color, where the default 0 is
     * fully transparent.
     */
    public int getColor() {
        return ColorPlayer;
    }

    public void setColor(int colorPlayer) {
        this.ColorPlayer = colorPlayer;
    }

    public int getStatusColor() {
        return statusColorPlayer;
    }

    public void setStatusColor(int statusColorPlayer) {
        this.statusColorPlayer = statusColorPlayer;
    }

    public int getOnlineStatusImgID() {
        return onlineStatusImgID;
    }

    public void setOnlineStatusImgID(int onlineStatusImgID) {
        this.onlineStatusImgID = onlineStatusImgID;
    }

    public Boolean getUnReadMessage() {
        return unReadMessage;
    }

    public void setUnReadMessage(Boolean unReadMessage) {
        this.unReadMessage = unReadMessage;
    }
}
