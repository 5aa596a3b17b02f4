/*
 * Annotation processor for @GroupAutoMapper. For each enabled annotated element it opens the
 * optional SSH tunnel and passes every nested @AutoMapper to the inherited handleAutoMapper, with
 * the group supplying fallback settings. It then shuts down the shared tunnel builder in a finally
 * block, so each group gets its own tunnel lifetime even when it has no mappers or generation
 * fails.
 */
package cn.melnorio.processing.mybatis;

import cn.melnorio.commons.collection.CollectionUtils;
import cn.melnorio.commons.extra.annotation.gen.AutoMapper;
import cn.melnorio.commons.extra.annotation.gen.GroupAutoMapper;
import cn.melnorio.commons.extra.annotation.ssh.SshTunnel;
import cn.melnorio.commons.extra.annotation.ssh.SshTunnelPort;
import cn.melnorio.commons.extra.ssh.SshSession;
import cn.melnorio.commons.lang.StringUtils;
import cn.melnorio.processing.tunnel.TunnelToolkit;

import java.util.Set;

import javax.annotation.processing.ProcessingEnvironment;
import javax.annotation.processing.RoundEnvironment;
import javax.annotation.processing.SupportedAnnotationTypes;
import javax.annotation.processing.SupportedSourceVersion;
import javax.lang.model.SourceVersion;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;

@SupportedSourceVersion(SourceVersion.RELEASE_8)
@SupportedAnnotationTypes("cn.melnorio.commons.extra.annotation.gen.GroupAutoMapper")
public class GroupAutoMapperProcessor extends AbstractAutoProcessor {

    @Override
    public synchronized void init(ProcessingEnvironment processingEnv) {
        // Delegating to the base class is what resolves the project location used by every write.
        super.init(processingEnv);
    }


    @Override
    public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
        for (TypeElement annotation : annotations) {
            Set<? extends Element> elementsAnnotatedWith = roundEnv.getElementsAnnotatedWith(annotation);
            if (CollectionUtils.isEmpty(elementsAnnotatedWith)) {
                continue;
            }
            for (Element element : elementsAnnotatedWith) {
                GroupAutoMapper groupMapperAnnotation = element.getAnnotation(GroupAutoMapper.class);
                // A disabled group generates nothing and opens no tunnel.
                if (!groupMapperAnnotation.enabled()) {
                    continue;
                }
                try {
                    /**
                     * 开启隧道
                     */
                    // Opened before any mapper is handled, so JDBC connections made during
                    // generation can use the forwarded local ports.
                    openTunnel(groupMapperAnnotation.sshTunnel());
                    AutoMapper[] autoMappers = groupMapperAnnotation.value();
                    if (autoMappers.length == 0) {
                        // continue inside try still runs the finally block, so the tunnel builder
                        // is shut down even for an empty group.
                        continue;
                    }
                    for (AutoMapper autoMapper : autoMappers) {
                        handleAutoMapper(groupMapperAnnotation, autoMapper);
                    }
                } finally {
                    /**
                     * 关闭隧道
                     */
                    TunnelToolkit.instance.getSshBuilder().shutdown();
                }
            }
        }
        // Returning true claims @GroupAutoMapper, so later processors in the same round are not
        // asked to handle it.
        return true;
    }


    /**
     * 启动隧道
     *
     * @param sshTunnel
     */
    private void openTunnel(SshTunnel sshTunnel) {
        // Tunnel setup is best effort. A disabled tunnel, a blank host, username or password, no
        // session, or no ports all return quietly, and exceptions are logged, so generation
        // still runs without forwarding.
        try {
            if (!sshTunnel.enabled()) {
                return;
            }
            String host = sshTunnel.host();
            int port = sshTunnel.port();
            String username = sshTunnel.username();
            String password = sshTunnel.password();
            if (StringUtils.isAnyBlank(host, username, password)) {
                return;
            }
            // The session comes from the shared TunnelToolkit instance, the same one whose builder
            // process() shuts down after the group.
            SshSession session = TunnelToolkit.instance.session(host, port, username, password);
            if (session == null) {
                return;
            }
            SshTunnelPort[] ports = sshTunnel.tunnelPorts();
            if (ports.length < 1) {
                return;
            }
            for (SshTunnelPort tunnelPort : ports) {
                // Each entry forwards its local port to remoteHost:remotePort through the one
                // session, so a JDBC URL pointing at the local port reaches the remote database.
                session.openPort(tunnelPort.localPort(), tunnelPort.remoteHost(), tunnelPort.remotePort());
            }
        } catch (Exception e) {
            log.error("open tunnel fail", e);
        }
    }

}
