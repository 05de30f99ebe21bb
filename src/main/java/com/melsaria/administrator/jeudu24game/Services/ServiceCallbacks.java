/*
 * Lets a bound client react when the service sees its task removed.
 */
package com.melsaria.administrator.jeudu24game.Services;

public interface ServiceCallbacks {
    void onTaskRemoved();
}
