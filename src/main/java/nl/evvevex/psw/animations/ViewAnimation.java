/*
 * Common start and cancel contract implemented by both flash animations.
 */
package nl.evvevex.psw.animations;

public interface ViewAnimation {

    void start();

    void cancel();

}
