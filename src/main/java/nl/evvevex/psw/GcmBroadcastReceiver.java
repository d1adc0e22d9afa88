/*
 * Empty class marked deprecated; it declares no members or behavior.
 */
package nl.evvevex.psw;

@Deprecated
public class GcmBroadcastReceiver { }
