/*
 * Builds OrmLite MappedPreparedStmt objects from a raw SQL string and a DAO's table info, with
 * defaults filled in for any missing arguments, limit and statement type.
 */
package nl.obrorex.codex.utils;

import android.support.annotation.Nullable;

import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.stmt.ArgumentHolder;
import com.j256.ormlite.stmt.StatementBuilder;
import com.j256.ormlite.stmt.mapped.MappedPreparedStmt;
import com.j256.ormlite.table.TableInfo;

public class OrmLiteUtils {
	public static class MappedPreparedStmtFactory {
		/**
		 * A statement with no arguments, no limit and the SELECT type.
		 */
		public static <T> MappedPreparedStmt<T, ?> create(String sql, BaseDaoImpl<T, ?> orm) {
			return create(sql, orm, null, null, null, null);
		}

		public static <T> MappedPreparedStmt<T, ?> create(String sql, BaseDaoImpl<T, ?> orm, @Nullable Long limit, @Nullable StatementBuilder.StatementType statementType) {
			return create(sql, orm, null, null, limit, statementType);
		}

		/**
		 * Result columns always come from the table's full field list. If either argument array is
		 * null, both become empty, so a lone array is dropped. A null statement type becomes
		 * SELECT, and a null limit is passed on unchanged.
		 */
		public static <T> MappedPreparedStmt<T, ?> create(String sql, BaseDaoImpl<T, ?> orm, @Nullable FieldType[] argumentFieldTypes, @Nullable ArgumentHolder[] arguments, @Nullable Long limit, @Nullable StatementBuilder.StatementType statementType) {
			TableInfo<T, ?> tableInfo = orm.getTableInfo();
			FieldType[] resultFieldTypes = tableInfo.getFieldTypes();

			if (argumentFieldTypes == null || arguments == null) {
				argumentFieldTypes = new FieldType[0];
				arguments = new ArgumentHolder[0];
			}

			if (statementType == null) {
				statementType = StatementBuilder.StatementType.SELECT;
			}

			return new MappedPreparedStmt<>(tableInfo, sql, argumentFieldTypes, resultFieldTypes, arguments, limit, statementType);
		}
	}
}
