/*
 * Mutable static flags choosing the game; tests clear them all, then set the ones a case needs.
 */
package com.quameto.android.solitaires;

/** The game this build plays. Plain static flags, so that each game's branch can run.
 */
public class D {
    public static boolean klondikeGame = true;
    public static boolean spideretteGame;
    public static boolean spiderGame;
    public static boolean gladiatorGame;
    public static boolean pyramidGame;
}
