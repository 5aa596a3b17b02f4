// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.generator.builder;

import cn.melnorio.commons.extra.codegen.CodeGenBuilder;
import cn.melnorio.commons.extra.codegen.model.OrmEnum;

public class WorkspaceBuilder {

    private final CodeGenBuilder parent;

    String mybatisXmlPath = "", rootPackage = "";

    public WorkspaceBuilder(CodeGenBuilder parent) {
        this.parent = parent;
    }

    public WorkspaceBuilder setMybatisXmlPath(String mybatisXmlPath) {
        this.mybatisXmlPath = mybatisXmlPath;
        return this;
    }

    /**
     * MyBatis is the only ORM there is.
     */
    public WorkspaceBuilder setOrmEnum(OrmEnum ormEnum) {
        return this;
    }

    public WorkspaceBuilder setRootPackage(String rootPackage) {
        this.rootPackage = rootPackage;
        return this;
    }

    public CodeGenBuilder and() {
        return parent;
    }
}
