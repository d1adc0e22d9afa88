package nl.evvevex.psw.utils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;

import nl.obrorex.poetry.database.DatabaseHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DaoUtils
{
	private static final Logger sLogger = LoggerFactory.getLogger(DaoUtils.class);
	private static final String sDefaultIdColumnName = "_id";

	public static <T, ID> int deleteAllExceptIds(final DatabaseHelper helper, final Class<T> clazz, final ID[] ids)
	{
		return DaoUtils.deleteAllExceptIds(helper, clazz, DaoUtils.sDefaultIdColumnName, ids);
	}

	public static <T, ID> int deleteAllExceptIds(final DatabaseHelper helper, final Class<T> clazz, final String idColumn, final ID[] ids)
	{
		int numDeletedIds = 0;

		try
		{
			final Dao<T, ID> dao = helper.getDao(clazz);
			final DeleteBuilder<T, ID> deleteBuilder = dao.deleteBuilder();
			deleteBuilder.where().notIn(idColumn, (Object[]) ids);
			numDeletedIds = deleteBuilder.delete();
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}

		return numDeletedIds;
	}

	/**
	 * Updates the attribute <code>fieldName</code> in all records where the original value was <code>oldValue</code> to the new value <code>newValue</code>.
	 * Equivalent to:
	 * <p/>
	 * <p>
	 * <pre>
	 * UPDATE table_name_of_clazz SET <code>fieldName</code> = <code>newValue</code> WHERE <code>fieldName</code> = <code>oldValue</code>;
	 * </pre>
	 * </p>
	 * <p>
	 *
	 * @param helper    an instance of DatabaseHelper
	 * @param clazz     the class of the database-model
	 * @param fieldName column/field of the attribute to update
	 * @param oldValue  the original value
	 * @param newValue  the new value to set
	 * @param <Type>    the database-model type to change
	 * @param <ID>      the id-type of the database-model
	 * @param <Attribute> the type of the attribute value
	 * @return Number of database entries change
	 */
	public static <Type, ID, Attribute> int updateFieldOnAll(final DatabaseHelper helper,
															 final Class<Type> clazz,
															 final String fieldName,
															 final Attribute oldValue,
															 final Attribute newValue)
	{
		int modifiedRecords = 0;

		try
		{
			final Dao<Type, ID> dao = helper.getDao(clazz);
			final UpdateBuilder<Type, ID> updateBuilder = dao.updateBuilder();

			// Update table_name_of_clazz SET fieldName = newValue WHERE fieldName = oldValue
			updateBuilder.where().eq(fieldName, oldValue);
			updateBuilder.updateColumnValue(fieldName, newValue);

			modifiedRecords = dao.update(updateBuilder.prepare());
			sLogger.debug(String.format("%s: updated %d objects with field %s from %s to %s",
										clazz.getName(),
										modifiedRecords,
										fieldName,
										oldValue,
										newValue));
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}

		return modifiedRecords;
	}

	/**
	 * Updates the attribute <code>fieldName</code> in all records to the new value <code>newValue</code>.
	 * Equivalent to:
	 * <p/>
	 * <p>
	 * <pre>
	 * UPDATE table_name_of_clazz SET <code>fieldName</code> = <code>newValue</code>;
	 * </pre>
	 * </p>
	 *
	 * @param helper    an instance of DatabaseHelper
	 * @param clazz     the class of the database-model
	 * @param fieldName column/field of the attribute to update
	 * @param newValue  the new value to set
	 * @param <Type>    the database-model type to change
	 * @param <ID>      the id-type of the database-model
	 * @param <Attribute> the type of the attribute value
	 * @return Number of database entries change
	 */
	public static <Type, ID, Attribute> int updateFieldOnAll(final DatabaseHelper helper, final Class<Type> clazz, final String fieldName, final Attribute newValue)
	{
		int modifiedRecords = 0;

		try
		{
			final Dao<Type, ID> dao = helper.getDao(clazz);
			final UpdateBuilder<Type, ID> updateBuilder = dao.updateBuilder();

			// Update table_name_of_clazz SET fieldName = newValue
			updateBuilder.updateColumnValue(fieldName, newValue);

			modifiedRecords = dao.update(updateBuilder.prepare());
			sLogger.debug(String.format("%s: updated %d objects with field %s to %s",
										clazz.getName(),
										modifiedRecords,
										fieldName,
										newValue));
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}

		return modifiedRecords;
	}

	/**
	 * Updates the attribute <code>updateFieldName</code> in all records whose <code>idFieldName</code> is one of <code>userIds</code> to the new value <code>newValue</code>.
	 * Equivalent to:
	 * <p/>
	 * <p>
	 * <pre>
	 * UPDATE table_name_of_clazz SET <code>updateFieldName</code> = <code>newValue</code> WHERE <code>idFieldName</code> IN (<code>userIds</code>);
	 * </pre>
	 * </p>
	 * <p>
	 *
	 * @param helper        an instance of DatabaseHelper
	 * @param clazz         the class of the database-model
	 * @param userIds       array of id-values to match
	 * @param idFieldName   column/field to check the ids against. Usually _id
	 * @param updateFieldName   column/field of the attribute to update
	 * @param newValue      the new value to set
	 * @param <Type>        the database-model type to change
	 * @param <ID>          the id-type of the database-model
	 * @param <Attribute>   the type of the attribute value
	 * @return Number of database entries change
	 */
	public static <Type, ID, Attribute> int updateFieldForIds(DatabaseHelper helper, Class<Type> clazz, Object[] userIds, String idFieldName,
															  String updateFieldName, Attribute newValue)
	{
		int modifiedRecords = 0;

		try
		{
			final Dao<Type, ID> dao = helper.getDao(clazz);
			final UpdateBuilder<Type, ID> updateBuilder = dao.updateBuilder();

			// UPDATE ... SET updateFieldName = newValue WHERE idFieldName IN (userIds)
			updateBuilder.where().in(idFieldName, userIds);
			updateBuilder.updateColumnValue(updateFieldName, newValue);
			modifiedRecords = dao.update(updateBuilder.prepare());
			sLogger.debug(String.format("%s: updated %d objects with id field %s on field %s to value %s",
										clazz.getName(),
										modifiedRecords,
										idFieldName,
										updateFieldName,
										newValue));
		}
		catch (final SQLException e)
		{
			e.printStackTrace();
		}

		return modifiedRecords;
	}
}
