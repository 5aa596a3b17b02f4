// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.generator.builder;

import cn.melnorio.commons.extra.codegen.CodeGenBuilder;
import cn.melnorio.commons.extra.codegen.model.CodeCollector;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Types;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TablesBuilder {

    private final CodeGenBuilder parent;

    private final List<TableBuilder> tables = new ArrayList<>();

    public TablesBuilder(CodeGenBuilder parent) {
        this.parent = parent;
    }

    public TableBuilder tableBuilder(String table) {
        TableBuilder tableBuilder = new TableBuilder(this, table);
        tables.add(tableBuilder);
        return tableBuilder;
    }

    public CodeGenBuilder and() {
        return parent;
    }

    /**
     * Reads each table's columns from the metadata of the connection's database and builds its
     * code; a table without columns does not exist and gets no collector.
     */
    public List<CodeCollector> build(ConnectionBuilder connection, WorkspaceBuilder workspace) throws Exception {
        List<CodeCollector> collectors = new ArrayList<>();
        try (Connection conn = connection.open()) {
            for (TableBuilder table : tables) {
                Map<String, String> columns = new LinkedHashMap<>();
                try (ResultSet rs = conn.getMetaData().getColumns(conn.getCatalog(), null, table.table, null)) {
                    while (rs.next()) {
                        // The name is a LIKE pattern, where "_" matches any character.
                        if (table.table.equals(rs.getString("TABLE_NAME"))) {
                            columns.put(rs.getString("COLUMN_NAME"), javaType(rs.getInt("DATA_TYPE")));
                        }
                    }
                }
                if (!columns.isEmpty()) {
                    collectors.add(table.generate(workspace, columns));
                }
            }
        }
        return collectors;
    }

    private static String javaType(int sqlType) {
        switch (sqlType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return "Integer";
            case Types.BIGINT:
                return "Long";
            case Types.DECIMAL:
            case Types.NUMERIC:
                return "java.math.BigDecimal";
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return "Double";
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return "java.util.Date";
            case Types.BIT:
            case Types.BOOLEAN:
                return "Boolean";
            default:
                return "String";
        }
    }
}
