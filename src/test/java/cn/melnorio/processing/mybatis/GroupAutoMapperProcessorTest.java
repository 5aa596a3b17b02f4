/*
 * Runs the annotation processor end to end: each test writes annotated classes into a temporary
 * project, compiles them with the system javac so the processor runs, and then reads the files it
 * wrote under that project root. A one-time setup creates the table the tests read. The first test
 * checks names, packages, column types and that the generated set compiles. The second checks how
 * file, inline, group and member settings combine and when existing files are replaced. The third
 * reads through an SSH tunnel that the processor opens and closes. The helpers all work under the
 * per-test root, and compile rewrites the same Gen.java on each call.
 */
package cn.melnorio.processing.mybatis;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Compiles annotated classes with javac, the processor found through its registration on the
 * class path, against the test MariaDB that .ci/run starts on localhost:3307.
 */
class GroupAutoMapperProcessorTest {

    /**
     * The tests use this URL for setup and in the generated settings. The tunnel test swaps its
     * port for the forwarded local one.
     */
    static final String URL = "jdbc:mysql://127.0.0.1:3307/codegen";

    /**
     * TABLE is an unclosed annotation prefix. Callers append a quoted model name and the closing
     * parenthesis, and that name becomes the generated class name (for example,
     * entity/InlineWins.java).
     */
    static final String CREATE = "create = @AutoCreate(enabled = true)", TABLE = "@AutoMapper(table = \"sys_user_role\", modelPrefix = ";

    /**
     * These are login pairs separated by semicolons, the form used in inline configProperties.
     * When they are written into a properties file, each semicolon becomes a newline.
     */
    static final String LOGIN = "spring.datasource.username=codegen;spring.datasource.password=codegen";

    /**
     * JUnit sets a fresh directory for each test method, so the files one test generates cannot
     * satisfy another test's assertions.
     */
    @TempDir
    Path root;

    /**
     * This runs once before all tests. IF NOT EXISTS lets reruns against the same database pass,
     * and if the database is unreachable every test fails here.
     */
    @BeforeAll
    static void createTable() throws Exception {
        try (Connection connection = DriverManager.getConnection(URL, "codegen", "codegen")) {
            connection.createStatement().execute("CREATE TABLE IF NOT EXISTS sys_user_role (id BIGINT PRIMARY KEY,"
                    + " user_name VARCHAR(20), amount DECIMAL(10, 2), created_at DATETIME)");
        }
    }

    @Test
    void generatesTheFilesOfEachTableUnderTheProjectRoot() throws IOException {
        // The file supplies the URL and login that the group's AutoConfig points to through
        // configPropertiesLocation.
        write("src/main/resources/jdbc.properties", "spring.datasource.url=" + URL + "\n" + LOGIN.replace(';', '\n'));
        // The prefix "sys_" is stripped from "sys_user_role", so the model name is UserRole. The
        // table that does not exist must yield no files without failing the build.
        assertTrue(compile("target/classes", "@GroupAutoMapper(rootPackage = \"com.demo\", module = \"sys\", tablePrefix = \"sys_\","
                + " config = @AutoConfig(enabled = true, configPropertiesLocation = \"jdbc.properties\"), " + CREATE + ","
                + " value = {@AutoMapper(table = \"sys_user_role\"), @AutoMapper(table = \"no_such_table\")}) class Gen {}"));

        String entity = read("src/main/java/com/demo/sys/entity/UserRole.java");
        assertTrue(entity.startsWith("package com.demo.sys.entity;"));
        // The columns' SQL types show in the field types: BIGINT gives Long, DECIMAL gives
        // BigDecimal and DATETIME gives Date. Snake-case names become camel case.
        assertTrue(entity.contains("private Long id;") && entity.contains("private String userName;")
                && entity.contains("private java.math.BigDecimal amount;") && entity.contains("private java.util.Date createdAt;"));
        String xml = read("src/main/resources/generate/mybatis/sys/UserRoleMapper.xml");
        assertTrue(xml.contains("<mapper namespace=\"com.demo.sys.repository.UserRoleRepository\">"));
        assertTrue(xml.contains("<result column=\"user_name\" property=\"userName\"/>") && xml.contains("FROM sys_user_role"));
        // rootPackage and module combine into the package path com/demo/sys. Only one table's five
        // classes may appear there.
        List<String> sources = javaFiles("src/main/java/com/demo/sys");
        // The regex removes everything up to "/sys/" and the ".java" suffix, so
        // ".../sys/entity/UserRole.java" becomes "entity/UserRole". Sorting makes the order
        // independent of the walk.
        assertEquals("[controller/UserRoleController, dto/UserRoleDTO, entity/UserRole, repository/UserRoleRepository, service/UserRoleService]",
                sources.stream().map(f -> f.replaceAll(".*/sys/|\\.java", "")).sorted().collect(Collectors.toList()).toString());
        // -proc:none keeps the processor from running again on its own output.
        sources.addAll(0, Arrays.asList("-proc:none", "-d", root.toString()));
        // An exit code of 0 proves that the generated sources compile against one another.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, sources.toArray(new String[0])));
    }

