/*
 * Implements the whole ORMLite Dao interface by forwarding each call to the DAO given at
 * construction, returning its result and letting its exceptions pass unchanged. Subclasses
 * override single methods to add work before or after the forwarded call and inherit plain
 * delegation for the rest. The wrapper keeps no state of its own besides the wrapped DAO, so
 * caches, observers, iterators and thread connections all live in that DAO.
 */
package eu.solvator.utils.data.database;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.CloseableWrappedIterable;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DatabaseResultsMapper;
import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.ObjectCache;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RawRowObjectMapper;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.GenericRowMapper;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.support.DatabaseConnection;
import com.j256.ormlite.support.DatabaseResults;
import com.j256.ormlite.table.ObjectFactory;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * DAO that passes every call to the wrapped ORMLite DAO; subclasses add behaviour around it.
 */
public class DatabaseBaseDao<T, ID> implements Dao<T, ID> {

    /**
     * Protected so subclasses can call the wrapped DAO directly, which skips their own overrides
     * of the same method.
     */
    protected final Dao<T, ID> dao;

    /**
     * No null check: a null DAO fails only at the first forwarded call, with a
     * NullPointerException.
     */
    public DatabaseBaseDao(Dao<T, ID> dao) {
        this.dao = dao;
    }

/**
 * Returns whatever the wrapped DAO returns, including null when no row has the id; nothing is
 * cached here.
 */
@Override
    public T queryForId(ID id) throws SQLException {
        return dao.queryForId(id);
    }

    @Override
    public T queryForFirst(PreparedQuery<T> preparedQuery) throws SQLException {
        return dao.queryForFirst(preparedQuery);
    }

    /**
     * Loads every row into one list through the wrapped DAO; no copy or filter is added.
     */
    @Override
    public List<T> queryForAll() throws SQLException {
        return dao.queryForAll();
    }

    /**
     * Field name and value go through unchanged; the wrapped DAO builds the equality query.
     */
    @Override
    public List<T> queryForEq(String fieldName, Object value) throws SQLException {
        return dao.queryForEq(fieldName, value);
    }

    @Override
    public List<T> queryForMatching(T data) throws SQLException {
        return dao.queryForMatching(data);
    }

    @Override
    public List<T> queryForMatchingArgs(T data) throws SQLException {
        return dao.queryForMatchingArgs(data);
    }

    @Override
    public List<T> queryForFieldValues(Map<String, Object> fieldValues) throws SQLException {
        return dao.queryForFieldValues(fieldValues);
    }

    @Override
    public List<T> queryForFieldValuesArgs(Map<String, Object> fieldValues) throws SQLException {
        return dao.queryForFieldValuesArgs(fieldValues);
    }

    @Override
    public T queryForSameId(T data) throws SQLException {
        return dao.queryForSameId(data);
    }

    /**
     * The builder is created by the wrapped DAO, not this wrapper, so statements it prepares are
     * tied to the wrapped DAO.
     */
    @Override
    public QueryBuilder<T, ID> queryBuilder() {
        return dao.queryBuilder();
    }

    @Override
    public UpdateBuilder<T, ID> updateBuilder() {
        return dao.updateBuilder();
    }

    @Override
    public DeleteBuilder<T, ID> deleteBuilder() {
        return dao.deleteBuilder();
    }

    /**
     * Runs a statement prepared elsewhere, for example by queryBuilder above, and returns the
     * matched rows.
     */
    @Override
    public List<T> query(PreparedQuery<T> preparedQuery) throws SQLException {
        return dao.query(preparedQuery);
    }

    /**
     * This class adds nothing around writes; a subclass that must react to inserts overrides both
     * create forms.
     */
    @Override
    public int create(T data) throws SQLException {
        return dao.create(data);
    }

    @Override
    public int create(Collection<T> datas) throws SQLException {
        return dao.create(datas);
    }

    @Override
    public T createIfNotExists(T data) throws SQLException {
        return dao.createIfNotExists(data);
    }

    /**
     * The status says whether the wrapped DAO inserted or updated the row; it is returned as is.
     */
    @Override
    public Dao.CreateOrUpdateStatus createOrUpdate(T data) throws SQLException {
        return dao.createOrUpdate(data);
    }

    /**
     * Update, updateId and the prepared update forward alike, so a subclass that watches changes
     * has to override all three.
     */
    @Override
    public int update(T data) throws SQLException {
        return dao.update(data);
    }

    @Override
    public int updateId(T data, ID newId) throws SQLException {
        return dao.updateId(data, newId);
    }

    @Override
    public int update(PreparedUpdate<T> preparedUpdate) throws SQLException {
        return dao.update(preparedUpdate);
    }

