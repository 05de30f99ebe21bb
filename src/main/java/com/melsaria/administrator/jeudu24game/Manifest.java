/*
 * Exposes the app's C2D_MESSAGE permission name as a string constant under Manifest.permission.
 */
package com.melsaria.administrator.jeudu24game;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.melsaria.administrator.jeudu24game.permission.C2D_MESSAGE";
    }
}
