// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.generator.builder;

import cn.melnorio.commons.extra.codegen.model.Code;
import cn.melnorio.commons.extra.codegen.model.CodeCollector;
import cn.melnorio.commons.lang.StringUtils;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class TableBuilder {

    private final TablesBuilder parent;

    final String table;

    private String module = "", tablePrefix = "", modelName = "";

    TableBuilder(TablesBuilder parent, String table) {
        this.parent = parent;
        this.table = table;
    }

    public TableBuilder withModule(String module) {
        this.module = module;
        return this;
    }

    public TableBuilder setTablePrefix(String tablePrefix) {
        this.tablePrefix = tablePrefix;
        return this;
    }

    public TableBuilder setModelName(String modelName) {
        this.modelName = modelName;
        return this;
    }

    public TablesBuilder and() {
        return parent;
    }

    /**
     * Builds the six files of the table from its columns, each a name and its Java type.
     */
    CodeCollector generate(WorkspaceBuilder workspace, Map<String, String> columns) {
        String name = StringUtils.getValue(modelName, camel(StringUtils.removeStart(table, tablePrefix), true));
        String entityType = packageOf(workspace, "entity") + "." + name;
        String repositoryType = packageOf(workspace, "repository") + "." + name + "Repository";
        String serviceType = packageOf(workspace, "service") + "." + name + "Service";
        StringBuilder fields = new StringBuilder(), accessors = new StringBuilder(), results = new StringBuilder();
        columns.forEach((column, type) -> {
            String property = camel(column, false);
            fields.append(String.format("    private %s %s;\n", type, property));
            accessors.append(String.format("\n    public %1$s get%2$s() {\n        return %3$s;\n    }\n\n    public void set%2$s(%1$s %3$s) {\n        this.%3$s = %3$s;\n    }\n",
                    type, StringUtils.capitalize(property), property));
            results.append(String.format("        <result column=\"%s\" property=\"%s\"/>\n", column, property));
        });
        String bean = "public class %s {\n\n" + fields + accessors + "}\n";
        String mapper = String.format("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<!DOCTYPE mapper PUBLIC \"-//mybatis.org//DTD Mapper 3.0//EN\" \"http://mybatis.org/dtd/mybatis-3-mapper.dtd\">\n"
                + "<mapper namespace=\"%s\">\n\n    <resultMap id=\"BaseResultMap\" type=\"%s\">\n%s    </resultMap>\n\n"
                + "    <select id=\"selectAll\" resultMap=\"BaseResultMap\">\n        SELECT * FROM %s\n    </select>\n</mapper>\n",
                repositoryType, entityType, results, table);
        String xmlPath = Stream.of(workspace.mybatisXmlPath, module).filter(StringUtils::isNotBlank).collect(Collectors.joining("/"));
        return new CodeCollector(table,
                new Code("src/main/resources/" + xmlPath, name + "Mapper.xml", mapper),
                javaCode(repositoryType, "import java.util.List;\n\nimport " + entityType + ";\n\npublic interface %s {\n\n    List<" + name + "> selectAll();\n}\n"),
                javaCode(entityType, bean),
                javaCode(packageOf(workspace, "dto") + "." + name + "DTO", bean),
                javaCode(serviceType, delegate(entityType, repositoryType)),
                javaCode(packageOf(workspace, "controller") + "." + name + "Controller", delegate(entityType, serviceType)));
    }

    /**
     * A class holding the given type and passing selectAll on to it; %s stands for its own name.
     */
    private static String delegate(String entityType, String heldType) {
        String held = StringUtils.substringAfterLast(heldType, ".");
        String field = StringUtils.uncapitalize(held);
        return String.format("import java.util.List;\n\nimport %s;\nimport %s;\n\npublic class %%1$s {\n\n    private final %3$s %4$s;\n\n"
                + "    public %%1$s(%3$s %4$s) {\n        this.%4$s = %4$s;\n    }\n\n"
                + "    public List<%5$s> selectAll() {\n        return %4$s.selectAll();\n    }\n}\n",
                entityType, heldType, held, field, StringUtils.substringAfterLast(entityType, "."));
    }

    /**
     * The class's file under src/main/java, from a body in which %s stands for its name.
     */
    private static Code javaCode(String type, String body) {
        String packageName = StringUtils.substringBeforeLast(type, "."), name = StringUtils.substringAfterLast(type, ".");
        return new Code("src/main/java/" + packageName.replace('.', '/'), name + ".java",
                "package " + packageName + ";\n\n" + String.format(body, name));
    }

    private String packageOf(WorkspaceBuilder workspace, String kind) {
        return Stream.of(workspace.rootPackage, module, kind).filter(StringUtils::isNotBlank).collect(Collectors.joining("."));
    }

    private static String camel(String name, boolean upper) {
        StringBuilder camel = new StringBuilder();
        for (String part : StringUtils.split(name, '_')) {
            camel.append(StringUtils.capitalize(part));
        }
        return upper ? camel.toString() : StringUtils.uncapitalize(camel.toString());
    }
}
