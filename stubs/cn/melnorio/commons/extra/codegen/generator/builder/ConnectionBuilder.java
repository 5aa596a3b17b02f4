// Stand-in for the maker's commons library (see README).
package cn.melnorio.commons.extra.codegen.generator.builder;

import cn.melnorio.commons.extra.codegen.CodeGenBuilder;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

public class ConnectionBuilder {

    private final CodeGenBuilder parent;

    private String url, username, password;

    public ConnectionBuilder(CodeGenBuilder parent) {
        this.parent = parent;
    }

    public ConnectionBuilder mysql(String url, String username, String password) {
        this.url = url;
        this.username = username;
        this.password = password;
        return this;
    }

    public CodeGenBuilder and() {
        return parent;
    }

    Connection open() throws SQLException, ClassNotFoundException {
        // Loaded by name: under javac the processor has a class loader of its own, which
        // DriverManager would not search for the driver.
        Class.forName("com.mysql.cj.jdbc.Driver");
        return DriverManager.getConnection(url, username, password);
    }
}
