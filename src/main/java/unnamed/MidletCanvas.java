/*
 * Makes the abstract InputCanvas instantiable; GameMidlet.startApp creates one full-screen as the
 * game's canvas.
 */
package unnamed;

final class MidletCanvas extends InputCanvas {
}
