package nl.obrorex.comscore.event;

/**
 * The type of ComScore event.
 */
public enum ComScoreEventType
{
    /**
     * Passed unchanged to ComScoreService.sendEvent by ComScoreEventBuilderImpl.
     */
    START,
    VIEW,
    HIDDEN
}
