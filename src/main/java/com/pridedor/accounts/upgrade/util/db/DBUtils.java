package com.pridedor.accounts.upgrade.util.db;

import com.atlassian.jira.ofbiz.OfBizConnectionFactory;

import org.apache.commons.lang3.StringUtils;

public class DBUtils {
    public static String toSafeDbString(final String string) {
        if (string == null) {
            return null;
        } else {
            return string.equals("\u0000") ? "" : string;
        }
    }

    public static DatabaseType getDatabaseType(final OfBizConnectionFactory connectionFactory) {
        if (connectionFactory == null) {
            return DatabaseType.UNKNOWN;
        }

        if (connectionFactory.getDatasourceInfo() == null) {
            return DatabaseType.UNKNOWN;
        }

        String fieldTypeName = connectionFactory.getDatasourceInfo().getFieldTypeName();

        if (StringUtils.isBlank(fieldTypeName)) {
            return DatabaseType.UNKNOWN;
        } else if (fieldTypeName.startsWith("hsql")) {
            return DatabaseType.HSQL;
        } else if (fieldTypeName.startsWith("mysql")) {
            return DatabaseType.MYSQL;
        } else if (fieldTypeName.startsWith("oracle")) {
            return DatabaseType.ORACLE;
        } else if (fieldTypeName.startsWith("postgres")) {
            return DatabaseType.POSTGRESQL;
        } else if (fieldTypeName.startsWith("mssql")) {
            return DatabaseType.MSSQL;
        } else {
            return DatabaseType.UNKNOWN;
        }
    }

    public static enum DatabaseType {
        HSQL,
        ORACLE,
        MYSQL,
        POSTGRESQL,
        MSSQL,
        UNKNOWN
    }
}
