package com.dalnevia.data;

import java.util.UUID;

/**
 * Base of every model kept in the InMemoryDataStore, which stores and indexes entities by their
 * UUID. The UUID is created on first use rather than in a field initialiser, because Gson builds
 * models without a no-argument constructor without running initialisers; it is not serialised.
 */
public abstract class Entity {

    private transient UUID uuid;

    /**
     * True when the entity holds every value it needs; the store skips entities that fail it.
     */
    public abstract boolean assertIntegrity();

    /**
     * The UUID is random for each instance and, being transient, is new after every
     * deserialisation, so it does not identify an entity across loads.
     */
    public UUID getUuid() {
        if (uuid == null) {
            uuid = UUID.randomUUID();
        }
        return uuid;
    }
}
