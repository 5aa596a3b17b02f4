/*
 * Annotation-processor base that finds the project root when initialised, then generates
 * MyBatis-related source files for one table at a time from @AutoMapper settings. init resolves
 * projectLocation from a file under the source-output location. handleAutoMapper merges group and
 * per-mapper settings and loads JDBC properties from a file under src/main/resources plus inline
 * key=value pairs. It then calls CodeGenBuilder against MySQL and hands each selected Code to
 * write, which saves it relative to projectLocation. Failures are logged, not thrown, so one bad
 * mapper only skips its own output.
 */
package cn.melnorio.processing.mybatis;

import cn.melnorio.commons.extra.annotation.gen.AutoConfig;
import cn.melnorio.commons.extra.annotation.gen.AutoCreate;
import cn.melnorio.commons.extra.annotation.gen.AutoMapper;
import cn.melnorio.commons.extra.annotation.gen.GroupAutoMapper;
import cn.melnorio.commons.extra.codegen.CodeGenBuilder;
import cn.melnorio.commons.extra.codegen.model.Code;
import cn.melnorio.commons.extra.codegen.model.CodeCollector;
import cn.melnorio.commons.io.FileUtils;
import cn.melnorio.commons.io.IOUtils;
import cn.melnorio.commons.lang.StringUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Properties;

import javax.annotation.processing.AbstractProcessor;
import javax.annotation.processing.Filer;
import javax.annotation.processing.ProcessingEnvironment;
import javax.tools.FileObject;
import javax.tools.StandardLocation;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply process(); they call handleAutoMapper once per annotation after init has set
 * projectLocation.
 */
public abstract class AbstractAutoProcessor extends AbstractProcessor {

    protected static final Logger log = LoggerFactory.getLogger(AbstractAutoProcessor.class);

