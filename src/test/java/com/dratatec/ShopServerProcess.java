package com.dratatec;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Starts the shop server stand-in (stubs/server, shopstub.ShopServer) once per test JVM as its own process.
 * The mark is a system property, which every Robolectric sandbox of the JVM shares. Call it from @BeforeClass:
 * the app's HTTP client reads the trust store that the server writes when the Application is made.
 */
public class ShopServerProcess {
    static synchronized void ensureStarted() {
        if (System.getProperty("shopstub.started") != null) return;
        String base = System.getProperty("basedir", ".");
        File work = new File(base, "target/stub-server"), log = new File(work, "server.log");
        String cp = System.getProperty("surefire.test.class.path", System.getProperty("java.class.path"));
        try {
            Files.createDirectories(work.toPath());
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp", cp,
                    "shopstub.ShopServer", new File(base, "stubs/server").getPath(), work.getPath())
                    .redirectErrorStream(true).redirectOutput(log).start();
            Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
            for (long end = System.currentTimeMillis() + 60000; ; Thread.sleep(200)) {
                String out = new String(Files.readAllBytes(log.toPath()));
                if (out.contains("shop server ready")) break;
                if (!p.isAlive() || System.currentTimeMillis() > end) {
                    p.destroy();
                    throw new IllegalStateException("shop server did not start:\n" + out);
                }
            }
            System.setProperty("shopstub.started", "true");
        } catch (IOException | InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }
}
