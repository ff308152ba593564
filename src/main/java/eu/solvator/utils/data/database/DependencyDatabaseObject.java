package eu.solvator.utils.data.database;

/**
 * Row that other rows may depend on; {@link DependencyObjectManager#removeDeleted} removes it once
 * it is deleted and no longer required.
 */
public abstract class DependencyDatabaseObject extends DatabaseObject {

    public abstract boolean isDeleted();

    public abstract boolean isRequired();
}