    /**
     * 项目文件路径
     */
    protected String projectLocation = "";

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        super.init(processingEnv);
        // Runs once per processor instance. If resolution fails, projectLocation stays empty, and
        // paths later built as projectLocation + "/..." then start at the filesystem root.
        initProjectLocation(processingEnv);
    }

    /**
     * 初始当前项目地址
     *
     * @param processingEnv
     */
    private void initProjectLocation(ProcessingEnvironment processingEnv) {
        Filer filer = processingEnv.getFiler();
        String tempFileTag = "wjee";
        FileObject sourceFile = null;
        try {
            try {
                /*
                 * 利用已有的资源，获取爷爷目录
                 */
                sourceFile = filer.getResource(StandardLocation.SOURCE_OUTPUT, "wjee", tempFileTag);
            } catch (Exception e) {


            }
            if (sourceFile == null) {
                // Only when no existing resource was returned is a new one created; only its URI
                // is used, not its contents.
                sourceFile = filer.createResource(StandardLocation.SOURCE_OUTPUT, "wjee", tempFileTag);
            }
        } catch (Exception e) {

        }
        // Both attempts failed, so the project location is left unchanged.
        if (sourceFile == null) {
            return;
        }
        String path = sourceFile.toUri().getPath();
        String finalPath = "";
        String target = "/target/";
        String build = "/build/";
        // Cuts at the first "/target/" (Maven layout) or else "/build/" (Gradle layout). Example:
        // "/home/u/app/target/generated-sources/annotations/x" becomes "/home/u/app"; a path
        // containing neither is kept whole.
        if (path.contains(target)) {
            finalPath = StringUtils.substring(path, 0, path.indexOf(target));
        } else if (path.contains(build)) {
            finalPath = StringUtils.substring(path, 0, path.indexOf(build));
        } else {
            finalPath = path;
        }
        /*
         * 得到项目路径
         */
        projectLocation = finalPath;
    }


    /**
     * 将code文件写到指定目录
     *
     * @param code
     * @param overrides
     */
    protected void write(Code code, boolean overrides) {
        try {
            // A Code the generator did not produce is skipped silently.
            if (code == null) {
                return;
            }
            // Example: relative path "src/main/java/a/b" and file "User.java" give projectLocation
            // + "/src/main/java/a/b/User.java".
            String relativeFullSaveFile = code.getRelativeSavePath() + "/" + code.getFileName();
            String fullSaveFile = projectLocation + "/" + relativeFullSaveFile;
            File tempFile = new File(fullSaveFile);
            /*
             * 不存在 或者存在覆盖的情况才重新复制
             */
            if (tempFile.exists() && overrides || !tempFile.exists()) {
                // Reached when the file is missing, or when it exists and overrides is true;
                // otherwise an existing file is left untouched.
                FileUtils.write(fullSaveFile, code.getContent());
            }
        } catch (Exception e) {
            log.error("write codegen fail", e);
        }
    }


    /**
     * @param groupAutoMapper
     * @param autoMapper
     * @Title: handleAutoMapper
     * @Description: 处理单个注解
     */
    protected void handleAutoMapper(GroupAutoMapper groupAutoMapper, AutoMapper autoMapper) {
        try {
            // Without a table name nothing is generated.
            if (autoMapper == null || StringUtils.isBlank(autoMapper.table())) {
                return;
            }
            // Properties are loaded before the enabled checks below, so the config files are read
            // even when no config is enabled.
            Properties properties = getConfigProperties(groupAutoMapper, autoMapper);
            AutoConfig config = null;
            // The group config is the default; an enabled per-mapper config replaces it wholesale.
            // If neither is enabled, nothing is generated.
            if (groupAutoMapper != null && groupAutoMapper.config().enabled()) {
                config = groupAutoMapper.config();
            }
            if (autoMapper.config().enabled()) {
                config = autoMapper.config();
            }
            if (config == null) {
                return;
            }
            // AutoConfig names the property keys; the values come from the merged properties, and
            // all three must be non-blank.
            String jdbcUrl = properties.getProperty(config.jdbcUrlField());
            String jdbcUsername = properties.getProperty(config.jdbcUsernameField());
            String jdbcPassword = properties.getProperty(config.jdbcPasswordField());
            if (StringUtils.isAnyBlank(jdbcUrl, jdbcUsername, jdbcPassword)) {
                log.error("【{}】@AutoMapper JDBC配置信息不正确", autoMapper.table());
                return;
            }
            /*
             * 获取生成配置
             */
            AutoCreate autoCreate = null;

            // Same precedence as config: an enabled per-mapper create setting replaces the
            // group's, and without either nothing is generated.
            if (groupAutoMapper != null && groupAutoMapper.create().enabled()) {
                autoCreate = groupAutoMapper.create();
            }
            if (autoMapper.create().enabled()) {
                autoCreate = autoMapper.create();
            }
            if (autoCreate == null) {
                return;
            }
            String rootPackage = "", xmlPath = "", module = "", tablePrefix = "";
            if (groupAutoMapper != null) {
                rootPackage = groupAutoMapper.rootPackage();
                module = groupAutoMapper.module();
                tablePrefix = groupAutoMapper.tablePrefix();
                // Non-blank group values for rootPackage, module and mapperXmlPath win; the
                // mapper's values only fill blanks.
                xmlPath = groupAutoMapper.mapperXmlPath();
            }
            /**
             * 不为空，才覆盖！！！！
             */
            if (StringUtils.isBlank(rootPackage) && StringUtils.isNotBlank(autoMapper.rootPackage())) {
                rootPackage = autoMapper.rootPackage();
            }
            if (StringUtils.isBlank(xmlPath) && StringUtils.isNotBlank(autoMapper.mapperXmlPath())) {
                xmlPath = autoMapper.mapperXmlPath();
            }
            if (StringUtils.isBlank(module) && StringUtils.isNotBlank(autoMapper.module())) {
                module = autoMapper.module();
            }
            // tablePrefix works the other way: a non-blank mapper prefix replaces the group's.
            if (StringUtils.isNotBlank(autoMapper.tablePrefix())) {
                tablePrefix = autoMapper.tablePrefix();
            }
            String packageName = "generate";
            String table = autoMapper.table();
            // Builds code for this single table over a MySQL connection, with "generate/mybatis"
            // passed as the fallback for a blank XML path.
            List<CodeCollector> collectors = CodeGenBuilder.builder().connection().mysql(jdbcUrl, jdbcUsername, jdbcPassword).and().workspace().setMybatisXmlPath(StringUtils.getValue(xmlPath, packageName + "/mybatis")).setOrmEnum(config.orm()).setRootPackage(rootPackage).and().tables().tableBuilder(table).withModule(module).setTablePrefix(tablePrefix).setModelName(autoMapper.modelPrefix()).and().and().build();
            // Only a collector whose table equals the requested name exactly is used.
            CodeCollector collector = collectors.stream().filter(s -> s.getTable().equals(table)).findFirst().orElse(null);
            if (collector == null) {
                log.error("@AutoMapper(Table:{})生成失败", table);
                return;
            }
            // Each flag selects one output independently, and all outputs share the same overrides
            // setting.
            boolean overrides = autoCreate.overrides();
            if (autoCreate.autoMapperXML()) {
                write(collector.getMapper(), overrides);
            }
            if (autoCreate.autoMapper()) {
                write(collector.getRepository(), overrides);
            }
            if (autoCreate.autoEntity()) {
                write(collector.getEntity(), overrides);
            }
            if (autoCreate.autoDTO()) {
                write(collector.getDto(), overrides);
            }
            if (autoCreate.autoService()) {
                write(collector.getService(), overrides);
            }
            if (autoCreate.autoController()) {
                write(collector.getController(), overrides);
            }
        } catch (Exception e) {
            log.error("codegen fail", e);
        }
    }

    /**
     * 获取配置文件
     *
     * @param groupAutoMapper
     * @param autoMapper
     * @return
     */
    private Properties getConfigProperties(GroupAutoMapper groupAutoMapper, AutoMapper autoMapper) {
        Properties finalConfig = new Properties();

        // Configured property locations are relative to src/main/resources of the resolved
        // project.
        String projectResourceLocation = projectLocation + "/src/main/resources/";

        /*
         * 全局配置
         */
        if (groupAutoMapper != null && groupAutoMapper.config().enabled()) {
            AutoConfig config = groupAutoMapper.config();
            String groupConfigFileLocation = projectResourceLocation + config.configPropertiesLocation();
            Properties groupProperties = loadConfigProperties(groupConfigFileLocation, config.configProperties());
            // Group properties go in first, so the mapper's properties, added next, overwrite any
            // keys they share.
            finalConfig.putAll(groupProperties);
        }
        /*
         * 每一个配置的config，都覆盖全局
         */
        if (autoMapper != null && autoMapper.config().enabled()) {
            AutoConfig subAutoConfig = autoMapper.config();
            String autoMapperConfigFileLocation = projectResourceLocation + subAutoConfig.configPropertiesLocation();
            Properties autoMapperProperties = loadConfigProperties(autoMapperConfigFileLocation, subAutoConfig.configProperties());
            finalConfig.putAll(autoMapperProperties);
        }

        return finalConfig;
    }

    private Properties loadConfigProperties(String propertiesLocation, String propertiesConcatStr) {
        Properties properties = new Properties();
        FileInputStream inputStream = null;
        try {
            log.info(propertiesLocation);
            // The file is read only when the location ends in ".properties". An empty
            // configPropertiesLocation leaves a path ending in "/", so only the inline pairs
            // apply.
            if (StringUtils.endsWith(propertiesLocation, ".properties")) {
                inputStream = new FileInputStream(propertiesLocation);
                properties.load(inputStream);
            }
        } catch (Exception e) {
            log.error("getConfigProperties fail", e);
        } finally {
            // Runs whether or not loading succeeded.
            IOUtils.closeQuietly(inputStream);
        }

        // Inline pairs are applied after the file, so they replace file values with the same key.
        // Example: " url = x ; user=y" gives url→x and user→y. A part with no "=" or more than one
        // "=" (a value containing "=") is dropped.
        try {
            String[] pairs = propertiesConcatStr.split(";");
            for (String s : pairs) {
                String[] pair = s.split("=");
                if (pair.length == 2) {
                    properties.put(StringUtils.trim(pair[0]), StringUtils.trim(pair[1]));
                }
            }
        } catch (Exception e) {
            log.error("Parse ConfigProperties fail", e);
        }
        return properties;
    }
}
