package eu.solvator.utils.data.database;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * Base entity with a generated id; serializable so rows can travel in intents.
 */
public abstract class DatabaseObject implements Serializable {

    @DatabaseField(generatedId = true)
    private Long id;

    public Long getId() {
        return id;
    }
}