    @Test
    void settingsDecideWhatIsWritten() throws IOException {
        // The trailing "2" makes the file's password wrong. InlineWins can only be generated if
        // the inline pair in config overrides the file.
        write("src/main/resources/jdbc.properties", "spring.datasource.url=" + URL + "\n" + LOGIN.replace(';', '\n') + "2");
        // Pre-written "old" files show which existing outputs are kept and which are replaced.
        write("src/main/java/entity/Kept.java", "old");
        write("src/main/java/entity/Replaced.java", "old");
        String config = "config = @AutoConfig(enabled = true, configPropertiesLocation = \"jdbc.properties\","
                + " configProperties = \"spring.datasource.password = codegen\")";
        // Every member reads the same table and differs only in its model name. NoCreate lacks
        // create, NoConfig lacks config, and Blank has no location or inline pairs.
        assertTrue(compile("build/classes", "@GroupAutoMapper(" + config + ", " + CREATE + ", value = {" + TABLE + "\"InlineWins\"), "
                + TABLE + "\"MemberWins\", config = @AutoConfig(enabled = true, configPropertiesLocation = \"\", configProperties = \"spring.datasource.password=x\")), "
                + TABLE + "\"Kept\"), " + TABLE + "\"Replaced\", create = @AutoCreate(enabled = true, overrides = true))}) class Gen {}\n"
                + "@GroupAutoMapper(" + config + ", value = " + TABLE + "\"NoCreate\")) class NoCreate {}\n"
                + "@GroupAutoMapper(" + CREATE + ", value = " + TABLE + "\"NoConfig\")) class NoConfig {}\n"
                + "@GroupAutoMapper(config = @AutoConfig(enabled = true, configPropertiesLocation = \"\"), " + CREATE + ", value = " + TABLE + "\"Blank\")) class Blank {}"));

        assertTrue(read("src/main/java/entity/InlineWins.java").contains("private String userName;"));
        // With overrides left false, the existing file stays untouched.
        assertEquals("old", read("src/main/java/entity/Kept.java"));
        assertTrue(read("src/main/java/entity/Replaced.java").startsWith("package entity;"));
        // Three files means only InlineWins, Kept and Replaced are present. MemberWins, whose own
        // config has a bad password and no URL, is not generated, and neither are NoCreate,
        // NoConfig or Blank.
        assertEquals(3, javaFiles("src/main/java/entity").size());
    }