    /**
     * Reloads the fields of data in place from its stored row and returns the row count given by
     * the wrapped DAO.
     */
    @Override
    public int refresh(T data) throws SQLException {
        return dao.refresh(data);
    }

    /**
     * Each delete form, whether by object, id, collection or prepared statement, forwards on its
     * own, so overriding one leaves the others as plain delegation.
     */
    @Override
    public int delete(T data) throws SQLException {
        return dao.delete(data);
    }

    @Override
    public int deleteById(ID id) throws SQLException {
        return dao.deleteById(id);
    }

    @Override
    public int delete(Collection<T> datas) throws SQLException {
        return dao.delete(datas);
    }

    @Override
    public int deleteIds(Collection<ID> ids) throws SQLException {
        return dao.deleteIds(ids);
    }

    @Override
    public int delete(PreparedDelete<T> preparedDelete) throws SQLException {
        return dao.delete(preparedDelete);
    }

    /**
     * Iterators keep database resources until closed; closeLastIterator forwards to the same DAO,
     * so it closes the last one opened here.
     */
    @Override
    public CloseableIterator<T> iterator() {
        return dao.iterator();
    }

    @Override
    public CloseableIterator<T> iterator(int resultFlags) {
        return dao.iterator(resultFlags);
    }

    @Override
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery) throws SQLException {
        return dao.iterator(preparedQuery);
    }

    @Override
    public CloseableIterator<T> iterator(PreparedQuery<T> preparedQuery, int resultFlags) throws SQLException {
        return dao.iterator(preparedQuery, resultFlags);
    }

    /**
     * The iterable is made by the wrapped DAO and must be closed by the caller like the iterators
     * above.
     */
    @Override
    public CloseableWrappedIterable<T> getWrappedIterable() {
        return dao.getWrappedIterable();
    }

    @Override
    public CloseableWrappedIterable<T> getWrappedIterable(PreparedQuery<T> preparedQuery) {
        return dao.getWrappedIterable(preparedQuery);
    }

    @Override
    public void closeLastIterator() throws IOException {
        dao.closeLastIterator();
    }

    /**
     * Raw statements and their arguments reach the wrapped DAO unchanged and skip any write
     * override a subclass adds, unless it overrides these too.
     */
    @Override
    public GenericRawResults<String[]> queryRaw(String statement, String... arguments) throws SQLException {
        return dao.queryRaw(statement, arguments);
    }

    @Override
    public <UO> GenericRawResults<UO> queryRaw(String statement, RawRowMapper<UO> mapper, String... arguments) throws SQLException {
        return dao.queryRaw(statement, mapper, arguments);
    }

    @Override
    public <UO> GenericRawResults<UO> queryRaw(String statement, DataType[] columnTypes, RawRowObjectMapper<UO> mapper, String... arguments) throws SQLException {
        return dao.queryRaw(statement, columnTypes, mapper, arguments);
    }

    @Override
    public GenericRawResults<Object[]> queryRaw(String statement, DataType[] columnTypes, String... arguments) throws SQLException {
        return dao.queryRaw(statement, columnTypes, arguments);
    }

    @Override
    public <UO> GenericRawResults<UO> queryRaw(String statement, DatabaseResultsMapper<UO> mapper, String... arguments) throws SQLException {
        return dao.queryRaw(statement, mapper, arguments);
    }

    /**
     * Returns the single number the wrapped DAO reads from the statement's result.
     */
    @Override
    public long queryRawValue(String statement, String... arguments) throws SQLException {
        return dao.queryRawValue(statement, arguments);
    }

    @Override
    public int executeRaw(String statement, String... arguments) throws SQLException {
        return dao.executeRaw(statement, arguments);
    }

    @Override
    public int executeRawNoArgs(String statement) throws SQLException {
        return dao.executeRawNoArgs(statement);
    }

    @Override
    public int updateRaw(String statement, String... arguments) throws SQLException {
        return dao.updateRaw(statement, arguments);
    }

    /**
     * Runs the callable through the wrapped DAO; calls the callable makes on this wrapper still go
     * through subclass overrides.
     */
    @Override
    public <CT> CT callBatchTasks(Callable<CT> callable) throws Exception {
        return dao.callBatchTasks(callable);
    }

    @Override
    public String objectToString(T data) {
        return dao.objectToString(data);
    }

    @Override
    public boolean objectsEqual(T data1, T data2) throws SQLException {
        return dao.objectsEqual(data1, data2);
    }

    /**
     * Reads the id from the object through the wrapped DAO; the object is not written.
     */
    @Override
    public ID extractId(T data) throws SQLException {
        return dao.extractId(data);
    }

    /**
     * Reports the wrapped DAO's class, which DatabaseBase passes in when it builds the DAO.
     */
    @Override
    public Class<T> getDataClass() {
        return dao.getDataClass();
    }

    @Override
    public FieldType findForeignFieldType(Class<?> clazz) {
        return dao.findForeignFieldType(clazz);
    }

    @Override
    public boolean isUpdatable() {
        return dao.isUpdatable();
    }

    @Override
    public boolean isTableExists() throws SQLException {
        return dao.isTableExists();
    }

    /**
     * Counts come straight from the wrapped DAO, so rows written through it directly are counted
     * too.
     */
    @Override
    public long countOf() throws SQLException {
        return dao.countOf();
    }

    @Override
    public long countOf(PreparedQuery<T> preparedQuery) throws SQLException {
        return dao.countOf(preparedQuery);
    }

    @Override
    public void assignEmptyForeignCollection(T data, String fieldName) throws SQLException {
        dao.assignEmptyForeignCollection(data, fieldName);
    }

    @Override
    public <FT> ForeignCollection<FT> getEmptyForeignCollection(String fieldName) throws SQLException {
        return dao.getEmptyForeignCollection(fieldName);
    }

    /**
     * Cache settings change the wrapped DAO itself, so every holder of that DAO sees the change.
     */
    @Override
    public void setObjectCache(boolean enabled) throws SQLException {
        dao.setObjectCache(enabled);
    }

    @Override
    public void setObjectCache(ObjectCache objectCache) throws SQLException {
        dao.setObjectCache(objectCache);
    }

    @Override
    public ObjectCache getObjectCache() {
        return dao.getObjectCache();
    }

    @Override
    public void clearObjectCache() {
        dao.clearObjectCache();
    }

    /**
     * Maps one result row with the wrapped DAO's own row mapping.
     */
    @Override
    public T mapSelectStarRow(DatabaseResults results) throws SQLException {
        return dao.mapSelectStarRow(results);
    }

    @Override
    public GenericRowMapper<T> getSelectStarRowMapper() throws SQLException {
        return dao.getSelectStarRowMapper();
    }

    @Override
    public RawRowMapper<T> getRawRowMapper() {
        return dao.getRawRowMapper();
    }

    @Override
    public boolean idExists(ID id) throws SQLException {
        return dao.idExists(id);
    }

    /**
     * Must be paired with endThreadConnection; both forward to the wrapped DAO, so the connection
     * is taken and released on the same source.
     */
    @Override
    public DatabaseConnection startThreadConnection() throws SQLException {
        return dao.startThreadConnection();
    }

    @Override
    public void endThreadConnection(DatabaseConnection connection) throws SQLException {
        dao.endThreadConnection(connection);
    }

    @Override
    public void setAutoCommit(DatabaseConnection connection, boolean autoCommit) throws SQLException {
        dao.setAutoCommit(connection, autoCommit);
    }

    @Override
    public boolean isAutoCommit(DatabaseConnection connection) throws SQLException {
        return dao.isAutoCommit(connection);
    }

    /**
     * Commit and rollBack act on the connection passed in, which should come from
     * startThreadConnection above.
     */
    @Override
    public void commit(DatabaseConnection connection) throws SQLException {
        dao.commit(connection);
    }

    @Override
    public void rollBack(DatabaseConnection connection) throws SQLException {
        dao.rollBack(connection);
    }

    @Override
    public ConnectionSource getConnectionSource() {
        return dao.getConnectionSource();
    }

    @Override
    public void setObjectFactory(ObjectFactory<T> objectFactory) {
        dao.setObjectFactory(objectFactory);
    }

    /**
     * Observers are added to the wrapped DAO, so they see changes made through it and through this
     * wrapper alike.
     */
    @Override
    public void registerObserver(Dao.DaoObserver observer) {
        dao.registerObserver(observer);
    }

    @Override
    public void unregisterObserver(Dao.DaoObserver observer) {
        dao.unregisterObserver(observer);
    }

    /**
     * The table name is the wrapped DAO's, which sets it from the data class.
     */
    @Override
    public String getTableName() {
        return dao.getTableName();
    }

    /**
     * Forwards the notice to the wrapped DAO's observers; a subclass's own notification is not
     * triggered by this call.
     */
    @Override
    public void notifyChanges() {
        dao.notifyChanges();
    }

    /**
     * Same closing rule as iterator above: the caller must close what it gets.
     */
    @Override
    public CloseableIterator<T> closeableIterator() {
        return dao.closeableIterator();
    }
}
