/*
 * Runs RouterProcessor through the system Java compiler on two in-memory sources and checks the
 * BuildRouter class it generates. With -proc:only the compiler runs annotation processing alone,
 * and -s writes the generated sources into a temporary directory that is read back afterwards. The
 * assertions require an explicit @Router value to be used as the path, and a path derived from the
 * class name when there is none (LoginActivity gives login). Both a path-to-class and a
 * class-to-path entry must be written for each class.
 */
package com.lorsator.router;

import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.SimpleJavaFileObject;
import javax.tools.ToolProvider;

import org.junit.Test;

public class RouterProcessorTest {

    /**
     * Wraps source text as a compilation unit. The URI turns the dotted name into a slash path
     * ending in .java, giving each public class a matching file name.
     */
    private static JavaFileObject source(String name, String code) {
        return new SimpleJavaFileObject(URI.create("string:///" + name.replace('.', '/') + ".java"), JavaFileObject.Kind.SOURCE) {
            @Override
            public CharSequence getCharContent(boolean ignoreEncodingErrors) {
                return code;
            }
        };
    }

    @Test
    public void writesBuildRouterWithBothMaps() throws Exception {
        Path out = Files.createTempDirectory("router");
        // getSystemJavaCompiler returns null on a runtime that has no compiler, so this test needs
        // a JDK.
        JavaCompiler javac = ToolProvider.getSystemJavaCompiler();
        // The test's own class path is passed so the compiler can resolve the @Router annotation
        // type and the processor's dependencies.
        JavaCompiler.CompilationTask task = javac.getTask(null, null, null,
                Arrays.asList("-proc:only", "-s", out.toString(), "-classpath", System.getProperty("java.class.path")),
                null,
                Arrays.asList(
                        source("com.demo.app.ui.HomeActivity", "package com.demo.app.ui; @com.lorsator.router.Router(\"home\") public class HomeActivity {}"),
                        source("com.demo.app.ui.LoginActivity", "package com.demo.app.ui; @com.lorsator.router.Router public class LoginActivity {}")));
        task.setProcessors(Collections.singletonList(new RouterProcessor()));
        assertTrue(task.call());

        // The generated file is expected in package com.demo.app, one level above the annotated
        // classes' package com.demo.app.ui.
        String code = new String(Files.readAllBytes(out.resolve("com/demo/app/BuildRouter.java")), StandardCharsets.UTF_8);
        assertTrue(code, code.contains("classMap.put(\"home\", HomeActivity.class)"));
        assertTrue(code, code.contains("pathMap.put(HomeActivity.class, \"home\")"));
        assertTrue(code, code.contains("classMap.put(\"login\", LoginActivity.class)"));
        assertTrue(code, code.contains("pathMap.put(LoginActivity.class, \"login\")"));
    }
}