    @Test
    void readsTheTablesThroughTheGroupsTunnel() throws IOException {
        // This starts an embedded SSH server with a generated host key. It accepts one password
        // and allows every port forward, so the processor's tunnel can be opened here.
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setKeyPairProvider(new SimpleGeneratorHostKeyProvider());
        sshd.setPasswordAuthenticator((username, password, session) -> "secret".equals(password));
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
        sshd.start();
        int localPort;
        // Binding port 0 lets the OS choose a free port. The socket is closed at once so the
        // processor's forward can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            localPort = socket.getLocalPort();
        }
        // The %s placeholder is filled per group by String.format with that group's SSH password.
        String tunnel = "sshTunnel = @SshTunnel(enabled = true, host = \"127.0.0.1\", port = " + sshd.getPort() + ", username = \"tester\","
                + " password = \"%s\", tunnelPorts = @SshTunnelPort(localPort = " + localPort + ", remoteHost = \"127.0.0.1\", remotePort = 3307))";
        // The %s placeholder is the group's JDBC URL, and the login pairs follow it inline.
        String group = "@GroupAutoMapper(" + CREATE + ", config = @AutoConfig(enabled = true, configPropertiesLocation = \"\","
                + " configProperties = \"spring.datasource.url=%s;" + LOGIN + "\"), " + tunnel + ", value = " + TABLE;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        PrintStream err = System.err;
        // javac is given no error stream, so its diagnostics, including what the processor
        // reports, go to System.err and are captured here.
        System.setErr(new PrintStream(log, true));
        try {
            // The Tunneled group's URL points at the forwarded port, so its table can be read only
            // through the tunnel.
            assertTrue(compile("target/classes",
                    String.format(group + "\"Tunneled\")) class Gen {}\n",
                            URL.replace("3307", String.valueOf(localPort)), "secret")
                    // A wrong password opens no session; a URL that needs no tunnel still works.
                    + String.format(group + "\"Direct\")) class Direct {}",
                            URL, "wrong")));
            // Closed by the processor itself, while the SSH server still runs.
            assertThrows(IOException.class, () -> new Socket("127.0.0.1", localPort).close());
        } finally {
            // Both steps sit in finally so that a failing assertion neither leaves stderr captured
            // nor leaves the server running.
            System.setErr(err);
            sshd.stop();
        }
        // The refused session is logged with its cause.
        assertTrue(log.toString().contains("Auth fail"));
        // Generated files appear only when the table was read, so this proves that the tunneled
        // connection worked.
        assertTrue(Files.exists(root.resolve("src/main/java/entity/Tunneled.java")));
        assertTrue(Files.exists(root.resolve("src/main/java/entity/Direct.java")));
    }

    /**
     * All the test's annotated classes go into one Gen.java, with imports for the annotation
     * packages prepended. The test class path lets javac find the processor, the annotations and
     * the JDBC driver. The method returns true only when javac exits with 0.
     */
    private boolean compile(String output, String source) throws IOException {
        Path file = write("src/main/java/Gen.java", "import cn.melnorio.commons.extra.annotation.gen.*;\n"
                + "import cn.melnorio.commons.extra.annotation.ssh.*;\n" + source);
        return ToolProvider.getSystemJavaCompiler().run(null, null, null, "-classpath", System.getProperty("java.class.path"),
                "-d", Files.createDirectories(root.resolve(output)).toString(), file.toString()) == 0;
    }

    /**
     * Parent folders are created first, so any nested project path can be written. The written
     * path is returned for compile.
     */
    private Path write(String path, String content) throws IOException {
        Path file = root.resolve(path);
        Files.createDirectories(file.getParent());
        return Files.write(file, content.getBytes(UTF_8));
    }

    private String read(String path) throws IOException {
        return new String(Files.readAllBytes(root.resolve(path)), UTF_8);
    }

    /**
     * The walk is recursive and returns full paths. try-with-resources closes the stream's open
     * directory handles. Files.walk throws when the folder does not exist.
     */
    private List<String> javaFiles(String folder) throws IOException {
        try (Stream<Path> files = Files.walk(root.resolve(folder))) {
            return files.filter(f -> f.toString().endsWith(".java")).map(Path::toString).collect(Collectors.toList());
        }
    }
}
