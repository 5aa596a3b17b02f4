// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen;

import cn.melnorio.commons.extra.codegen.generator.builder.ConnectionBuilder;
import cn.melnorio.commons.extra.codegen.generator.builder.TablesBuilder;
import cn.melnorio.commons.extra.codegen.generator.builder.WorkspaceBuilder;
import cn.melnorio.commons.extra.codegen.model.CodeCollector;

import java.util.List;

/**
 * Reads tables from MySQL and builds their MyBatis mapper XML, repository, entity, DTO, service
 * and controller.
 */
public class CodeGenBuilder {

    private final ConnectionBuilder connection = new ConnectionBuilder(this);

    private final WorkspaceBuilder workspace = new WorkspaceBuilder(this);

    private final TablesBuilder tables = new TablesBuilder(this);

    public static CodeGenBuilder builder() {
        return new CodeGenBuilder();
    }

    public ConnectionBuilder connection() {
        return connection;
    }

    public WorkspaceBuilder workspace() {
        return workspace;
    }

    public TablesBuilder tables() {
        return tables;
    }

    /**
     * One collector for each table that exists, none for one that does not.
     */
    public List<CodeCollector> build() throws Exception {
        return tables.build(connection, workspace);
    }
}
