/*
 * The two seats in a game; Game maps A to player_a and B to player_b.
 */
package nl.evvevex.psw.data.sqlite.models;

public enum PlayerType {
	A, B
}
