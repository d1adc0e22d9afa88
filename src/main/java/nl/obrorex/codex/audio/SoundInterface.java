package nl.obrorex.codex.audio;

/**
 * Plays sounds given by a resource and controls them through the identifier play() returns.
 */
public interface SoundInterface<ResourceType, IdentifierType, PlayBuilderType> {
    IdentifierType play(ResourceType resource);

    PlayBuilderType playBuilder(ResourceType resource);

    void pause(IdentifierType identifier);

    void resume(IdentifierType identifier);

    void stop(IdentifierType identifier);
}
